// Plain stand-in for the game class net.minecraft.network.chat.MutableComponent: a literal or translatable Component that can be styled and extended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;

import org.jetbrains.annotations.Nullable;

public class MutableComponent implements Component {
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

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    /** The given style over this one's. */
    public MutableComponent withStyle(Style over) {
        return setStyle(over.applyTo(style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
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

    /** The translation split at its %s / %1$s / %% markers; a marker with no such argument stays as text. */
    private <T> Optional<T> translated(FormattedText.StyledContentConsumer<T> consumer, Style style) {
        String format = Language.getInstance().getOrDefault(key);
        StringBuilder run = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            int end = i + 1;
            if (c != '%' || end >= format.length()) {
                run.append(c);
                continue;
            }
            if (format.charAt(end) == '%') {
                run.append('%');
                i = end;
                continue;
            }
            int digits = end;
            while (digits < format.length() && Character.isDigit(format.charAt(digits))) digits++;
            int arg = -1;
            if (digits > end && digits + 1 < format.length() && format.charAt(digits) == '$' && format.charAt(digits + 1) == 's') {
                arg = Integer.parseInt(format.substring(end, digits)) - 1;
                end = digits + 1;
            } else if (format.charAt(end) == 's') {
                arg = next++;
            }
            if (arg < 0 || arg >= args.length) {
                run.append(c);
                continue;
            }
            Optional<T> result = piece(consumer, style, run.toString());
            run.setLength(0);
            if (result.isEmpty()) {
                result = args[arg] instanceof Component component ? component.visit(consumer, style)
                        : piece(consumer, style, String.valueOf(args[arg]));
            }
            if (result.isPresent()) return result;
            i = end;
        }
        return piece(consumer, style, run.toString());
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

    @Override
    public String toString() {
        return getString();
    }
}
