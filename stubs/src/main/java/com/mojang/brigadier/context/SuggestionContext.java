// Plain stand-in for the library class com.mojang.brigadier.context.SuggestionContext: the command node being completed.
package com.mojang.brigadier.context;

import java.util.List;

public class SuggestionContext<S> {
    /** Where the node's arguments start in the input. */
    public final int startPos;
    /** One usage line per branch below the node (e.g. "<targets> <message>"). */
    public final List<String> usage;

    /** parent is the literal of the node (e.g. "tell"). */
    public SuggestionContext(String parent, int startPos, List<String> usage) {
        this.startPos = startPos;
        this.usage = List.copyOf(usage);
    }
}
