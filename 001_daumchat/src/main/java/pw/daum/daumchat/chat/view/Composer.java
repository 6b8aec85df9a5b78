package pw.daum.daumchat.chat.view;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumchat.backend.Game;
import pw.daum.daumchat.backend.Imblocker;
import pw.daum.daumchat.backend.Texts;
import pw.daum.daumchat.chat.Chats;
import pw.daum.daumchat.chat.Conversation;
import pw.daum.daumchat.chat.Meta;
import pw.daum.daumchat.chat.Outbox;
import pw.daum.daumchat.mixin.EditBoxAccessor;
import pw.daum.daumui.api.Canvas;
import pw.daum.daumui.api.Clock;
import pw.daum.daumui.api.Face;
import pw.daum.daumui.api.Icon;
import pw.daum.daumui.api.Motion;
import pw.daum.daumui.api.Palette;
import pw.daum.daumui.api.Settings;
import pw.daum.daumui.api.Slab;
import pw.daum.daumui.api.Text;
import pw.daum.daumui.api.Type;

/**
 * Draws the chat input field, its conversation tabs and the send key around
 * the live edit box; the box itself is never drawn.
 */
public final class Composer {
    /**
     * Field background; its depth() sets how far the field rests above the screen bottom, both in
     * top() and in draw().
     */
    static final Slab FIELD = new Slab(0xFFFCFAF6, 0xFFFCFAF6, 0xFFFBD7AA, 8);
    private static final Slab KEY_READY = new Slab(0xFFFACA79, 0xFFFDC394, 0, 2);

    private static final Icon SEND = new Icon("daumchat", "textures/gui/send.png", 48);

    private static final float KEY = 12;
    private static final float KEY_R = 3.5f;
    private static final float KEY_INSET = 2;
    private static final float GAP = 4;

    static final float PAD_X = 5;
    static final float PAD_Y = 3;

    /**
     * More wrapped lines than this scroll inside the field instead of growing it.
     */
    private static final int MOST_LINES = 5;

    private static final float TAB_H = 12;
    private static final float PEEK = 8;
    /**
     * A selected or hovered tab rises one unit above the resting PEEK.
     */
    private static final float PEEK_UP = PEEK + 1;
    private static final float TAB_PAD = 4.5f;
    private static final float TAB_R = 4;
    private static final float TAB_GAP = 2;
    private static final float TAB_INSET = 5;

    private static final float BOTTOM = 4;

    /**
     * The text as displayed, which includes any IME composition spliced in at the cursor; typed
     * holds the box's own text without it.
     */
    private static String value = "";
    private static String typed = "";
    private static int cursor;
    private static int highlight;
    private static @Nullable String suggestion;
    private static int pointerX = -1;
    private static int pointerY = -1;

    private static @Nullable EditBox input;
    /**
     * Time of the last change to text, cursor or highlight; blink() keeps the caret solid for a
     * while after it.
     */
    private static double changedAt;
    /**
     * Set well before any send, so the placeholder's return delay in draw is already over.
     */
    private static double sentAt = -10;

    /**
     * Negative until the first draw; top() falls back to an estimate while it is.
     */
    private static float top = -1;
    /**
     * Starts at 11, the same value draw computes as x + PAD_X = 6 + 5.
     */
    private static float textLeft = 4 + PAD_X + 2;
    private static float textRoom = 200;
    /**
     * The field rectangle from the last draw as x, y, width, height; click, fieldTop, fieldRight,
     * popoverBottom and sent read it.
     */
    private static final float[] field = new float[4];

    private static @Nullable String composition;
    private static int compositionCaret;
    /**
     * composedFrom, composedAt and composedWith are the key of the cached composed string; render
     * rebuilds it only when one of them differs.
     */
    private static String composedFrom = "";
    private static int composedAt;
    private static @Nullable String composedWith;
    private static String composed = "";
    /**
     * Range of the composition inside value, or -1 for both when nothing is being composed.
     */
    private static int composeFrom = -1;
    private static int composeTo = -1;

    /**
     * The [start, end] line ranges shown in the last live draw; click maps a row to a range and
     * sent copies the text from them.
     */
    private static List<int[]> visible = List.of();
    private static float linesTop;
    private static float lineHeight = 9;
    private static float caretX;
    private static float caretY;
    private static final float[] key = new float[4];
    /** The first line shown: the scroll tracks the caret one whole line. */
    private static int first;
    private static final Motion FIRST = new Motion();
    private static final Motion CARET = new Motion();
    /**
     * The line the caret sat on last frame; moving to another line makes the caret jump rather
     * than glide.
     */
    private static int caretRow = -1;

