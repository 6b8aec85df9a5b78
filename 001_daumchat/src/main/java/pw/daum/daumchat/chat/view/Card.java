package pw.daum.daumchat.chat.view;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumchat.chat.Meta;
import pw.daum.daumchat.chat.Outbox;
import pw.daum.daumui.api.Face;
import pw.daum.daumui.api.Motion;
import pw.daum.daumui.api.Slab;
import pw.daum.daumui.api.Text;
import pw.daum.daumui.api.Type;

/** One message's drawn card: its cached layout plus the animation state used while the feed reflows.
 *
 *  <p>Layouts are rebuilt only when their key changes ({@code make}), not per frame. */
final class Card {
    /**
     * Length of a layout turn, passed to turn.go whenever a turn starts or reverses.
     */
    static final double TURN = 0.25;

    /** A built layout of the card's text. */
    static final class Layout {
        final int key;
        final Slab slab;
        final boolean bar;
        final @Nullable Text label;
        final float labelWidth;
        final float indent;
        final List<Text> lines;
        final @Nullable Text note;
        final float w;
        final float h;
        final String words;

        Layout(int key, Slab slab, boolean bar, @Nullable Text label, float labelWidth,
               float indent, List<Text> lines, @Nullable Text note, float w, float h) {
            this.key = key;
            this.slab = slab;
            this.bar = bar;
            this.label = label;
            this.labelWidth = labelWidth;
            this.indent = indent;
            this.lines = lines;
            this.note = note;
            this.w = w;
            this.h = h;
            // Worked out once here, so reading the words never has to walk the lines again.
            words = Card.words(lines);
        }
    }

    final @Nullable Object line;
    final Meta meta;
    /** When the message arrived. */
    double arrived;
    /** The outgoing message this card shows, if any. */
    @Nullable Outbox.Sent sent;
    final Motion y = new Motion();
    final Motion presence = new Motion();
    final Motion fits = new Motion();
    final Motion tone = new Motion();
    final Motion width = new Motion();
    final Motion height = new Motion();
    final Motion top = new Motion();
    final Motion bottom = new Motion();
    final Motion turn = new Motion();
    final Motion flyX = new Motion();
    float goal;
    boolean fitsGoal;
    /** Whether the card joins its neighbour above / below. */
    boolean joinedAbove;
    boolean joinedBelow;

    /** The layout currently on screen. */
    Layout now;
    /** The previous layout while a turn animation runs. */
    @Nullable Layout was;
    /** The layout chosen by the last call to {@link #layout}. */
    private Layout planned;
    /** A built layout not yet committed, kept for reuse. */
    private @Nullable Layout spare;
    /** A layout taken over from a ghost card, consumed by the next commit. */
    private @Nullable Layout inherited;

    Card(@Nullable Object line, Meta meta, double arrived) {
        this.line = line;
        this.meta = meta;
        this.arrived = arrived;
        // Presence, fits, tone and turn start at 1, so a new card shows fully without first
        // animating in.
        presence.jump(1f);
        fits.jump(1f);
        tone.jump(1f);
        turn.jump(1f);
    }

    boolean event() {
        return meta.kind() == Meta.Kind.EVENT;
    }

    /** Return the layout for these inputs, reusing a built one when its key matches, and mark it
     *  as {@link #planned}. */
    Layout layout(float column, @Nullable Component labelText, @Nullable String noteText) {
        // A change in column, Type.vector(), label, note or the metrics revision gives a new key
        // and so a rebuild.
        int k = 31 * Objects.hash(column, Type.vector(), labelText, noteText) + Type.metricsRevision();
        // Checking the current layout first lets commit find planned == now and do nothing.
        if (now != null && now.key == k) return planned = now;
        if (spare != null && spare.key == k) return planned = spare;
        // Only one spare is kept, so building a new layout drops the previous spare.
        return planned = (spare = make(k, column, labelText, noteText));
    }

    Layout planned() { return planned; }

