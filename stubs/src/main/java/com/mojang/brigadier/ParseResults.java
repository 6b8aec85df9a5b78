// Plain stand-in for the library class com.mojang.brigadier.ParseResults: the outcome of parsing a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.context.SuggestionContext;

import org.jetbrains.annotations.Nullable;

public class ParseResults<S> {
    private final String input;
    private final S source;
    @Nullable
    private final SuggestionContext<S> context;
    @Nullable
    private final Message error;

    /**
     * @param input   the command line without its leading slash
     * @param source  who runs it
     * @param context the node the cursor is in, for usage hints (null when no command matched)
     * @param error   why the line does not parse (null when it does)
     */
    public ParseResults(String input, S source, @Nullable SuggestionContext<S> context, @Nullable Message error) {
        this.input = input;
        this.source = source;
        this.context = context;
        this.error = error;
    }

    public String getInput() {
        return input;
    }

    public S getSource() {
        return source;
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
