// Plain stand-in for the game class net.minecraft.network.chat.ChatType: how a chat message is decorated, by translation key.
package net.minecraft.network.chat;

import org.jetbrains.annotations.Nullable;

public record ChatType(String translationKey) {
    public static final ChatType CHAT = new ChatType("chat.type.text");
    public static final ChatType MSG_COMMAND_INCOMING = new ChatType("commands.message.display.incoming");
    public static final ChatType MSG_COMMAND_OUTGOING = new ChatType("commands.message.display.outgoing");
    public static final ChatType EMOTE_COMMAND = new ChatType("chat.type.emote");

    public record Bound(ChatType chatType, Component name, @Nullable Component targetName) {
        /** The type's translation of the name (the target for an outgoing whisper) and content. */
        public Component decorate(Component content) {
            Component who = chatType.equals(MSG_COMMAND_OUTGOING) && targetName != null ? targetName : name;
            return Component.translatable(chatType.translationKey(), who, content);
        }
    }
}
