package pw.daum.daumchat.chat.view;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumchat.backend.Game;
import pw.daum.daumchat.backend.Texts;
import pw.daum.daumchat.chat.Chats;
import pw.daum.daumchat.chat.Conversation;
import pw.daum.daumchat.chat.Meta;
import pw.daum.daumchat.chat.Outbox;
import pw.daum.daumui.api.Canvas;
import pw.daum.daumui.api.Clock;
import pw.daum.daumui.api.Ease;
import pw.daum.daumui.api.Face;
import pw.daum.daumui.api.Motion;
import pw.daum.daumui.api.Palette;
import pw.daum.daumui.api.Popover;
import pw.daum.daumui.api.Settings;
import pw.daum.daumui.api.Slab;
import pw.daum.daumui.api.Text;
import pw.daum.daumui.api.Type;

/**
 * Draws the chat lines as cards.
 *
 * <p>Each line gets a {@link Card} that keeps its facts and animates its size and place.
 * Messages you sent show up as ghost cards until the server echoes them back.
 */
public final class ChatView {

    /** Gap left of the card and the text. */
    static final float GUTTER = 6;
    /** Inside padding. */
    static final float PAD_X = 4, PAD_Y = 2;
    /** Padding for event lines. */
    static final float EVENT_PAD = 1.5f, EVENT_PAD_X = 4;
    /** Between cards, and between grouped cards. */
    static final float GAP = 4, GAP_GROUP = 1;
    /** Corner radii: free and joined. */
    static final float RADIUS = 5, JOINED = 2;
    /** Left accent bar: its width and the text offset it takes. */
    static final float BAR_W = 1.5f, BAR = 3.5f;
    /** Label spacing. */
    static final float NAME_GAP = 3, NAME_DY = 2;
    static final float WIDEST = 0.85f;
    /** Distance of the unfocused chat's bottom from the bottom of the screen. */
    static final float HUD_BOTTOM = 44;
    /** How long a line lives before fading out, in seconds. */
    static final double LIFE = 10.0;
    /** Messages from the same sender this close together are grouped. */
    static final long GROUP_MS = 3 * 60_000L;
    /** Duration of a sent message's flight into place, in seconds. */
    private static final double FLIGHT = 0.35;
    /** Duration of a failed card's return to the input field, in seconds. */
    static final double RETURN = 0.30;
    /** When a returning card starts fading out, in seconds. */
    static final double LANDED = 0.21;
    /**
     * 24-hour, minute precision; two messages in the same minute show the same text, and the pill
     * skips its cross-fade.
     */
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    /** One card per line, found again when the list is rebuilt. */
    private static final Map<Object,   Card> CARDS = new IdentityHashMap<>();
    /** Cards for sent messages not yet echoed back. */
    private static final Map<Outbox.Sent, Card> GHOSTS = new IdentityHashMap<>();
    /** This frame's hit areas, in draw order. */
    private static final List<Hit> HITS = new ArrayList<>();
    /** Failed cards sliding back into the input field. */
    private static final List<Back> BACK = new ArrayList<>();

    /** Cards in flight this frame, drawn above the HUD. */
    private static final int MOST_FLYING = 8;
    private static final Card[] FLYING = new Card[MOST_FLYING];
    /** x, y, w, h, progress and alpha for each flying card. */
    private static final float[] FLYING_AT = new float[MOST_FLYING * 6];

    private static int flying;
    private static float scale = 1, opacityShown = 1;
    /** Top of the clip, in screen pixels; -1 when not clipping. */
    private static int clipAt = -1;

    /** How far chat is opened. */
    private static final Motion FOCUS = new Motion();
    /** Scroll offset. */
    private static final Motion SCROLL = new Motion();
    /** Where the scroll is heading. */
    private static float scrollTarget = 0f;
    /** Last frame's focus, so the composer hears of changes. */
    private static boolean wasFocused;

    /** The time pill: the card it is on, and the card it is leaving. */
    @Nullable private static Card         pillOn, pillFrom;
    /** Pill visibility, and its glide from one card to the next. */
    private static final Motion PILL = new Motion(), PILL_OVER = new Motion();
    private static final float[]         PILL_AT = new float[2], PILL_FROM = new float[2];
    @Nullable private static Text   pillText, pillFromText;
    private static String                pillClock = "", pillFromClock = "";
    private static float pillW, pillFromW, pillCard;

    private ChatView() {}

    // -- the actual renderer -----------------------------------------------------------
    /** Line height for labels and event lines. */
    static float labelLine() { return Type.vector() ? 8 : 9; }

