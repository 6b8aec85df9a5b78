package pw.daum.daumchat.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumchat.backend.Game;

/**
 * The chat's state beside its lines: what each line is, the whisper conversations with their
 * unread counts, and the conversation being talked in (the target; null for public chat).
 */
public final class Chats {
    /** The Meta of each line, by identity. */
    private static final Map<Object, Meta> METAS = new IdentityHashMap<>();
    /** Lines the outbox took as a server's refusal; the failed card shows them instead. */
    private static final Set<Object> HIDDEN = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Open conversations, in the order they were opened. */
    private static final List<Conversation> CONVERSATIONS = new ArrayList<>();
    private static final List<Conversation> VIEW = Collections.unmodifiableList(CONVERSATIONS);

    @Nullable private static Conversation target;
    private static int publicUnread;

    private Chats() {}

    /** The chat added {@code lines.get(0)}, a line of this Meta. */
    public static void added(List<GuiMessage> lines, Meta meta) {
        Object line = lines.get(0);
        METAS.put(line, meta);
        prune(lines);
        if (Outbox.added(line, meta)) {
            HIDDEN.add(line);
            return;
        }
        if (meta.kind().whisper()) {
            // Whispers either way open the conversation; only incoming ones count as unread.
            if (meta.counterpart() == null || meta.counterpart().isEmpty()) return;
            Conversation c = open(meta.counterpart(), meta.name());
            if (meta.kind() == Meta.Kind.WHISPER_IN && c != target) c.unread++;
        } else if (target != null && !meta.kind().yours()) {
            // A public line comes in while a conversation is in front.
            publicUnread++;
        }
    }

    /** What a line is; a line the chat added without one counts as an event of its content. */
    public static Meta meta(Object line) {
        Meta meta = METAS.get(line);
        if (meta != null) return meta;
        return new Meta(Meta.Kind.EVENT, null, null, Game.content(line), null, Util.getEpochMillis());
    }

    /** Whether the line is shown elsewhere (as a failed send's reason) and not as a card. */
    public static boolean hidden(Object line) {
        return HIDDEN.contains(line);
    }

    /** Whether a line shows in a tab: public chat shows everything, a conversation only its whispers. */
    public static boolean in(@Nullable Conversation tab, Meta meta) {
        if (tab == null) return true;
        return meta.kind().whisper() && tab.player.equalsIgnoreCase(meta.counterpart());
    }

    /** The open conversations, in the order they were opened. */
    public static List<Conversation> conversations() {
        return VIEW;
    }

    /** The conversation being talked in, or null for public chat. */
    @Nullable
    public static Conversation target() {
        return target;
    }

    /** Talks in this conversation (null for public chat) and marks it read. */
    public static void target(@Nullable Conversation c) {
        target = c;
        if (c != null) c.unread = 0;
        else publicUnread = 0;
    }

    /** Moves the target through public chat and the conversations, wrapping; -1 goes back. */
    public static void cycle(int dir) {
        int n = CONVERSATIONS.size() + 1;
        // Index 0 is public chat, conversation i is at i + 1.
        int at = target == null ? 0 : CONVERSATIONS.indexOf(target) + 1;
        int next = Math.floorMod(at + dir, n);
        target(next == 0 ? null : CONVERSATIONS.get(next - 1));
    }

    /** Talks to a player: finds or opens the conversation and makes it the target. */
    public static void whisperTo(String player, @Nullable Component display) {
        target(open(player, display));
    }

    /** Public lines that came in while a conversation was the target. */
    public static int publicUnread() {
        return publicUnread;
    }

    /** A new session: no conversations, nothing unread, public chat in front. */
    public static void reset() {
        CONVERSATIONS.clear();
        target = null;
        publicUnread = 0;
    }

    /** The conversation with a player, opened when there is none yet. */
    private static Conversation open(String player, @Nullable Component display) {
        for (Conversation c : CONVERSATIONS) if (c.player.equalsIgnoreCase(player)) return c;
        Conversation c = new Conversation(player, display != null ? display : Component.literal(player));
        CONVERSATIONS.add(c);
        return c;
    }

    /** Forgets lines the chat no longer holds, once the maps have outgrown it. */
    private static void prune(List<?> lines) {
        if (METAS.size() <= lines.size() * 2 + 50) return;
        Set<Object> live = Collections.newSetFromMap(new IdentityHashMap<>());
        live.addAll(lines);
        METAS.keySet().retainAll(live);
        HIDDEN.retainAll(live);
    }
}