    /** Make the planned layout current. While a turn animation is running, only a return to the
     *  previous layout is taken, reversing the turn; otherwise the turn restarts when the card is
     *  in view, or snaps when it is not. */
    void commit(boolean inView) {
        Layout p = planned;
        // With nothing planned, or the planned layout already current, there is nothing to do.
        if (p == null || p == now) return;
        // Mid-turn and in view, any layout other than the previous one stays planned and is tried
        // again on a later commit.
        if (was != null && inView && turn.value() < 0.98f) {
            if (p.key == was.key) {
                Layout before = now;
                now = p;
                // Swapping keeps both layouts, so a further reversal needs no rebuild.
                if (spare == now) spare = before;
                was = before;
                // Unlike a fresh turn, the value is not jumped to 0 first.
                turn.mirror();
                turn.go(1, TURN);
            }
            return;
        }
        // A layout taken from a ghost belongs to that card, so it never becomes this card's spare.
        boolean taken = now == null && inherited != null;
        Layout before = now != null ? now : inherited;
        // The inherited layout is used up by any commit that gets here, whether or not it was the
        // one shown before.
        inherited = null;
        now = p;
        if (spare == now) spare = taken ? null : before;
        // Turns only run when there is an old layout to turn from and the card is in view;
        // otherwise the change snaps.
        if (before != null && inView) {
            was = before;
            turn.jump(0f);
            turn.go(1, TURN);
        } else {
            was = null;
            turn.jump(1f);
        }
    }

    /** Take over a departing card's animated state and its layout. */
    void adopt(Card ghost) {
        // Presence, fits, turn and flyX are not taken over and keep this card's own values.
        y.follow(ghost.y);
        width.follow(ghost.width);
        height.follow(ghost.height);
        top.follow(ghost.top);
        bottom.follow(ghost.bottom);
        tone.follow(ghost.tone);
        // It is used only if this card has no layout of its own when it next commits.
        inherited = ghost.now;
    }

    private Layout make(int k, float column, @Nullable Component labelText, @Nullable String noteText) {
        Slab slab = slab(noteText != null);
        boolean bar = meta.kind() == Meta.Kind.WHISPER_IN; // an incoming whisper is marked with a bar
        int surface = slab.surface();
        // Event cards have no label or note. With a widest line of 100 the width is 108, and the
        // height is lines × labelLine + 3.
        if (event()) {
            Component text = Type.face(meta.body().getString(), Face.LABEL);
            List<Text> lines = Type.wrap(text, column - ChatView.EVENT_PAD_X * 2);
            float tw = 0f;
            for (Text l : lines) tw = Math.max(tw, l.width());
            return new Layout(k, slab, bar, null, 0, 0, lines, null, tw + ChatView.EVENT_PAD_X * 2,
                    lines.size() * ChatView.labelLine() + ChatView.EVENT_PAD * 2);
        }
        // With a column of 200, max is 170, the inset is 4 (7.5 with a bar) and the wrap width is
        // 162.
        float max = column * ChatView.WIDEST;
        float inset = ChatView.PAD_X + (bar ? ChatView.BAR : 0);
        // The label is painted in the card's own slab surface.
        Text label = labelText == null ? null
                : Text.of(Type.restyle(labelText, surface, Face.LABEL));
        float labelWidth = label == null ? 0 : label.width();
        float indent = label == null ? 0 : labelWidth + ChatView.NAME_GAP;
        Component body = Type.restyle(meta.body(), surface, Face.BODY);
        List<Text> lines = Type.wrap(body, max - inset - ChatView.PAD_X, indent);
        float tw = 0;
        // Only the first line is indented (the text begins beside the label).
        for (int i = 0; i < lines.size(); i++) tw = Math.max(tw, lines.get(i).width() + (i == 0 ? indent : 0));
        // The note takes a line of its own below the text.
        Text note = noteText == null ? null : Type.plain(noteText, Face.LABEL);
        float noteWidth = note == null ? 0 : note.width();
        // With text 120 wide, no note and no bar, w = 120 + 4 + 4 = 128.
        float w = Math.max(tw, noteWidth) + inset + ChatView.PAD_X;
        float h = ChatView.PAD_Y * 2 + lines.size() * Type.line() + (note != null ? ChatView.labelLine() + 1 : 0);
        return new Layout(k, slab, bar, label, labelWidth, indent, lines, note, w, h);
    }

    private Slab slab(boolean failed) {
        // A card with a note is drawn as a plain card.
        if (failed) return Slab.CARD;
        return switch (meta.kind()) {
            case OWN, WHISPER_OUT -> Slab.OWN;
            case EVENT -> Slab.QUIET;
            default -> Slab.CARD;
        };
    }

    /** The wrapped lines' text joined by '\n', with each line's trailing spaces removed. */
    static String words(List<Text> lines) {
        StringBuilder b = new StringBuilder();
        for (Text l : lines) {
            // A newline goes only between lines. A first line of only spaces trims to nothing and
            // so is dropped, while a later one is kept as an empty line.
            if (!b.isEmpty()) b.append('\n');
            b.append(l.string());
            while (!b.isEmpty() && b.charAt(b.length() - 1) == ' ') b.setLength(b.length() - 1);
        }
        return b.toString();
    }
}
