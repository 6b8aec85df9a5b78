package pw.daum.daumchat.chat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

/**
 * What a chat line is: its kind, who sent it, the name to show, its words, the other player of a
 * whisper and when it was sent.
 *
 * @param kind        the kind of line
 * @param sender      the sender's id, or null when unknown (events, disguised chat, ghosts)
 * @param name        the sender's display name, the target's for an outgoing whisper; may be null
 * @param body        the message itself, without the chat type's decoration
 * @param counterpart the other player of a whisper (their profile name), null for other kinds
 * @param time        when the message was sent, in epoch milliseconds
 */
public record Meta(Kind kind, @Nullable UUID sender, @Nullable Component name, Component body,
        @Nullable String counterpart, long time) {

    /** The kinds of chat line. */
    public enum Kind {
        /** Another player's public chat. */
        CHAT,
        /** A whisper someone sent you. */
        WHISPER_IN,
        /** A whisper you sent. */
        WHISPER_OUT,
        /** Your own public chat. */
        OWN,
        /** A system message. */
        EVENT;

        /** Whether the words are yours. */
        public boolean yours() {
            return this == OWN || this == WHISPER_OUT;
        }

        /** Whether the line is a whisper, either way. */
        public boolean whisper() {
            return this == WHISPER_IN || this == WHISPER_OUT;
        }
    }

    /**
     * The player's own name behind a display name: the first insertion found in the name (a
     * player's display name carries the plain name there), else the name's text.
     */
    public static String profileName(Component name) {
        Optional<String> insertion = name.visit(
                (style, s) -> Optional.ofNullable(style.getInsertion()), Style.EMPTY);
        return insertion.orElseGet(name::getString);
    }
}
