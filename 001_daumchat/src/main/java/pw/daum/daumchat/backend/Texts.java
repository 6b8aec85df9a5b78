package pw.daum.daumchat.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.StringSplitter;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

import pw.daum.daumchat.mixin.EditBoxAccessor;
import pw.daum.daumchat.mixin.StringSplitterAccessor;
import pw.daum.daumui.api.Text;

/** Styled text helpers: sequences to components, hit-testing, and edits that keep styles. */
public final class Texts {
    private Texts() {}

    /** A run of text in one style. */
    private record Run(String text, Style style) {}

    /** A glyph sequence as a component: one literal per run of equal style. */
    public static Component component(FormattedCharSequence seq) {
        List<Run> runs = new ArrayList<>();
        StringBuilder b = new StringBuilder();
        Style[] style = {null};
        seq.accept((i, s, cp) -> {
            if (style[0] != null && !s.equals(style[0])) {
                runs.add(new Run(b.toString(), style[0]));
                b.setLength(0);
            }
            style[0] = s;
            b.appendCodePoint(cp);
            return true;
        });
        if (style[0] != null) runs.add(new Run(b.toString(), style[0]));
        return join(runs);
    }

    /** The style under {@code x} pixels into the text, or null past its end. */
    @Nullable
    public static Style styleAt(Text text, float x) {
        if (x < 0) return null;
        StringSplitter.WidthProvider widths = ((StringSplitterAccessor) Minecraft.getInstance().font.getSplitter())
                .daumchat$widths();
        float[] at = {0};
        return text.component().visit((style, s) -> {
            for (int i = 0; i < s.length(); ) {
                int cp = s.codePointAt(i);
                at[0] += widths.getWidth(cp, style);
                if (x < at[0]) return Optional.of(style);
                i += Character.charCount(cp);
            }
            return Optional.empty();
        }, Style.EMPTY).orElse(null);
    }

    /** The field's text styled by the box's formatters: the first that answers, else plain. */
    public static Component field(String text, @Nullable EditBox box) {
        if (box != null) {
            for (EditBox.TextFormatter f : ((EditBoxAccessor) box).daumchat$formatters()) {
                FormattedCharSequence seq = f.format(text, 0);
                if (seq != null) return component(seq);
            }
        }
        return Component.literal(text);
    }

    /** The text with {@code s} put in at code unit {@code at}, in the style of the text there. */
    public static Component insert(Component text, int at, String s) {
        List<Run> runs = runs(text);
        List<Run> out = new ArrayList<>(runs.size() + 2);
        // The style of the code unit at `at`, or of the last one when `at` is the end.
        Style style = runs.isEmpty() ? Style.EMPTY : runs.get(runs.size() - 1).style();
        int pos = 0;
        boolean done = false;
        for (Run r : runs) {
            int end = pos + r.text().length();
            if (!done && at < end) {
                int cut = Math.max(0, at - pos);
                out.add(new Run(r.text().substring(0, cut), r.style()));
                out.add(new Run(s, r.style()));
                out.add(new Run(r.text().substring(cut), r.style()));
                done = true;
            } else {
                out.add(r);
            }
            pos = end;
        }
        if (!done) out.add(new Run(s, style));
        return join(out);
    }

    /** Code units {@code from} to {@code to} of the text, each piece keeping its style. */
    public static Component slice(Component text, int from, int to) {
        List<Run> out = new ArrayList<>();
        int pos = 0;
        for (Run r : runs(text)) {
            int end = pos + r.text().length();
            int a = Math.max(from, pos), b = Math.min(to, end);
            if (a < b) out.add(new Run(r.text().substring(a - pos, b - pos), r.style()));
            pos = end;
        }
        return join(out);
    }

    /** The text's non-empty pieces with their full styles. */
    private static List<Run> runs(Component text) {
        List<Run> runs = new ArrayList<>();
        text.visit((style, s) -> {
            if (!s.isEmpty()) runs.add(new Run(s, style));
            return Optional.empty();
        }, Style.EMPTY);
        return runs;
    }

    private static Component join(List<Run> runs) {
        MutableComponent out = Component.empty();
        for (Run r : runs) if (!r.text().isEmpty()) out.append(Component.literal(r.text()).setStyle(r.style()));
        return out;
    }
}
