// Plain stand-in for the game class net.minecraft.client.gui.components.EditBox: a one-line text field with a cursor, a selection and a scrolled view.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

public class EditBox {
    public interface TextFormatter {
        @Nullable
        FormattedCharSequence format(String text, int firstCharacterIndex);
    }

    private final Font font;
    private final List<EditBox.TextFormatter> formatters = new ArrayList<>();
    private int x;
    private int y;
    private int width;
    private int height;
    private String value = "";
    /**
     * This is fixed at 256 with no setter here. The game's EditBox starts at 32 and changes it
     * through setMaxLength.
     */
    private final int maxLength = 256;
    private int cursorPos;
    private int highlightPos;
    private int displayPos;
    private int imeCursor;
    @Nullable
    private String suggestion;
    @Nullable
    private String preedit;
    private int preeditCaret;
    @Nullable
    private Consumer<String> responder;
    private long changedAt;

    public EditBox(Font font, int x, int y, int width, int height) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        // No filter is applied here. The game's EditBox leaves the value unchanged when its filter
        // rejects the new text.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorTo(value.length(), false);
        changed();
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void addFormatter(EditBox.TextFormatter formatter) {
        formatters.add(formatter);
    }

    public void setSuggestion(@Nullable String suggestion) {
        this.suggestion = suggestion;
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void setCursorPosition(int pos) {
        int clamped = Math.max(0, Math.min(value.length(), pos));
        if (clamped != cursorPos) changedAt = Util.getMillis();
        cursorPos = clamped;
        scrollTo(cursorPos);
    }

    public void moveCursorTo(int pos, boolean extendSelection) {
        setCursorPosition(pos);
        if (!extendSelection) highlightPos = cursorPos;
    }

    public int getHighlightPos() {
        return highlightPos;
    }

    public void insertText(String text) {
        int from = Math.min(cursorPos, highlightPos);
        int to = Math.max(cursorPos, highlightPos);
        StringBuilder clean = new StringBuilder();
        text.codePoints().filter(EditBox::allowed).forEach(clean::appendCodePoint);
        int room = maxLength - value.length() + (to - from);
        if (clean.length() > room) {
            int cut = room;
            if (cut > 0 && Character.isHighSurrogate(clean.charAt(cut - 1))) cut--;
            clean.setLength(Math.max(0, cut));
        }
        value = value.substring(0, from) + clean + value.substring(to);
        moveCursorTo(from + clean.length(), false);
        changed();
    }

    private static boolean allowed(int codePoint) {
        return codePoint >= 32 && codePoint != 127 && codePoint != '\u00a7';
    }

    public boolean charTyped(int codePoint) {
        if (!allowed(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    public boolean keyPressed(KeyEvent event) {
        boolean shift = event.hasShiftDown();
        boolean ctrl = event.hasControlDown();
        // Only deleting back and moving the cursor are handled here. The game's EditBox also
        // handles forward delete, select all, copy, cut and paste.
        switch (event.key()) {
            case 42 -> {
                if (cursorPos == highlightPos) {
                    highlightPos = ctrl ? word(-1) : step(cursorPos, -1);
                }
                insertText("");
            }
            case 80 -> moveCursorTo(ctrl ? word(-1) : step(cursorPos, -1), shift);
            case 79 -> moveCursorTo(ctrl ? word(1) : step(cursorPos, 1), shift);
            case 74 -> moveCursorTo(0, shift);
            case 77 -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    private int step(int pos, int direction) {
        if (direction < 0) return pos <= 0 ? 0 : value.offsetByCodePoints(pos, -1);
        return pos >= value.length() ? value.length() : value.offsetByCodePoints(pos, 1);
    }

    private int word(int direction) {
        int pos = cursorPos;
        if (direction < 0) {
            while (pos > 0 && value.charAt(pos - 1) == ' ') pos--;
            while (pos > 0 && value.charAt(pos - 1) != ' ') pos--;
        } else {
            while (pos < value.length() && value.charAt(pos) == ' ') pos++;
            while (pos < value.length() && value.charAt(pos) != ' ') pos++;
        }
        return pos;
    }

    public boolean preeditUpdated(@Nullable PreeditEvent event) {
        if (event == null || event.fullText().isEmpty()) {
            preedit = null;
            preeditCaret = 0;
        } else {
            preedit = event.fullText();
            preeditCaret = Math.max(0, Math.min(preedit.length(), event.caretPosition()));
        }
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        String shown = fit(value.substring(displayPos), (int) event.x() - x);
        moveCursorTo(displayPos + shown.length(), Minecraft.hasShiftDown());
        return true;
    }

    public int getScreenX(int index) {
        int to = Math.max(displayPos, Math.min(value.length(), index));
        return x + font.width(value.substring(displayPos, to));
    }

    public int getInnerWidth() {
        // This is the whole width in this stub. The game's EditBox takes 8 pixels off when it
        // draws its border.
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
        scrollTo(cursorPos);
    }

    private void scrollTo(int pos) {
        displayPos = Math.min(displayPos, value.length());
        if (pos < displayPos) displayPos = pos;
        while (displayPos < pos && font.width(value.substring(displayPos, pos)) > getInnerWidth()) {
            displayPos = step(displayPos, 1);
        }
        while (displayPos > 0 && font.width(value.substring(step(displayPos, -1))) <= getInnerWidth()) {
            displayPos = step(displayPos, -1);
        }
    }

    private String fit(String text, int width) {
        int end = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            if (font.width(text.substring(0, next)) > width) break;
            end = next;
        }
        return text.substring(0, end);
    }

    private void changed() {
        changedAt = Util.getMillis();
        if (responder != null) responder.accept(value);
    }

    private FormattedCharSequence format(String text, int first) {
        for (EditBox.TextFormatter formatter : formatters) {
            FormattedCharSequence formatted = formatter.format(text, first);
            if (formatted != null) return formatted;
        }
        return FormattedCharSequence.forward(text, Style.EMPTY);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // No border or background is drawn here, unlike the game's EditBox, which draws a bordered
        // background when it is bordered.
        int color = 0xFFE0E0E0;
        String shown = fit(value.substring(displayPos), getInnerWidth());
        int caret = Math.max(0, Math.min(shown.length(), cursorPos - displayPos));
        int caretX = x + font.width(shown.substring(0, caret));
        int textY = y + (height - 8) / 2;
        if (preedit == null) {
            g.text(font, format(shown, displayPos), x, textY, color, true);
        } else {
            g.text(font, format(shown.substring(0, caret), displayPos), x, textY, color, true);
            int preeditWidth = font.width(preedit);
            g.text(font, preedit, caretX, textY, color, true);
            g.fill(caretX, textY + font.lineHeight, caretX + preeditWidth, textY + font.lineHeight + 1, color);
            g.text(font, format(shown.substring(caret), displayPos + caret), caretX + preeditWidth, textY, color, true);
            caretX += font.width(preedit.substring(0, preeditCaret));
        }
        // The input method hears of the caret when it moves; a box moved by hand must say so itself.
        if (cursorPos != imeCursor) Minecraft.getInstance().getWindow().setTextInputArea(caretX, y, 1, height);
        imeCursor = cursorPos;
        if (suggestion != null && preedit == null && cursorPos == value.length()) {
            g.text(font, suggestion, x + font.width(shown), textY, 0xFF808080, true);
        }
        if (highlightPos != cursorPos) {
            int other = Math.max(0, Math.min(shown.length(), highlightPos - displayPos));
            int otherX = x + font.width(shown.substring(0, other));
            g.fill(Math.min(caretX, otherX), textY - 1, Math.max(caretX, otherX), textY + font.lineHeight, 0x800000FF);
        }
        boolean inView = cursorPos >= displayPos && cursorPos <= displayPos + shown.length();
        if (inView && (Util.getMillis() - changedAt) / 300 % 2 == 0) {
            g.fill(caretX, textY - 1, caretX + 1, textY + font.lineHeight, 0xFFD0D0D0);
        }
    }
}
