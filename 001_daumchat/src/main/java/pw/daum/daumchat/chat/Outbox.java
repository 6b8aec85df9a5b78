package pw.daum.daumchat.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumui.api.Clock;
import pw.daum.daumui.api.Text;

/**
 * What the player sent, until the server echoes it back or it fails.
 *
 * <p>An echo is the line whose Meta is your own message (or outgoing whisper) with the same
 * text. A send with no echo in time, or one the server answers with a system message at once,
 * has failed.
 */
public final class Outbox {
    /** A send with no echo this long after it went out has failed, in seconds. */
    static final double TIMEOUT = 5;
    /** A system message this soon after a send is taken as the server's refusal, in seconds. */
    static final double REFUSAL = 1;
    /** An echoed send is kept this long, so the echo's card can take over its ghost, in seconds. */
    static final double KEPT = 30;

    private static final List<Sent> SENT = new ArrayList<>();
    private static final Collection<Sent> VIEW = Collections.unmodifiableList(SENT);

    private Outbox() {}

    /** One message the player sent, and its flight state. */
    public static final class Sent {
        /** The text as sent. */
        public final String text;
        /** OWN, or WHISPER_OUT for a whisper. */
        public final Meta.Kind kind;
        /** The player whispered to, or null. */
        @Nullable public final String to;
        /** When it was sent, in {@link Clock} seconds. */
        public final double at;
        /** No echo came in time, or the server refused it. */
        public boolean failed;
        /** The server's refusal, when there was one. */
        @Nullable public Component reason;
        /** The chat line that echoed it, or null while none has. */
        @Nullable public Object echo;
        /** The input field's x, y, w, h at the send; set by the composer. */
        @Nullable public float[] from;
        /** The field's lines at the send; set by the composer. */
        @Nullable public List<Text> lines;
        /** The widest of those lines. */
        public float linesWidth;
        /** Those lines' words, as the cards join them. */
        @Nullable public String words;

        Sent(String text, Meta.Kind kind, @Nullable String to, double at) {
            this.text = text;
            this.kind = kind;
            this.to = to;
            this.at = at;
        }

        /** Neither echoed nor failed yet. */
        boolean pending() {
            return echo == null && !failed;
        }
    }

    /** Records a message going out. */
    public static Sent send(String text, Meta.Kind kind, @Nullable String to) {
        Sent sent = new Sent(text, kind, to, Clock.now());
        SENT.add(sent);
        return sent;
    }

    /**
     * The sends still in view, oldest first. Sends with no echo past the timeout are marked
     * failed first, and echoed ones past their keep are dropped; failed ones stay until forgotten.
     */
    public static Collection<Sent> sent() {
        double now = Clock.now();
        for (Sent s : SENT) if (s.pending() && now - s.at > TIMEOUT) s.failed = true;
        SENT.removeIf(s -> s.echo != null && now - s.at > KEPT);
        return VIEW;
    }

    /** The send that this line echoes, or null. */
    @Nullable
    public static Sent of(Object line) {
        for (Sent s : SENT) if (s.echo == line) return s;
        return null;
    }

    /** Drops a send, e.g. once its text went back into the field. */
    public static void forget(Sent sent) {
        SENT.remove(sent);
    }

    /**
     * A line was added: ties an echo to its send, or takes a system message that came right after
     * a send as the server's refusal of it. Answers whether the line was taken as a refusal, so
     * the chat hides it and the failed card shows it instead.
     */
    static boolean added(Object line, Meta meta) {
        double now = Clock.now();
        if (meta.kind().yours()) {
            String text = meta.body().getString();
            for (Sent s : SENT) {
                if (!s.pending() || s.kind != meta.kind() || !s.text.equals(text)) continue;
                if (s.kind == Meta.Kind.WHISPER_OUT && (s.to == null || !s.to.equalsIgnoreCase(meta.counterpart())))
                    continue;
                s.echo = line;
                break;
            }
            return false;
        }
        if (meta.kind() != Meta.Kind.EVENT) return false;
        for (Sent s : SENT) {
            if (!s.pending() || now - s.at > REFUSAL) continue;
            s.failed = true;
            s.reason = meta.body();
            return true;
        }
        return false;
    }
}
