// Plain stand-in for the game class net.minecraft.client.multiplayer.chat.GuiMessageSource: where a chat line came from.
package net.minecraft.client.multiplayer.chat;

public enum GuiMessageSource {
    PLAYER,
    SYSTEM
}