    private static final Motion SELECTED = new Motion();
    /**
     * These keep the last non-empty selection so the highlight can fade out over the old range
     * after it collapses.
     */
    private static int selectedFrom;
    private static int selectedTo;
    /** The text the selection was cut from: a selection belongs to one draft. */
    private static String selectedIn = "";

    private static final Motion EMPTY = new Motion();
    private static final Motion WHISPER = new Motion();
    private static final Motion KEY_OVER = new Motion();
    /** When text was last put back into the field. */
    private static double restoredAt = -10;

    /** What a click on the composer did. */
    public enum Click { NONE, TAKEN, SEND }

    /**
     * A tab's hit area; a null conversation stands for public chat.
     */
    private record Chip(@Nullable Conversation conversation, float x, float y, float w, float h) {
        boolean contains(double px, double py) {
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Cleared and refilled on every draw, so click only sees the tabs from the last frame.
     */
    private static final List<Chip> CHIPS = new ArrayList<>();
    /** The panel's presence. */
    private static final Motion SHOWN = new Motion();
    /** The slab depth drawn under the field. */
    private static final Motion LAYERS = new Motion();
    /** The send key's press. */
    private static final Motion PRESS = new Motion();
    /** Whether there is text to send. */
    private static final Motion READY = new Motion();
    /**
     * 1 while the text starts with "/": the tab row is hidden and tabs take no hover or click.
     */
    private static final Motion COMMAND = new Motion();
    /**
     * Field height, eased toward 2 * PAD_Y plus one line height per shown line.
     */
    private static final Motion HEIGHT = new Motion();
    private static final Motion ROW_SHOWN = new Motion();
    /**
     * Identity-keyed by Conversation object, or PUBLIC for public chat, so each tab keeps its
     * motions between frames.
     */
    private static final Map<Object, Tab> TABS = new IdentityHashMap<>();

    /** The tab key for public chat. */
    private static final Object PUBLIC = new Object();

    /** While set, motions jump instead of easing. */
    private static boolean settle = true;
    /** The top edge of the tab row, or -1 before the first draw. */
    private static float over = -1;

    static {
        // Everything starts hidden and at rest; EMPTY starts at 1 because the field starts empty.
        SHOWN.jump(0);
        LAYERS.jump(0);
        PRESS.jump(0);
        READY.jump(0);
        KEY_OVER.jump(0);
        SELECTED.jump(0);
        EMPTY.jump(1);
        WHISPER.jump(0);
        FIRST.jump(0);
    }

    /**
     * Before any draw this estimates a one-line field with no tab row: the 6 equals 2 * PAD_Y, so
     * the result is the screen height minus BOTTOM, the slab depth and the field's height.
     */
    static float top(int guiHeight) {
        return top >= 0 ? top : guiHeight - BOTTOM - FIELD.depth() - 6 - Type.line();
    }

    /**
     * Focusing drops any stale composition and sets settle when the panel was nearly gone, so the
     * first frame snaps into place; with full motion the depth slab trails the panel in, and on
     * closing it leaves ahead of it.
     */
    static void focused(boolean on) {
        boolean full = Settings.fullMotion();
        if (on) {
            composition = null;
            settle = SHOWN.value() < 0.05f;
            if (!full) {
                SHOWN.jump(1);
                LAYERS.jump(1);
                return;
            }
            SHOWN.go(1, 0.2);
            LAYERS.go(1, 0.45, LAYERS.value() < 0.05f ? 0.10 : 0);
        } else {
            if (!full) {
                SHOWN.jump(0);
                LAYERS.jump(0);
                return;
            }
            LAYERS.go(0, 0.12);
            SHOWN.go(0, 0.16, 0.06);
        }
    }

    /** Eases to the target, or jumps while settling or without full motion. */
    private static void move(Motion m, float target, double seconds) {
        if (settle || !Settings.fullMotion()) m.jump(target);
        else m.go(target, seconds);
    }

    public static void render(Canvas g, EditBox box, int mouseX, int mouseY) {
        // The box is remembered so compose can refuse a different box and texts and click can
        // reach it.
        input = box;
        String v = box.getValue();
        int c = box.getCursorPosition();
        int hl = ((EditBoxAccessor) box).daumchat$highlight();
        typed = v;
        if (composition != null) {
            // Example: text "hello", cursor 2 and composition "ab" give "heabllo" with composeFrom
            // 2 and composeTo 4; the caret moves by the composition caret, capped at the
            // composition length.
            if (!v.equals(composedFrom) || c != composedAt || !composition.equals(composedWith)) {
                composed = v.substring(0, c) + composition + v.substring(c);
                composedFrom = v;
                composedAt = c;
                composedWith = composition;
            }
            composeFrom = c;
            composeTo = c + composition.length();
            c += Math.min(compositionCaret, composition.length());
            // Setting highlight equal to the caret shows no selection while composing.
            hl = c;
            v = composed;
        } else {
            composeFrom = -1;
            composeTo = -1;
        }
        // Any change restarts the caret's solid phase.
        if (!v.equals(value) || c != cursor || hl != highlight) changedAt = Clock.now();
        value = v;
        cursor = c;
        highlight = hl;
        // The box's suggestion is hidden while composing.
        suggestion = composition == null ? ((EditBoxAccessor) box).daumchat$suggestion() : null;
        pointerX = mouseX;
        pointerY = mouseY;

        float shown = ChatView.clamp(SHOWN.value());
        // Under full motion the field sits up to 4 units lower as it fades in.
        draw(g, shown, Settings.fullMotion() ? (1 - shown) * 4 : 0, ChatView.clamp(LAYERS.value()), true);
    }

    /** The live box is drawn nowhere: it lands under the rendered field text. */
    public static void placeHidden(EditBox box) {
        EditBoxAccessor a = (EditBoxAccessor) box;
        // The box gets the same width the drawn text has, so its wrapping room matches.
        box.setWidth(Math.round(textRoom));
        box.setCursorPosition(box.getCursorPosition());
        String v = box.getValue();
        int c = box.getCursorPosition();
        int from = Math.min(a.daumchat$displayPos(), c);
        // The box is shifted left by the width of its text from its display start to the cursor,
        // so its own caret lands on the drawn caret.
        int x = Math.round(caretX) - a.daumchat$font().width(v.substring(from, c));
        int y = Math.round(caretY);
        // Nothing is moved, and Imblocker is not told, when the position is unchanged.
        if (x == box.getX() && y == box.getY()) return;
        box.setX(x);
        box.setY(y);
        Imblocker.boxMoved();
    }

    /** Keeps the field painted while it fades out. */
    static void renderClosing(Canvas g) {
        float shown = ChatView.clamp(SHOWN.value());
        if (shown <= 0.004f) return;
        // With no pointer, nothing shows hover while closing.
        pointerY = -1;
        pointerX = -1;
        draw(g, shown, Settings.fullMotion() ? (1 - shown) * 4 : 0, ChatView.clamp(LAYERS.value()), false);
    }

    /**
     * When live is false, motions that follow the text are not retargeted and the caret, visible
     * lines and selection are left as they were.
     */
    private static void draw(Canvas g, float alpha, float drop, float len, boolean live) {
        if (alpha <= 0.004f && !live) return;
        int gw = g.width();
        int gh = g.height();
        float x = 6;
        // The chat width, kept inside the screen.
        float fieldW = Math.min(Game.chatWidth(), gw - 2 * x);

        Conversation target = Chats.target();
        List<Conversation> conversations = Chats.conversations();
        boolean full = Settings.fullMotion();
        boolean settling = settle;
        if (live) {
            move(COMMAND, value.startsWith("/") ? 1 : 0, 0.15);
            move(ROW_SHOWN, conversations.isEmpty() ? 0 : 1, 0.25);
        }

        float textX = x + PAD_X;
        // The key's room is reserved at the right. Example: x 6 and fieldW 320 give textX 11 and
        // textW 6 + 320 - 2 - 12 - 3 - 11 = 298; it never drops below 8.
        float textW = Math.max(8, x + fieldW - KEY_INSET - KEY - 3 - textX);
        textLeft = textX;
        textRoom = textW;

        // Each entry is a [start, end] character range into value.
        List<int[]> lines = Type.field(value, Face.BODY, textW);
        int caretLine = lines.size() - 1;
        // The caret belongs to the first line whose end is at or past it, so a cursor on a wrap
        // boundary stays on the earlier line; past every end it goes to the last line.
        for (int i = 0; i < lines.size(); i++) {
            if (cursor <= lines.get(i)[1]) {
                caretLine = i;
                break;
            }
        }
        int shown = Math.min(MOST_LINES, lines.size());
        float line = Type.line();
        if (live) {
            if (caretLine < first) first = caretLine;
            if (caretLine > first + shown - 1) first = caretLine - shown + 1;
            first = Math.max(0, Math.min(first, lines.size() - shown));
            move(FIRST, first, 0.15);
            move(HEIGHT, 2 * PAD_Y + shown * line, 0.15);
            if (value.isEmpty()) EMPTY.go(1, full ? 0.18 : 0.001);
            else EMPTY.jump(0);
            WHISPER.go(target == null ? 0 : 1, full ? 0.2 : 0.001);
            // Settling lasts only one live frame; later changes ease.
            settle = false;
        }
        // Clamped again so a closing draw stays in range if the line count changed.
        first = Math.max(0, Math.min(first, lines.size() - shown));
        float scroll = FIRST.value();

        float h = HEIGHT.value();
        // The field's bottom edge rests BOTTOM plus the slab depth above the screen bottom; the
        // eased height grows it upward.
        float base = gh - BOTTOM - FIELD.depth();
        float bottom = base + drop;
        float y = bottom - h;
        field[0] = x;
        field[1] = y;
        field[2] = fieldW;
        field[3] = h;
        if (live) {
            // The window is copied so later reads do not depend on the lines list.
            visible = List.copyOf(lines.subList(first, first + shown));
            linesTop = y + PAD_Y;
            lineHeight = line;
        }

        CHIPS.clear();
        float shownRow = ROW_SHOWN.value();
        // The row comes out only as far as it is shown and command mode is off.
        float out = shownRow * (1 - COMMAND.value());
        // top is taken at the resting position, without the closing drop.
        top = base - h - PEEK_UP * shownRow;
        // Unlike top, over includes the drop, so it follows the tab row as drawn.
        over = y - PEEK_UP * out;
        if (!conversations.isEmpty() || out > 0.001f)
            tabs(g, conversations, target, x, y, out, alpha * Math.min(1, out * 1.5f), live, settling);

        FIELD.draw(g, x, y, fieldW, h, 6, len, alpha);
        g.flush();
        // Clipping to the field, inset one unit top and bottom, hides lines that are partly
        // scrolled out.
        g.clip((int) Math.floor(x), (int) Math.floor(y + 1), (int) Math.ceil(x + fieldW), (int) Math.ceil(y + h - 1));

        float empty = ChatView.clamp(EMPTY.value());
        if (empty > 0.004f) {
            // After a send the placeholder waits 0.15 s, then fades in over 0.2 s.
            float back = ChatView.clamp((float) (Clock.now() - sentAt - 0.15) / 0.2f);
            float whisper = ChatView.clamp(WHISPER.value());
            float a = alpha * 0.7f * back * empty;
            // The two hints cross at WHISPER 0.5, each fading by its own curve.
            if (whisper < 0.5f)
                g.text(hint(false), textX + 1.5f, y + PAD_Y, Palette.fade(0xFF78716C, a * ChatView.gone(whisper)));
            if (whisper > 0.5f)
                g.text(hint(true), textX + 1.5f, y + PAD_Y, Palette.fade(0xFF78716C, a * ChatView.come(whisper)));
        }

        float cx = textX;
        if (caretLine < lines.size()) {
            int[] r = lines.get(caretLine);
            // The caret's x is the width from the line start to the cursor, capped at the line
            // end.
            cx = textX + Type.width(value, r[0], Math.min(cursor, r[1]), Face.BODY);
        }
        if (live) {
            if (settling || !full || caretLine != caretRow) CARET.jump(cx);
            else CARET.go(cx, 0.08);
            caretRow = caretLine;
            caretX = cx;
            // caretY uses the whole-line first rather than the eased scroll, so placeHidden gets
            // the resting row.
            caretY = y + PAD_Y + (caretLine - first) * line;
        }
        float caretAt = CARET.value();
        // After restore the text stays hidden for 0.21 s, then appears over 0.09 s.
        float words = alpha * ChatView.clamp((float) ((Clock.now() - restoredAt - 0.21) / 0.09));
        int lo = Math.min(cursor, highlight);
        int hi = Math.max(cursor, highlight);
        if (live) {
            // Only a non-empty selection is recorded, so the fade-out still has a range.
            if (lo != hi) {
                selectedFrom = lo;
                selectedTo = hi;
                selectedIn = value;
            }
            SELECTED.go(lo != hi ? 1 : 0, full ? 0.1 : 0.001);
        }
        float selected = ChatView.clamp(SELECTED.value());
        // The old highlight is drawn only over the draft it came from, and only if it still fits
        // inside it.
        boolean selection = selected > 0.004f && selectedIn.equals(value) && selectedTo <= value.length();
        List<Text> texts = texts(lines);
        int from = Math.max(0, (int) Math.floor(scroll));
        int to = Math.min(lines.size(), (int) Math.ceil(scroll + shown));
        for (int i = from; i < to; i++) {
            int[] r = lines.get(i);
            float ly = y + PAD_Y + (i - scroll) * line;
            if (selection && selectedTo > r[0] && selectedFrom < r[1]) {
                float sx = textX + Type.width(value, r[0], Math.max(selectedFrom, r[0]), Face.BODY);
                float ex = textX + Type.width(value, r[0], Math.min(selectedTo, r[1]), Face.BODY);
                // The selection edge at the cursor follows the eased caret, so both move together.
                if (i == caretLine && cursor == selectedFrom && lo != hi) sx = caretAt;
                if (i == caretLine && cursor == selectedTo && lo != hi) ex = caretAt;
                if (ex > sx) {
                    g.round(sx, ly, ex - sx, line, 1.5f, Palette.fade(0xFFFAE3BB, alpha * selected));
                    g.flush();
                }
            }
            g.text(texts.get(i), textX, ly, Palette.fade(0xFF44403C, words));
            // The composition gets an underline on each line it covers.
            if (composeTo > r[0] && composeFrom < r[1]) {
                float ux = textX + Type.width(value, r[0], Math.max(composeFrom, r[0]), Face.BODY);
                float ex = textX + Type.width(value, r[0], Math.min(composeTo, r[1]), Face.BODY);
                g.round(ux, ly + line - 1.5f, ex - ux, Math.max(0.8f, g.pixel()), 0.4f,
                    Palette.fade(0xFF44403C, words * 0.7f));
                g.flush();
            }
        }
        float caretTop = y + PAD_Y + (caretLine - scroll) * line;
        // A suggestion shows only with the cursor at the end, placed right after the caret line's
        // text.
        if (suggestion != null && !suggestion.isEmpty() && cursor == value.length() && caretLine < lines.size()) {
            int[] r = lines.get(caretLine);
            float sx = textX + Type.width(value, r[0], r[1], Face.BODY);
            g.text(Type.plain(suggestion, Face.BODY), sx, caretTop, Palette.fade(0xFF78716C, alpha * 0.6f));
        }
        g.flush();
        // The caret is at least 0.8 units or one screen pixel wide.
        g.round(caretAt - 0.4f, caretTop, Math.max(0.8f, g.pixel()), line - 1, 0.4f,
            Palette.fade(0xFFF59E0B, words * blink()));
        g.flush();
        g.unclip();

        // The key sits in the bottom-right corner and includes the drop.
        sendKey(g, x + fieldW - KEY_INSET - KEY, bottom - KEY_INSET - KEY, alpha, len, live);
    }

    /**
     * Solid for 0.6 s after a change, then a cosine with a 1.1 s period: 1 at t = 0, 0 at t =
     * 0.55.
     */
    private static float blink() {
        double t = Clock.now() - changedAt - 0.6;
        if (t < 0) return 1;
        return (float) (0.5 + 0.5 * Math.cos(t * 2 * Math.PI / 1.1));
    }

    private static void sendKey(Canvas g, float x, float y, float alpha, float len, boolean live) {
        key[0] = x;
        key[1] = y;
        key[2] = KEY;
        key[3] = KEY;
        boolean full = Settings.fullMotion();
        // Readiness comes from the box's own text, so a composition alone does not enable sending.
        boolean ready = !typed.isBlank();
        boolean over = live && ready
            && pointerX >= x && pointerX < x + KEY && pointerY >= y && pointerY < y + KEY;
        if (live) READY.go(ready ? 1 : 0, full ? 0.18 : 0.001);
        KEY_OVER.go(over ? 1 : 0, full ? 0.12 : 0.001);
        float r = ChatView.clamp(READY.value());
        // Hovering shows half a press; a real press goes to the full depth.
        float press = Math.max(ChatView.clamp(PRESS.value()), 0.5f * ChatView.clamp(KEY_OVER.value()));
        // An empty key never sinks, since the sink scales with READY.
        float sink = KEY_READY.depth() * press * r;

        Slab.draw(g, x, y + sink, KEY, KEY, KEY_R, KEY_R,
            Palette.mix(0xFFFCEEDD, KEY_READY.fillFrom, r),
            Palette.mix(0xFFFCEEDD, KEY_READY.fillTo, r),
            0, KEY_READY.layers, len * r * (1 - press), alpha);
        g.flush();
        float icon = 8;
        g.icon(SEND, x + (KEY - icon) / 2, y + sink + (KEY - icon) / 2, icon,
            Palette.fade(Palette.mix(0xFF78716C, 0xFF44403C, r), alpha));
    }

    /**
     * One tab's eased state: position, rise, selection, hover, entry and unread dot; w is the
     * label width plus padding.
     */
    private static final class Tab {
        final Motion x = new Motion();
        final Motion peek = new Motion();
        final Motion on = new Motion();
        final Motion hover = new Motion();
        final Motion in = new Motion();
        final Motion dot = new Motion();
        float w;
        boolean shown;
    }

    private static void tabs(Canvas g, List<Conversation> conversations, @Nullable Conversation target,
                             float x0, float fieldTop, float out, float alpha, boolean live, boolean settling) {
        boolean full = Settings.fullMotion();
        // New tabs slide in only while the row is already out under full motion; otherwise they
        // appear at rest.
        boolean enter = full && !settling && ROW_SHOWN.value() > 0.5f;
        for (Tab t : TABS.values()) t.shown = false;

        float tx = x0 + TAB_INSET;
        Tab current = null;
        Conversation currentConversation = null;
        // Index -1 is the public tab, so it always comes first.
        for (int i = -1; i < conversations.size(); i++) {
            Conversation c = i < 0 ? null : conversations.get(i);
            Tab t = TABS.computeIfAbsent(c == null ? PUBLIC : c, k -> new Tab());
            t.shown = true;
            Component name = c == null ? Component.translatable("daumchat.public") : c.name;
            t.w = Type.plain(name.getString(), Face.LABEL).width() + 2 * TAB_PAD;
            boolean on = c == target;
            // The selected tab never shows an unread dot.
            boolean unread = !on && (c != null ? c.unread > 0 : Chats.publicUnread() > 0);
            // A tab seen for the first time is placed at once rather than eased from the origin.
            if (!t.x.placed()) {
                t.x.jump(tx);
                t.in.jump(enter ? 0 : 1);
                t.peek.jump(enter ? 0 : on ? PEEK_UP : PEEK);
                t.dot.jump(unread ? 1 : 0);
            }
            // Hover tests the drawn position, which may still be gliding.
            float drawnX = t.x.value();
            // Hover spans from the tab's current top down to the field top, using the position as
            // drawn.
            boolean hover = live && !on && COMMAND.target() < 0.5f
                && pointerX >= drawnX && pointerX < drawnX + t.w
                && pointerY >= fieldTop - t.peek.value() * out && pointerY < fieldTop;
            if (!full) t.x.jump(tx);
            else t.x.go(tx, 0.25);
            t.in.go(1, full ? 0.25 : 0.001);
            t.peek.go(!on && !hover ? PEEK : PEEK_UP, full ? 0.15 : 0.001);
            t.on.go(on ? 1 : 0, full ? 0.20 : 0.001);
            t.hover.go(hover ? 1 : 0, full ? 0.12 : 0.001);
            t.dot.go(unread ? 1 : 0, full ? 0.2 : 0.001);
            // The selected tab is drawn after all others so it lies on top.
            if (on) {
                current = t;
                currentConversation = c;
            } else tab(g, t, c, name, fieldTop, out, alpha);
            tx += t.w + TAB_GAP;
        }
        if (current != null) {
            Component name = currentConversation == null
                ? Component.translatable("daumchat.public") : currentConversation.name;
            tab(g, current, currentConversation, name, fieldTop, out, alpha);
        }
        // Tabs whose conversation is gone are dropped only when there are more tabs than the
        // public one plus the conversations.
        if (TABS.size() > conversations.size() + 1) TABS.values().removeIf(t -> !t.shown);
    }

    /** Draws one tab and records its click area. */
    private static void tab(Canvas g, Tab t, @Nullable Conversation c, Component name,
                            float fieldTop, float out, float alpha) {
        float on = ChatView.clamp(t.on.value());
        float hover = ChatView.clamp(t.hover.value());
        float x = t.x.value();
        // The tab peeks above the field by its rise, scaled by how far the row is out.
        float y = fieldTop - t.peek.value() * out;
        float w = t.w;
        alpha *= ChatView.clamp(t.in.value());

        // The fill moves toward the field colour on hover, then toward the key colours when
        // selected.
        int from = Palette.mix(Palette.mix(0xFFFCEEDD, 0xFFFCFAF6, hover), 0xFFFACA79, on);
        int to = Palette.mix(Palette.mix(0xFFFCEEDD, 0xFFFCFAF6, hover), 0xFFFDC394, on);
        // The outline fades out as the tab becomes selected.
        Slab.draw(g, x, y, w, TAB_H, TAB_R, TAB_R, from, to, Palette.fade(0xFFFBD7AA, 1 - on), 0, 1, alpha);
        g.flush();
        Text label = Text.of(Type.restyle(name, Palette.mix(from, to, 0.5f), Face.LABEL));
        g.text(label, x + TAB_PAD, y + (TAB_H - 9) / 2, Palette.fade(
            Palette.mix(0xFF78716C, 0xFF44403C, Math.max(on, hover)), alpha));
        float dot = ChatView.clamp(t.dot.value());
        if (dot > 0.004f) {
            // The dot grows from 40% to its full 3.5 units as it appears.
            float d = 3.5f * (0.4f + 0.6f * dot);
            g.round(x + w - 1.75f - d / 2, y + 1.25f - d / 2, d, d, d / 2,
                Palette.fade(0xFFF59E0B, alpha * dot));
        }
        g.flush();
        // The hit area runs down to the field top, which covers the part of the tab that shows.
        CHIPS.add(new Chip(c, x, y, w, fieldTop - y));
    }

    private static @Nullable String hintText;
    private static @Nullable String hintWhisperText;
    private static Text hintPublic;
    private static Text hintWhisper;

    private static Text hint(boolean whisper) {
        String text = I18n.get(whisper ? "daumchat.placeholder.whisper" : "daumchat.placeholder");
        // The cache is keyed by the translated string, so a language change rebuilds it.
        if (!text.equals(whisper ? hintWhisperText : hintText)) {
            Text made = Type.plain(text, Face.BODY);
            if (whisper) {
                hintWhisperText = text;
                hintWhisper = made;
            } else {
                hintText = text;
                hintPublic = made;
            }
        }
        return whisper ? hintWhisper : hintPublic;
    }

    private static @Nullable String textsValue;
    private static boolean textsVector;
    private static List<int[]> textsRanges = List.of();
    private static List<Text> texts = List.of();

    /** The field's lines as styled texts, cached until the text or the wrap changes. */
    private static List<Text> texts(List<int[]> lines) {
        boolean vector = Type.vector();
        if (!value.equals(textsValue) || vector != textsVector || !same(lines, textsRanges)) {
            // The raw text is styled first and the composition is inserted afterwards at its
            // offset.
            Component field = Texts.field(typed, input);
            Component all = Type.restyle(composeFrom < 0 ? field
                : Texts.insert(field, composeFrom, composedWith), 0xFFFCFAF6, Face.BODY);
            List<Text> made = new ArrayList<>(lines.size());
            // Each line is sliced out of the one styled component by its range.
            for (int[] r : lines) made.add(Text.of(Texts.slice(all, r[0], r[1])));
            textsValue = value;
            textsVector = vector;
            textsRanges = lines;
            texts = made;
        }
        return texts;
    }

    /**
     * Ranges are compared by value because a new layout returns new arrays.
     */
    private static boolean same(List<int[]> a, List<int[]> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++)
            if (a.get(i)[0] != b.get(i)[0] || a.get(i)[1] != b.get(i)[1]) return false;
        return true;
    }

