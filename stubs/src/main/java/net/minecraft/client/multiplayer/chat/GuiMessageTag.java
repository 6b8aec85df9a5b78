// Plain stand-in for the game class net.minecraft.client.multiplayer.chat.GuiMessageTag: the marker a chat line carries beside it.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * @param indicatorColor RGB of the bar beside the line
 * @param text           what hovering the bar says, or null
 */
public record GuiMessageTag(int indicatorColor, @Nullable Component text) {
    private static final GuiMessageTag SYSTEM = new GuiMessageTag(0x999999, null);

    /** The tag of a message from the server itself. */
    public static GuiMessageTag system() {
        return SYSTEM;
    }
}
