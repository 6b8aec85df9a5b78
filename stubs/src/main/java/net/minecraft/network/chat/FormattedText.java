// Plain stand-in for the game class net.minecraft.network.chat.FormattedText: text that can be visited piece by piece with styles.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /** Feeds each piece with its style over the given one; stops at and returns the first non-empty result. */
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);

    default String getString() {
        StringBuilder b = new StringBuilder();
        visit((style, text) -> {
            b.append(text);
            return Optional.empty();
        }, Style.EMPTY);
        return b.toString();
    }

    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
