// Plain stand-in for the game class net.minecraft.util.FormattedCharSink: receives styled code points one by one.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

@FunctionalInterface
public interface FormattedCharSink {
    // false stops the visit
    boolean accept(int index, Style style, int codePoint);
}
