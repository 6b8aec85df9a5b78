// Plain stand-in for the game class net.minecraft.network.chat.PlayerChatMessage: a player's chat message as received.
package net.minecraft.network.chat;

import java.time.Instant;
import java.util.UUID;

public record PlayerChatMessage(UUID sender, String content, Instant timestamp) {
    public Component decoratedContent() {
        return Component.literal(content);
    }
}
