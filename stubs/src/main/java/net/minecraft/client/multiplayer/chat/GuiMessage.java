// Plain stand-in for the game class net.minecraft.client.multiplayer.chat.GuiMessage: a line of the chat, with the GUI tick it came in.
package net.minecraft.client.multiplayer.chat;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

public record GuiMessage(int addedTime, Component content, @Nullable MessageSignature signature,
                         GuiMessageSource source, @Nullable GuiMessageTag tag) {
}
