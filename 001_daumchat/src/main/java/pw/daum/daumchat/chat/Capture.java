package pw.daum.daumchat.chat;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.jetbrains.annotations.Nullable;

/**
 * Holds what kind of message the chat listener is showing, until the chat adds its line.
 *
 * <p>The listener hooks record a pending {@link Meta}; the chat's addMessage hook takes it. A line
 * added with nothing pending is a system message.
 */
public final class Capture {
    @Nullable private static Meta pending;

    private Capture() {}

    /** A player's chat message is being shown. */
    public static void player(ChatType.Bound bound, PlayerChatMessage message, UUID id, String name) {
        var mc = Minecraft.getInstance();
        boolean own = mc.player != null && id != null && id.equals(mc.player.getUUID());
        Meta.Kind kind = kind(bound, own);
        pending = new Meta(kind, id, shownName(bound, kind), message.decoratedContent(),
                counterpart(bound, kind, name), message.timestamp().toEpochMilli());
    }

    /** The player message is done, whether or not the chat added it. */
    public static void playerDone() {
        pending = null;
    }

    /** A disguised chat message is being shown: no sender is known, only the chat type's name. */
    public static void disguised(ChatType.Bound bound, Component message) {
        Meta.Kind kind = kind(bound, false);
        pending = new Meta(kind, null, shownName(bound, kind), message,
                counterpart(bound, kind, Meta.profileName(bound.name())), Util.getEpochMillis());
    }

    /** The Meta for the line just added with this content, and forget it; an event when nothing was captured. */
    public static Meta take(Component content) {
        Meta meta = pending;
        pending = null;
        return meta != null ? meta : new Meta(Meta.Kind.EVENT, null, null, content, null, Util.getEpochMillis());
    }

    private static Meta.Kind kind(ChatType.Bound bound, boolean own) {
        if (Objects.equals(bound.chatType(), ChatType.MSG_COMMAND_INCOMING)) return Meta.Kind.WHISPER_IN;
        if (Objects.equals(bound.chatType(), ChatType.MSG_COMMAND_OUTGOING)) return Meta.Kind.WHISPER_OUT;
        return own ? Meta.Kind.OWN : Meta.Kind.CHAT;
    }

    /** The name to show: the target's for an outgoing whisper, else the sender's. */
    @Nullable
    private static Component shownName(ChatType.Bound bound, Meta.Kind kind) {
        return kind == Meta.Kind.WHISPER_OUT ? bound.targetName() : bound.name();
    }

    /** The other player of a whisper: the sender when it came in, the target when it went out. */
    @Nullable
    private static String counterpart(ChatType.Bound bound, Meta.Kind kind, String sender) {
        return switch (kind) {
            case WHISPER_IN -> sender;
            case WHISPER_OUT -> bound.targetName() != null ? Meta.profileName(bound.targetName()) : null;
            default -> null;
        };
    }
}