    /** Sets the IME composition for the current field: returns whether it was taken. */
    public static boolean compose(EditBox box, @Nullable String text, int caret) {
        if (box != input) return false;
        // An empty string clears the composition just like null.
        composition = text == null || text.isEmpty() ? null : text;
        compositionCaret = caret;
        return true;
    }

    /** The display column of {@code index}: what the real box would answer. */
    public static int screenX(EditBox box, int index) {
        String v = box.getValue();
        // The index is clamped into the text. Example: -3 becomes 0 and gives textLeft, rounded.
        return Math.round(textLeft + Type.width(v, 0, Math.min(Math.max(0, index), v.length()), Face.BODY));
    }

    /** The width left for text in the field. */
    public static int textWidth() {
        return Math.round(textRoom);
    }

    public static float[] caret() {
        // A new array is returned on each call.
        return new float[]{caretX, caretY};
    }

    /** Where the first line's glyphs start. */
    public static float textLeft() {
        return textLeft;
    }

    public static float fieldTop() {
        return field[1];
    }

    public static float fieldRight() {
        return field[0] + field[2];
    }

    /** The line above which a popover must end. */
    public static float popoverBottom() {
        // Before any draw over is -1 and the field top alone is used; either way GAP is kept
        // clear.
        return Math.min(field[1], over < 0 ? field[1] : over) - GAP;
    }

