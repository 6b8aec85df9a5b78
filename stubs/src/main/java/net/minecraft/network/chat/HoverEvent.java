// Plain stand-in for the game class net.minecraft.network.chat.HoverEvent: the tooltip text shown over a span of text.
package net.minecraft.network.chat;

public record HoverEvent(Component text) {
}