    /** The note for a message you sent that failed, or null. */
    @Nullable static String notSent(Card c) {
        // Only a failed ghost gets a note. Once the echo arrives the card has a line and the note
        // goes.
        if (c.sent == null || !c.sent.failed || c.line != null) return null;
        var why = c.sent.reason;
        return why == null
                ? I18n.get("daumchat.not_sent")
                : I18n.get("daumchat.not_sent.because", why.getString());
    }

    /** How far chat is opened, 0 to 1. */
    static float   focus() { return clamp(FOCUS.value()); }
    static float clamp(float v) { return Math.max(0, Math.min(1, v)); }

    /** Fades out over the first half. */
    static float gone(float t) { return 1 - clamp(t * 2f); }
    /** Fades in over the second half. */
    static float come(float t) { return clamp((t - 0.5f) * 2f); }

    /** A drawn card's rectangle, in the same pixels the events come in, plus where the text fell. */
    private record Hit(Card card, float x, float y, float w, float h, float textX, float textY, float scale,
            float labelY, float labelEnd, float indent, float alpha, boolean live) {
        /**
         * Half-open, so neighbouring rectangles never both claim a pixel.
         */
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /** A failed card on its way back to the input field. */
    private record Back(Card card, float x, float y, float w, float h, double at) {}

    /** Draws one frame of chat. */
    public static void render(List<?> lines, Canvas g, int mouseX, int mouseY, boolean focused) {
        Minecraft mc = Minecraft.getInstance();
        boolean full = Settings.fullMotion();
        double now = Clock.now();

        // The composer hears only of changes, not every frame.
        if (focused != wasFocused) {
            wasFocused = focused;
            Composer.focused(focused);
        }

        // A 0.001 s duration makes the move effectively instant when full motion is off; the same
        // pattern recurs below.
        FOCUS.go(focused ? 1 : 0, full ? (focused ? 0.30 : 0.22) : 0.001);
        float f = clamp(FOCUS.value());

        // Cleared before the hidden-chat return, so clicks and the pill never act on last frame's
        // rectangles while chat is hidden.
        HITS.clear();
        flying = 0;
        if (mc.options.chatVisibility().get() == ChatVisiblity.HIDDEN) {
            if (!focused) {
                Composer.renderClosing(g);
                Popover.endFrame(g);
            }
            return;
        }

        float s     = Game.chatScale();
        int   gw    = g.width() ;
        int   gh    = g.height();
        // Width in unscaled card units, at most 12 px under the screen width. For example,
        // chatWidth 320 on a 300 px screen at scale 1 gives 288.
        float column = Math.min(Game.chatWidth(), gw - 12.0f) / s;
        // Maps the 0..1 setting onto 0.1..1, so chat is never fully transparent. For example, 0.5
        // gives 0.55.
        float alpha = (float) (mc.options.chatOpacity().get() * 0.9 + 0.1);
        scale = s; opacityShown = alpha;

        // Opened, only the conversation you are talking in shows.
        var  tab    = focused ? Chats.target() : null;

        var cards = new ArrayList<Card>(lines.size() + 2);
        for (Object ln : lines)
            if (!Chats.hidden(ln)) cards.add(card(ln));
        // Sent messages not yet echoed go at the front, as the newest.
        for (var o : Outbox.sent())
            if (o.echo == null) cards.add(0, ghost(o));
        prune(lines);

        var shown = new ArrayList<Card>(cards.size());
        for (var c : cards) {
            boolean in = Chats.in(tab, c.meta);
            c.presence.go(in ? 1 : 0, full ? 0.18 : 0.001);
            if (in) shown.add(c);
        }

        float cap = ChatComponent.getHeight(mc.options.chatHeightUnfocused().get()) / s;
        float span = ChatComponent.getHeight(mc.options.chatHeightFocused()  .get()) / s;
        // Cards stack up from the bottom, so the end of the run is how far we can scroll.
        float y = place(shown, tab, column, cap, -1);
        // Closed chat shows only what fits, and the oldest card that fits may be cut off from the
        // older card it groups with. This second pass gives it a label, which changes its height,
        // so `y` and every `fitsGoal` are taken again from the new layout.
        if (!focused) {
            // The oldest card that still fits gets its label, if it would have one.
            int named = -1;
            // Index 0 is the newest card and `y` only grows, so `fitsGoal` is true for a prefix of
            // the list. The last true index is the oldest card that fits.
            for (int i = 0; i < shown.size(); i++) if (shown.get(i).fitsGoal) named = i;
            if (named >= 0 && shown.get(named).planned().label == null
                    && label(shown.get(named), tab, true) != null)
                y = place(shown, tab, column, cap, named);
        }
        send(shown, full, now, f);

        if (!focused) scrollTarget = 0;     // closed chat always sits at the bottom

        // Keeps the scroll between 0 and the content height past the view. Content shorter than
        // the view always gives 0.
        scrollTarget = Math.max(0, Math.min(scrollTarget, y - span));
        SCROLL.go(scrollTarget, full ? 0.25 : 0.001);
        float scroll = SCROLL.value();

        // The bottom edge moves from the HUD spot up to the composer as chat opens.
        float bottomGui = gh - HUD_BOTTOM + (Composer.top(gh) - 4f - (gh - HUD_BOTTOM)) * f;
        float bottom    = bottomGui / s;
        float clipTop   = bottom - span;

        boolean clip = f > 0.001f;
        // Screen pixels, floored, one pixel above the scaled top of the view. `renderFlying` and
        // the label clip in `words` reuse it.
        clipAt = clip ? (int) Math.floor(bottomGui - span * s - 1) : -1;
        if (clip) g.clip(0, clipAt, gw, gh);

        g.push();
        g.translate(GUTTER, 0);
        g.scale(s);

        Hit hover = null;
        // Oldest first, so newer cards paint over older ones and come later in HITS. Both `hitAt`
        // and `beside` scan backwards to find the topmost card.
        for (int i = cards.size() - 1; i >= 0; i--) {
            var c = cards.get(i);
            float p = clamp(c.presence.value());
            if (p <= 0.001f) continue;
            // No layout to draw yet.
            if (c.now == null) continue;
            double age  = now - c.arrived;
            // Your own words do not fade in.
            float arrive = c.sent != null ? 1 : Ease.LINEAR.at(age / 0.12);
            float fade = arrive;
            // Fades out at the end of its life.
            fade *= 1 - Ease.OUT.at((age - LIFE) / 0.30);
            // And when it no longer fits the HUD.
            fade *= clamp(c.fits.value());
            // Opened, every line shows regardless of age.
            float a = lerp(fade, arrive, f) * p * alpha;

            var l = c.now;
            float vw = c.width .value(), vh = c.height.value();
            // Yours move to the right as chat opens; events sit centred.
            float x = c.meta.kind().yours() ? (column - vw) * f
                    : c.event() ? (column - vw) / 2f : 0;
            float cy = bottom + c.y.value() + scroll - vh;
            float t = flight(c, now, full);
            // In flight from the input field: start at the field's text and size.
            if (t >= 0) {
                var o = c.sent;
                // Converts the field's GUI pixels into scaled card units and takes off the
                // padding. The card's text then starts 5 px right of and 3 px below `from`, the
                // same spot the field's text is drawn at.
                float sx = (o.from[0] + 5 - GUTTER) / s - PAD_X;
                float sy = (o.from[1] + 3) / s - PAD_Y;
                float sw = o.lines != null ? o.linesWidth / s + PAD_X * 2 : vw - c.now.indent;
                float sh = o.lines != null ? o.lines.size() * Type.line() / s + PAD_Y * 2 : vh;
                // Heads for where focus is going, not where it is now, so the card does not chase
                // the opening animation.
                float ix = c.meta.kind().yours() ? (column - vw) * FOCUS.target() : x;
                c.flyX.go(ix, full ? 0.25 : 0.001);
                // The sideways move waits for the last 30% of the flight and only counts as far as
                // chat is open. For example, t = 0.85 gives clamp(0.15 / 0.3) = 0.5 of the way
                // from flyX to x.
                x  = lerp(sx, lerp(c.flyX.value(), x, clamp((t - 0.7f) / 0.3f) * f), t);
                cy = lerp(sy, cy, t);
                vw = lerp(sw, vw, t);
                vh = lerp(sh, vh, t);
            }
            // Opened, fade by distance past the top of the view.
            a *= lerp(1, clamp((cy - clipTop) / 10 + 1), f);
            if (a <= 0.004f) continue;

            // At most MOST_FLYING cards are held back. Any further flying card is painted now,
            // below the HUD.
            if (t >= 0 && flying < MOST_FLYING) {
                FLYING[flying] = c; int k = flying++ * 6;
                FLYING_AT[k] = x; FLYING_AT[k + 1] = cy; FLYING_AT[k + 2] = vw; FLYING_AT[k + 3] = vh;
                FLYING_AT[k + 4] = t; FLYING_AT[k + 5] = a;
            } else {
                paint(g, c, x, cy, vw, vh, t, a);
            }
            if (c.event()) continue;
            // Where the body sits, for clicks and for what the cursor is on.
            float tx = x + PAD_X + (l.bar ? BAR : 0);
            float ty = cy + PAD_Y;
            // Screen pixels: the canvas is translated by GUTTER and then scaled by s, so a card's
            // x maps to GUTTER + x * s.
            var hit = new Hit(c, GUTTER + x * s, cy * s, vw * s, vh * s,
                    GUTTER + tx * s, ty * s, s,
                    l.label != null ? (ty + NAME_DY) * s : Float.NaN,
                    l.label != null ? GUTTER + (tx + l.labelWidth) * s : Float.NaN,
                    l.indent * s, a, c.presence.target() >= 1);
            HITS.add(hit);
            if (focused && hit.live && hit.contains(mouseX, mouseY)) hover = hit;
        }

        pill(g, hover, f, s, full);
        g.pop();
        if (clip) g.unclip();

        // Only closed chat draws the flying cards here. Opened, they wait in FLYING for a separate
        // `renderFlying` call; if none comes, the next `render` drops them.
        if (!focused) {
            Composer.renderClosing(g);
            renderFlying(g);
            Popover.endFrame(g);
        }
    }

    /** Draws the cards in flight and those going back. Called after the HUD, so they sit above it. */
    public static void renderFlying(Canvas g) {
        if (flying == 0 && BACK.isEmpty()) return;
        if (clipAt >= 0) g.clip(0, clipAt, g.width(), g.height());
        g.push();
        g.translate(GUTTER, 0);
        g.scale(scale);
        for (int i = 0; i < flying; i++) {
            int k = i * 6;
            paint(g, FLYING[i], FLYING_AT[k], FLYING_AT[k + 1], FLYING_AT[k + 2], FLYING_AT[k + 3],
                    FLYING_AT[k + 4], FLYING_AT[k + 5]);
            // Cleared so the buffer holds no cards past this frame.
            FLYING[i] = null;
        }
        flying = 0;
        back(g, scale, opacityShown, Clock.now()); // failed cards going back to the field
        g.pop();
        if (clipAt >= 0) g.unclip();
    }

    /**
     * Lays out the shown cards from the bottom up and files where each one goes, and whether
     * it fits within {@code limit}. The card at {@code folded} always gets its label; -1 for none.
     */
    private static float place(List<Card> shown, @Nullable Conversation tab, float column, float limit, int folded) {
        float y = 0;
        for (int i = 0; i < shown.size(); i++) {
            var c     = shown.get(i);
            var older = i + 1 < shown.size() ? shown.get(i + 1) : null;
            var newer = i > 0 ? shown.get(i - 1) : null;
            // A card carries a label when it starts its run, meaning it does not group with the
            // older card above it, or when it is the folded one.
            var l = c.layout(column, label(c, tab, i == folded || !grouped(c, older)),
                    ChatView.notSent(c));

            c.joinedBelow = grouped(newer, c);
            // The folded card gets free top corners to match the label it now carries.
            c.joinedAbove = grouped(c, older) && i != folded;
            if (newer != null) y += c.joinedBelow ? GAP_GROUP : GAP;
            // Goals are negative: y grows upward from the bottom edge.
            c.goal = -y;
            y += l.h;
            // Tested at the card's top edge, so a card fits only if all of it is within the limit.
            c.fitsGoal = y <= limit;
        }
        return y;
    }

    /** Commits one layout per card and starts it moving. */
    private static void send(List<Card> shown, boolean full, double now, float f) {
        for (var c : shown) {
            // Layout changes animate only with full motion, for cards present and either in open
            // chat or still visible on the HUD.
            c.commit(full && c.presence.value() > 0.01f
                    && (f > 0.01f || (c.fits.value() > 0.01f && now - c.arrived < LIFE + 0.30)));
            var l = c.now;
            // A new line rises in from below.
            if (!c.y.placed() && full && c.sent == null && now - c.arrived < 0.1)
                c.y.jump(c.goal + l.h + GAP);
            double dur = full ? 0.25 : 0.001;
            if (full) c.y.go(c.goal, 0.30);
            else      c.y.jump(c.goal);
            c.width.go(l.w, dur);
            c.height.go(l.h, dur);
            // Half the height on both ends rounds event cards into a pill.
            c.top   .go(c.event() ? l.h / 2f : c.joinedAbove ? JOINED : RADIUS, full ? 0.2 : 0.001);
            c.bottom.go(c.event() ? l.h / 2f : c.joinedBelow ? JOINED : RADIUS, full ? 0.2 : 0.001);
            c.fits  .go(c.fitsGoal ? 1 : 0, full ? 0.2 : 0.001);
            // 0 is the usual colour, 1 your own.
            c.tone  .go(l.slab == Slab.CARD && c.meta.kind().yours() ? 0 : 1,
                    full ? 0.25 : 0.001);
        }
    }

    /** How far a sent message has flown from the input field; -1 when not flying. */
    private static float flight(Card c, double now, boolean full) {
        // -1 means not flying, also once the flight has settled. Callers test t >= 0.
        if (c.sent == null || c.sent.from == null || !full) return -1;
        float t = Ease.settle((now - c.sent.at) / FLIGHT);
        return t >= 1 ? -1 : t;
    }

    /** Draws one card: its slab, its accent bar and its words, cross-fading from an older layout. */
    private static void paint(Canvas g, Card c, float x, float y, float w, float h, float p, float alpha) {
        var l = c.now;
        float rTop = c.top.value(), rBottom = c.bottom.value();
        // `!(p >= 0)` is true for -1 and for NaN alike.
        if (!(p >= 0) && !c.meta.kind().yours()) {
            Slab.draw(g, x, y, w, h, rTop, rBottom, l.slab.fillFrom, l.slab.fillTo, l.slab.edge, 0, 1, alpha);
        } else {
            // Your own, or in flight: blend between your colour and the usual one.
            float t = p >= 0 ? p : clamp(c.tone.value());
            int edge = p >= 0 ? 0 : Palette.fade(0xFFFBD7AA, 1 - t);
            Slab.draw(g, x, y, w, h, rTop, rBottom, Palette.mix(0xFFFCFAF6, 0xFFFACA79, t),
                    Palette.mix(0xFFFCFAF6, 0xFFFDC394, t), edge, 0, 1, alpha);
        }
        g.flush();

        // Drops the old layout once the turn is done, so later frames draw only the current one.
        float turn = c.was != null ? clamp(c.turn.value()) : 1;
        if (turn >= 1) c.was = null;
        var was = c.was;
        if (c.event()) {
            centered(g, l, x, y, w, alpha * (was != null ? come(turn) : 1));
            if (was != null) centered(g, was, x, y, w, alpha * gone(turn));
            g.flush();
            return;
        }

        float tx = x + PAD_X + (l.bar ? BAR : 0);
        float ty = y + PAD_Y;
        if (l.bar) {
            g.round(x + PAD_X - 1, y + 2.5f, BAR_W, h - 5, 0.75f, Palette.fade(0xFFFACA79, alpha));
            g.flush();
        }
        if (p >= 0) {
            var o = c.sent;
            // When the field wrapped the words differently, the field's lines cross-fade into the
            // card's. Otherwise the indent grows in and the label is revealed as it does.
            if (o.lines != null && !l.words.equals(o.words)) {
                // The field's lines fade out as the card's fade in.
                int ink = Palette.fade(0xFF44403C, alpha * gone(p));
                for (int k = 0; k < o.lines.size(); k++)
                    g.text(o.lines.get(k), tx, ty + k * Type.line(), ink);
                float in = alpha * come(p);
                words(g, l, tx, ty, l.indent, in, in, in, Float.NaN);
            } else {
                float indent = l.indent * p;
                words(g, l, tx, ty, indent, alpha * p, alpha, alpha * p, tx + indent);
            }
        } else if (was == null) {
            words(g, l, tx, ty, l.indent, alpha, alpha, alpha, Float.NaN);
        } else if (was.words.equals(l.words)) {
            // Same words: only the label, indent and note change.
            float indent = lerp(was.indent, l.indent, turn);
            boolean both = was.label != null && l.label != null;
            // The body is drawn once, from the new layout. Labels and notes present in both
            // layouts cross-fade by halves; a label or note present in only one fades linearly.
            words(g, was, tx, ty, 0, alpha * (both ? gone(turn) : 1 - turn), 0,
                    alpha * (was.note != null && l.note != null ? gone(turn) : 1 - turn), tx + indent);
            words(g, l, tx, ty, indent, alpha * (both ? come(turn) : turn), alpha,
                    alpha * (was.note != null && l.note != null ? come(turn) : turn), tx + indent);
        } else {
            words(g, was, tx, ty, was.indent, alpha * gone(turn), alpha * gone(turn), alpha * gone(turn), Float.NaN);
            words(g, l, tx, ty, l.indent, alpha * come(turn), alpha * come(turn), alpha * come(turn), Float.NaN);
        }
        g.flush();
    }

    /** Draws a layout's label, body and note, each at its own alpha. A label is cut off at {@code cut} unless it is NaN. */
    private static void words(Canvas g, Card.Layout l, float tx, float ty, float indent,
            float label, float body, float note, float cut) {
        if (l.label != null && label > 0.004f) {
            boolean clipped = !Float.isNaN(cut);
            if (clipped) {
                g.flush();
                // `cut` is in card units; this turns it into screen pixels using the scale from
                // the last render.
                g.clip(0, 0, (int) Math.floor(GUTTER + (cut - 1.5f) * scale), g.height());
            }
            g.text(l.label, tx, ty + NAME_DY, Palette.fade(0xFF78716C, label));
            if (clipped) {
                g.flush();
                g.unclip();
            }
        }
        float ly = ty;
        if (body > 0.004f) {
            int ink = Palette.fade(0xFF44403C, body);
            for (int k = 0; k < l.lines.size(); k++) {
                g.text(l.lines.get(k), tx + (k == 0 ? indent : 0), ly, ink);
                ly += Type.line();
            }
        } else {
            ly += l.lines.size() * Type.line();
        }
        if (l.note != null && note > 0.004f)
            g.text(l.note, tx, ly + 1, Palette.fade(0xFF78716C, note));
    }

    /** Event lines, centred in the card. */
    private static void centered(Canvas g, Card.Layout l, float x, float y, float w, float alpha) {
        if (alpha <= 0.004f) return;
        int dim = Palette.fade(0xFF78716C, alpha);
        float ly = y + EVENT_PAD;
        for (Text line : l.lines) {
            g.text(line, x + (w - line.width()) / 2f, ly, dim);
            ly += labelLine();
        }
    }

    static float lerp(float a, float b, float t) { return a + (b - a) * t; }

    /** Failed cards sliding back into the input field. */
    private static void back(Canvas g, float s, float opacity, double now) {
        for (int i = BACK.size() - 1; i >= 0; i--) {
            var b = BACK.get(i);
            double t = now - b.at;
            // The slide settles over 0.24 s and the fade runs from LANDED (0.21 s) to 0.30 s,
            // which equals RETURN, so a card is removed as it reaches zero alpha.
            if (t >= RETURN) { BACK.remove(i); continue; }

            float p = Ease.settle(t / 0.24);
            float tx = (Composer.textLeft() - GUTTER) / s - PAD_X;
            float ty = (Composer.fieldTop() + 3) / s - PAD_Y;
            float x = lerp(b.x, tx, p), y = lerp(b.y, ty, p);
            // Fades out over the last stretch.
            float a = opacity * (1 - clamp((float) ((t - LANDED) / 0.09)));
            var l = b.card.now;
            Slab.draw(g, x, y, b.w, b.h, RADIUS, RADIUS, 0xFFFCFAF6,
                    0xFFFCFAF6, Palette.fade(0xFFFBD7AA, 1 - p), 0, 1, a);
            g.flush();
            words(g, l, x + PAD_X, y + PAD_Y, l.indent,
                    a, a, a * (1 - clamp(p * 2.5f)), Float.NaN);
            g.flush();
        }
    }

    /** The time pill beside the card under the cursor. */
    private static void pill(Canvas g, @Nullable Hit hover, float f, float s, boolean full) {
        var card = hover != null ? hover.card : null;
        if (card != null && card != pillOn) {
            // Glide only between cards whose pills sit on the same side.
            boolean glide = full && pillOn != null && PILL.value() > 0.3f
                    && side(pillOn, f) == side(card, f);
            pillFrom = glide ? pillOn : null;
            // Always copied; it is only read while pillFrom is set.
            PILL_FROM[0] = PILL_AT[0]; PILL_FROM[1] = PILL_AT[1];
            pillFromText = pillText; pillFromClock = pillClock; pillFromW = pillW;
            pillOn = card;
            pillClock = CLOCK.format(Instant.ofEpochMilli(card.meta.time()).atZone(ZoneId.systemDefault()));
            pillText = Type.plain(pillClock, Face.LABEL);
            pillW = pillText.width() + PAD_X * 2;
            // Gliding starts PILL_OVER at 0 and runs it to 1 over 0.18 s. Without a glide it jumps
            // to 1, so there is no cross-fade.
            PILL_OVER.jump(glide ? 0 : 1); PILL_OVER.go(1, 0.18);
        }
        if (pillText != null) pillW = pillText.width() + PAD_X * 2; // measured again every frame
        if (pillFromText != null) pillFromW = pillFromText.width() + PAD_X * 2;
        PILL.go(card != null ? 1 : 0, full ? (card != null ? 0.12 : 0.15) : 0.001);
        if (pillOn == null) return;

        float h = labelLine() + 3;
        pillCard = beside(pillOn, pillW, h, f, s, PILL_AT);
        if (pillFrom != null) beside(pillFrom, pillFromW, h, f, s, PILL_FROM);
        // Tied to the card's own alpha. `beside` answers 0 for a card not drawn this frame, which
        // hides the pill.
        float a = clamp(PILL.value()) * pillCard;
        // Forgets the pill once it is invisible and nothing is hovered, so the next hover starts
        // fresh.
        if (a <= 0.004f && card == null) {
            pillOn = null; pillFrom = null;
            return;
        }
        float t = pillFrom != null ? clamp(PILL_OVER.value()) : 1;
        if (t >= 1) pillFrom = null;

        float side = side(pillOn, f);
        // Moving outward the front edge leads; moving inward the rear one does.
        boolean outward = side * (PILL_AT[0] - PILL_FROM[0]) > 0;
        // The leading edge finishes at t = 0.55 and the trailing one starts at 0.45. For example,
        // t = 0.5 gives lead 0.91 and lag 0.09.
        float lead = clamp(t / 0.55f), lag = clamp((t - 0.45f) / 0.55f);
        float w = lerp(pillFromW, pillW, t);
        float x = lerp(PILL_FROM[0], PILL_AT[0], outward ? lead : lag)
                - (1 - clamp(PILL.value())) * 2 * side; // slides in from the card
        float y = lerp(PILL_FROM[1], PILL_AT[1], outward ? lag : lead);
        Slab.draw(g, x, y, w, h, h / 2, h / 2, 0xFFFCFAF6, 0xFFFCFAF6, 0, 0, 1, a);
        g.flush();

        // The same minute needs no cross-fade.
        boolean same = pillFromClock.equals(pillClock);
        if (t < 1 && pillFromText != null && !same)
            g.text(pillFromText, x + PAD_X, y + 1.5f, Palette.fade(0xFF78716C, a * gone(t)));
        if (pillText != null)
            g.text(pillText, x + PAD_X, y + 1.5f,
                    Palette.fade(0xFF78716C, a * (t < 1 && !same ? come(t) : 1)));
        g.flush();
    }

    /** Which side of the card the pill goes: -1 left, for your own once chat is open; 1 right. */
    private static float side(Card c, float f) {
        // Flips at half open.
        return c.meta.kind().yours() && f > 0.5f ? -1 : 1;
    }

    /**
     * Places the pill beside the card, 3px clear of it, and answers the card's alpha;
     * 0 when the card was not drawn this frame.
     */
    private static float beside(Card c, float w, float h, float f, float s, float[] at) {
        for (int i = HITS.size() - 1; i >= 0; i--) {
            var hit = HITS.get(i);
            if (hit.card != c) continue;
            float x = (hit.x - GUTTER) / s;
            at[0] = side(c, f) < 0 ? x - w - 3 : x + hit.w / s + 3;
            // The pill's bottom lines up with the card's bottom.
            at[1] = hit.y / s + hit.h / s - h;
            return hit.alpha;
        }
        return 0;
    }

    // -- the rules --------------------------------------------------------------------
    /** The label over a card's first line, if it should carry one. */
    @Nullable
    private static Component label(Card c, @Nullable Conversation tab, boolean free) {
        if (!free) return null;
        var m = c.meta;
        return switch (m.kind()) {
            case CHAT        -> m.name();
            // Inside a conversation the whisper needs no label.
            case WHISPER_IN  -> tab != null ? null
                    : Component.translatable("daumchat.whisper.in",
                            m.name() != null ? m.name() : Component.literal(Objects.toString(m.counterpart(), "")));
            case WHISPER_OUT -> tab != null ? null
                    : Component.translatable("daumchat.whisper.out", Component.literal(Objects.toString(m.counterpart(), "")));
            default -> null;
        };
    }

    /** Whether two neighbouring cards read as one run. Events never group. */
    private static boolean grouped(@Nullable Card newer, @Nullable Card older) {
        if (newer == null || older == null) return false;
        if (newer.event() || older.event()) return false;
        var a = newer.meta; var b = older.meta;
        return a.kind() == b.kind()
                && Objects.equals(a.sender(), b.sender())
                // By text, not by instance.
                && Objects.equals(text(a.name()), text(b.name()))
                && Objects.equals(a.counterpart(), b.counterpart())
                && a.time() - b.time() < GROUP_MS;
    }

    @Nullable
    private static String text(@Nullable Component c) { return c == null ? null : c.getString(); }

    // -- cards ------------------------------------------------------------------------
    private static Card card(Object line) {
        // By identity: equal but distinct line objects get separate cards.
        var c = CARDS.get(line);
        if (c != null) return c;
        var meta = Chats.meta(line);
        // An echo of our own message takes over its ghost's card state.
        var o  = Outbox.of(line);
        // Removed here, so a ghost hands its state to exactly one echo.
        var g  = o != null ? GHOSTS.remove(o) : null;
        // Lines already some ticks old arrived that long ago.
        int age = Game.age(line);
        // Ticks at 20 per second: age 40 means 2 s ago. Age 0 or 1 counts as now.
        double at = o != null ? o.at : age > 1 ? Clock.now() - age / 20.0 : Clock.now();
        c = new Card(line, meta, at);
        c.sent = o;
        if (g != null) c.adopt(g);
        CARDS.put(line, c);
        return c;
    }

    /** A card for a sent message the server has not echoed yet. */
    private static Card ghost(Outbox.Sent o) {
        // The ghost's time is when its card is first made, and it carries no name.
        return GHOSTS.computeIfAbsent(o, gone -> {
            var mc = Minecraft.getInstance();
            var meta = new Meta(gone.kind,
                    mc.player != null ? mc.player.getUUID() : null,
                    null,
                    Component.literal(gone.text), gone.to, System.currentTimeMillis());
            var c = new Card(null, meta, gone.at);
            c.sent = gone;
            return c;
        });
    }

    /** Forgets cards for lines that are gone, and ghosts no longer in the outbox. */
    private static void prune(List<?> lines) {
        // Only sweeps once the map outgrows twice the lines plus 50. For example, 100 lines let it
        // reach 251 entries first.
        if (CARDS.size() > lines.size() * 2 + 50) {
            Set<Object> live = Collections.newSetFromMap(new IdentityHashMap<>());
            live.addAll(lines);
            CARDS.keySet().retainAll(live);
        }
        // A ghost whose message left the outbox is dropped even if no echo took it over.
        GHOSTS.keySet().removeIf(o -> !Outbox.sent().contains(o));
    }

    // -- input ------------------------------------------------------------------------
    public static void scroll(int rows) {
        // 9 units per row. Positive rows move toward older lines; the next render clamps the
        // target.
        scrollTarget += rows * 9f;
    }

    public static void resetScroll() { scrollTarget = 0; }

    @Nullable
    public static Style styleAt(double x, double y) {
        var hit = hitAt(x, y);
        if (hit == null) return null;
        var lines = hit.card.now.lines;
        float line = Type.line() * hit.scale;
        // Rows are counted from the first body line, so the label and the note give null.
        int i = (int) Math.floor((y - hit.textY) / line);
        if (i < 0 || i >= lines.size()) return null;
        float from = hit.textX + (i == 0 ? hit.indent : 0);
        if (x < from) return null;                    // left of the text
        return Texts.styleAt(lines.get(i), (float) ((x - from) / hit.scale));
    }

    /**
     * A click on a card.
     *
     * <p>A failed send goes back into the input field and is forgotten. A click on a name,
     * or on a whisper you got, opens a whisper to that player.
     */
    public static boolean click(double x, double y) {
        var hit = hitAt(x, y);
        if (hit == null) return false;
        var c = hit.card;
        // Only a ghost that failed. The card goes back to the field and the message leaves the
        // outbox.
        if (c.line == null && c.sent != null && c.sent.failed) {
            float s = hit.scale;
            if (Settings.fullMotion())
                BACK.add(new Back(c, (hit.x - GUTTER) / s, hit.y / s, hit.w / s, hit.h / s, Clock.now()));
            Composer.restore(c.sent.text);
            Outbox.forget(c.sent);
            return true;
        }
        // A name hit needs a label, a cursor within the first text row, and x left of the label's
        // end.
        boolean name = !Float.isNaN(hit.labelY)
                && y >= hit.textY && y < hit.textY + Type.line() * hit.scale && x < hit.labelEnd;
        if (!name && c.meta.kind() != Meta.Kind.WHISPER_IN) return false;
        // Whispers go to the counterpart; otherwise to the name taken from the label's component.
        String to = c.meta.kind().whisper() ? c.meta.counterpart()
                : c.meta.name() != null ? Meta.profileName(c.meta.name()) : null;
        if (to == null || to.isEmpty()) return false;
        // Off the name, a clickable span takes the click instead.
        if (!name && styleAt(x, y) != null && styleAt(x, y).getClickEvent() != null) return false;
        // The display name is passed only for incoming whispers and plain chat.
        Chats.whisperTo(to, c.meta.kind() == Meta.Kind.WHISPER_IN || c.meta.kind() == Meta.Kind.CHAT ? c.meta.name() : null);
        return true;
    }

    @Nullable
    private static Hit hitAt(double x, double y) {
        // Newest first, matching draw order, so the topmost card wins; cards fading out of the tab
        // are skipped.
        for (int i = HITS.size() - 1; i >= 0; i--)
            if (HITS.get(i).live && HITS.get(i).contains(x, y)) return HITS.get(i);
        return null;
    }
}
