// Plain stand-in for the game class net.minecraft.client.resources.language.I18n: translates a key to a plain string.
package net.minecraft.client.resources.language;

import net.minecraft.network.chat.Component;

public final class I18n {
    private I18n() {
    }

    /** The translation of key with its %s / %1$s arguments filled in (the key itself when untranslated). */
    public static String get(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }
}
