// Plain stand-in for the game class net.minecraft.network.chat.ClickEvent: what clicking a span of text does.
package net.minecraft.network.chat;

public record ClickEvent(ClickEvent.Action action, String value) {
    public enum Action {
        RUN_COMMAND,
        SUGGEST_COMMAND
    }
}
