package pw.daum.daumchat.chat;

import net.minecraft.network.chat.Component;

/** A whisper conversation with one player, shown as a tab. */
public final class Conversation {
    /** The other player's profile name; compared without case. */
    public final String player;
    /** The name the tab shows. */
    public Component name;
    /** Whispers that came in while the tab was not the target. */
    public int unread;

    Conversation(String player, Component name) {
        this.player = player;
        this.name = name;
    }
}
