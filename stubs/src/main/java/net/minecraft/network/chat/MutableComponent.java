// Plain stand-in for the game class net.minecraft.network.chat.MutableComponent: a literal or translatable Component that can be styled and extended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
    /** A translation's %s, %1$s and %% markers. */
    private static final Pattern MARKER = Pattern.compile("%(?:%|s|(\\d+)\\$s)");

    /** The literal content, or null for a translatable. */
    @Nullable
    private final String text;
    /** The translation key, or null for a literal. */
    @Nullable
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    @Override
    public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> result = key == null ? piece(consumer, own, text) : translated(consumer, own);
        for (int i = 0; result.isEmpty() && i < siblings.size(); i++) {
            result = siblings.get(i).visit(consumer, own);
        }
        return result;
    }

    private static <T> Optional<T> piece(FormattedText.StyledContentConsumer<T> consumer, Style style, String piece) {
        return piece.isEmpty() ? Optional.empty() : consumer.accept(style, piece);
    }

    /** The translation split at its markers; a marker with no such argument stays as text. */
    private <T> Optional<T> translated(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = MARKER.matcher(format);
        StringBuilder run = new StringBuilder();
        int end = 0;
        int next = 0;
        while (m.find()) {
            run.append(format, end, m.start());
            end = m.end();
            String marker = m.group();
            int arg = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : marker.equals("%s") ? next++ : -1;
            // An argument index out of range leaves only that marker as text here, while the game
            // instead shows the whole format string, markers and all, as plain text.
            if (arg < 0 || arg >= args.length) {
                run.append(marker.equals("%%") ? "%" : marker);
                continue;
            }
            Optional<T> result = piece(consumer, style, run.toString());
            run.setLength(0);
            if (result.isEmpty()) {
                result = args[arg] instanceof Component component ? component.visit(consumer, style)
                        : piece(consumer, style, String.valueOf(args[arg]));
            }
            if (result.isPresent()) return result;
        }
        return piece(consumer, style, run.append(format, end, format.length()).toString());
    }

    /** Equal content, arguments, style and siblings make equal components. */
    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    /**
     * The game's toString gives a debug form naming content, style and siblings, whereas this stub
     * gives the plain string.
     */
    @Override
    public String toString() {
        return getString();
    }
}