    public static Click click(double x, double y) {
        // Tabs take no clicks in command mode.
        if (COMMAND.target() < 0.5f) for (Chip chip : CHIPS) if (chip.contains(x, y)) {
            Chats.target(chip.conversation);
            return Click.TAKEN;
        }
        if (x >= key[0] && x < key[0] + key[2] && y >= key[1] && y < key[1] + key[3])
            return typed.isBlank() ? Click.TAKEN : Click.SEND;
        if (x >= field[0] && x < field[0] + field[2] && y >= field[1] && y < field[1] + field[3]) {
            // While composing, or before any draw, a click inside the field is taken but the
            // cursor does not move.
            if (input != null && !visible.isEmpty() && composeFrom < 0) {
                // The row comes from y and is clamped, so clicks in the padding pick the first or
                // last shown line.
                int row = Math.max(0, Math.min(visible.size() - 1, (int) Math.floor((y - linesTop) / lineHeight)));
                int[] r = visible.get(row);
                int best = r[0];
                double off = Double.MAX_VALUE;
                // Stepping by code points keeps the cursor out of surrogate pairs; the end of the
                // range is tested too.
                for (int i = r[0]; i <= r[1]; i += i < value.length()
                        ? Character.charCount(value.codePointAt(i)) : 1) {
                    // The cursor goes to the boundary nearest the click.
                    double d = Math.abs(textLeft + Type.width(value, r[0], i, Face.BODY) - x);
                    if (d < off) {
                        off = d;
                        best = i;
                    }
                }
                Game.moveCursor(input, best, Game.shiftDown());
            }
            return Click.TAKEN;
        }
        return Click.NONE;
    }

