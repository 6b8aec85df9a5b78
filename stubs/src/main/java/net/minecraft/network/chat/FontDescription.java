// Plain stand-in for the game class net.minecraft.network.chat.FontDescription: which font a span of text uses.
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    FontDescription DEFAULT = new Resource(Identifier.fromNamespaceAndPath("minecraft", "default"));

    /** The font of assets/<ns>/font/<path>.json. */
    record Resource(Identifier id) implements FontDescription {
    }
}
