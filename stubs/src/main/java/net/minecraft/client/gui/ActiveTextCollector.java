// Plain stand-in for the game class net.minecraft.client.gui.ActiveTextCollector: is offered laid-out lines of text, to find what lies under a point.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public interface ActiveTextCollector {
    // Offers one line of text with its top left corner at (x, y).
    void accept(int x, int y, FormattedCharSequence line);

    // Finds the first style under the test point with a click event (or an insertion, when asked).
    public static class ClickableStyleFinder implements ActiveTextCollector {
        private final Font font;
        private final int testX;
        private final int testY;
        private boolean includeInsertions;
        @Nullable
        private Style result;

        public ClickableStyleFinder(Font font, int testX, int testY) {
            this.font = font;
            this.testX = testX;
            this.testY = testY;
        }

        public ClickableStyleFinder includeInsertions(boolean includeInsertions) {
            this.includeInsertions = includeInsertions;
            return this;
        }

        @Nullable
        public Style result() {
            return result;
        }

        @Override
        public void accept(int x, int y, FormattedCharSequence line) {
            if (result != null || testY < y || testY >= y + font.lineHeight || testX < x) return;
            float[] left = {x};
            line.accept((index, style, codePoint) -> {
                float right = left[0] + font.getSplitter()
                        .stringWidth(FormattedCharSequence.forward(Character.toString(codePoint), style));
                if (testX < right) {
                    if (style.getClickEvent() != null || includeInsertions && style.getInsertion() != null) {
                        result = style;
                    }
                    return false;
                }
                left[0] = right;
                return true;
            });
        }
    }
}
