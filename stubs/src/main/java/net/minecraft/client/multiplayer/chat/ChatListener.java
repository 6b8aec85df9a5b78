// Plain stand-in for the game class net.minecraft.client.multiplayer.chat.ChatListener: turns the chat the server sends into lines of the chat component.
package net.minecraft.client.multiplayer.chat;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.world.entity.player.ChatVisiblity;

public class ChatListener {
    private final Minecraft minecraft;

    public ChatListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleChatMessage(PlayerChatMessage message, GameProfile sender, ChatType.Bound bound) {
        Component decorated = bound.decorate(message.decoratedContent());
        // The line is shown at once, unlike the game, which queues player chat and can hold it
        // back for the chat delay option.
        showMessageToPlayer(bound, message, decorated, sender, false, Instant.ofEpochMilli(Util.getEpochMillis()));
    }

    boolean showMessageToPlayer(ChatType.Bound bound, PlayerChatMessage message, Component decorated,
                                GameProfile sender, boolean onlySecure, Instant received) {
        boolean shown = minecraft.options.chatVisibility().get() == ChatVisiblity.FULL;
        if (shown) {
            minecraft.gui.getChat().addMessage(decorated, new MessageSignature(), GuiMessageSource.PLAYER, null);
        }
        return shown;
    }

    public void handleDisguisedChatMessage(Component message, ChatType.Bound bound) {
        if (minecraft.options.chatVisibility().get() != ChatVisiblity.FULL) return;
        minecraft.gui.getChat().addMessage(bound.decorate(message), null, GuiMessageSource.PLAYER, null);
    }

    public void handleSystemMessage(Component message) {
        minecraft.gui.getChat().addMessage(message, null, GuiMessageSource.SYSTEM, GuiMessageTag.system());
    }
}
