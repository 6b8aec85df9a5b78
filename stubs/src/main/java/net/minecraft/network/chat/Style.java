// Plain stand-in for the game class net.minecraft.network.chat.Style: the colour, boldness, events, insertion and font of text.
package net.minecraft.network.chat;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Immutable; an unset (null) field is inherited from the parent style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    @Nullable
    private final TextColor color;
    @Nullable
    private final Boolean bold;
    @Nullable
    private final ClickEvent clickEvent;
    @Nullable
    private final HoverEvent hoverEvent;
    @Nullable
    private final String insertion;
    @Nullable
    private final FontDescription font;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable ClickEvent clickEvent,
            @Nullable HoverEvent hoverEvent, @Nullable String insertion, @Nullable FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    @Nullable
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    @Nullable
    public String getInsertion() {
        return insertion;
    }

    /** The font, {@link FontDescription#DEFAULT} when unset. */
    public FontDescription getFont() {
        return font != null ? font : FontDescription.DEFAULT;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withBold(@Nullable Boolean bold) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    public Style withClickEvent(@Nullable ClickEvent clickEvent) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    public Style withInsertion(@Nullable String insertion) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    public Style withFont(@Nullable FontDescription font) {
        return new Style(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    /** This style over parent: each field unset here comes from parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(clickEvent, s.clickEvent) && Objects.equals(hoverEvent, s.hoverEvent)
                && Objects.equals(insertion, s.insertion) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, clickEvent, hoverEvent, insertion, font);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", click=" + clickEvent + ", hover=" + hoverEvent
                + ", insertion=" + insertion + ", font=" + font + "}";
    }
}
