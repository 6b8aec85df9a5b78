// Plain stand-in for the library class com.mojang.brigadier.suggestion.Suggestion: a text to put over a range of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

import org.jetbrains.annotations.Nullable;

public class Suggestion {
    private final int start;
    private final int end;
    private final String text;
    @Nullable
    private final Message tooltip;

    public Suggestion(int start, int end, String text, @Nullable Message tooltip) {
        this.start = start;
        this.end = end;
        this.text = text;
        this.tooltip = tooltip;
    }

    public int getStart() {
        return start;
    }

    public String getText() {
        return text;
    }

    @Nullable
    public Message getTooltip() {
        return tooltip;
    }

    /** The input with this suggestion in place of its range. */
    public String apply(String input) {
        return input.substring(0, start) + text + input.substring(Math.min(end, input.length()));
    }
}
