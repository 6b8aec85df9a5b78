// Plain stand-in for the game class net.minecraft.network.chat.MessageSignature: a chat message's signature (opaque here).
package net.minecraft.network.chat;

public class MessageSignature {
}