    public static void press() {
        if (!Settings.fullMotion()) return;
        // PRESS eases toward 1 over 0.06 s, then a return to 0 is issued whose third argument
        // matches that 0.06 s.
        PRESS.go(1, 0.06);
        PRESS.go(0, 0.16, 0.06);
    }

    /** The send hand-off: flight state fixed at the release, the buffer cleared. */
    public static void sent(Outbox.Sent sent) {
        sent.from = field.clone();
        List<Text> lines = new ArrayList<>(visible.size());
        float widest = 0;
        for (int[] r : visible) {
            // Ranges are capped at the text length, and trailing spaces are stripped so the width
            // measures only the words.
            String part = value.substring(Math.min(r[0], value.length()), Math.min(r[1], value.length()))
                .stripTrailing();
            lines.add(Type.plain(part, Face.BODY));
            widest = Math.max(widest, Type.width(part, 0, part.length(), Face.BODY));
        }
        sent.lines = lines;
        sent.linesWidth = widest;
        sent.words = Card.words(lines);
        sentAt = sent.at;
        press();
        // The local state is cleared at once, so the next frame draws an empty field even before
        // the box reports it.
        value = "";
        typed = "";
        highlight = 0;
        cursor = 0;
        first = 0;
        FIRST.jump(0);
        CARET.jump(textLeft);
        caretRow = 0;
    }

    /** Puts text back into the field with the cursor at its end. */
    static void restore(String text) {
        if (input != null) {
            input.setValue(text);
            Game.moveCursor(input, input.getValue().length(), false);
        }
        // Only under full motion does the restored text fade in; otherwise restoredAt keeps its
        // old time.
        if (Settings.fullMotion()) restoredAt = Clock.now();
    }

    /** The player the text is whispered to, or null for public chat and commands. */
    public static @Nullable String whisperTarget(String text) {
        Conversation c = Chats.target();
        // Text starting with "/" counts as a command and is never whispered.
        return c != null && !text.startsWith("/") ? c.player : null;
    }

    public static Meta.Kind kindFor(String text) {
        // A whisper target makes the message an outgoing whisper; anything else is the player's
        // own message.
        return whisperTarget(text) != null ? Meta.Kind.WHISPER_OUT : Meta.Kind.OWN;
    }
}
