// Plain stand-in for the library class com.mojang.brigadier.ParseResults: the outcome of parsing a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.SuggestionContext;

import org.jetbrains.annotations.Nullable;

public class ParseResults<S> {
    @Nullable
    private final SuggestionContext<S> context;
    @Nullable
    private final Message error;

    /** context: the node the cursor is in (null when no command matched); error: null when the line parses. */
    public ParseResults(String input, S source, @Nullable SuggestionContext<S> context, @Nullable Message error) {
        this.context = context;
        this.error = error;
    }

    @Nullable
    public SuggestionContext<S> getContext() {
        return context;
    }

    @Nullable
    public Message getError() {
        return error;
    }
}
