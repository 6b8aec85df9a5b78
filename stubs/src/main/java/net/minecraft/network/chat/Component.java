// Plain stand-in for the game class net.minecraft.network.chat.Component: styled chat text made of content and siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

import java.util.Optional;

import net.minecraft.util.FormattedCharSequence;

public interface Component extends Message, FormattedText {
    // A second abstract method besides visit, so Component is not a functional interface.
    Style getStyle();

    @Override
    default String getString() {
        return FormattedText.super.getString();
    }

    /** The code points of the visited pieces; the index is the char offset in the whole text. */
    default FormattedCharSequence getVisualOrderText() {
        return sink -> {
            int[] offset = {0};
            return this.<Boolean>visit((style, text) -> {
                for (int i = 0; i < text.length(); ) {
                    int cp = text.codePointAt(i);
                    if (!sink.accept(offset[0] + i, style, cp)) return Optional.of(Boolean.FALSE);
                    i += Character.charCount(cp);
                }
                offset[0] += text.length();
                return Optional.empty();
            }, Style.EMPTY).isEmpty();
        };
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** Resolved through the Language when visited; args are Components (styles kept) or anything else (toString). */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args.clone());
    }

    static MutableComponent empty() {
        return literal("");
    }
}
