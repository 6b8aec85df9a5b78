// Plain stand-in for the game class net.minecraft.network.chat.Style: the colour, events and font of text.
package net.minecraft.network.chat;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/** Immutable; an unset (null) field is inherited from the parent style. */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final TextColor color;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private final FontDescription font;

    private Style(TextColor color, ClickEvent clickEvent, HoverEvent hoverEvent, FontDescription font) {
        this.color = color;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.font = font;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    // Nothing in the stand-in makes text bold or gives it an insertion.
    public boolean isBold() {
        return false;
    }

    @Nullable
    public String getInsertion() {
        return null;
    }

    @Nullable
    public ClickEvent getClickEvent() {
        return clickEvent;
    }

    @Nullable
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public FontDescription getFont() {
        return font != null ? font : FontDescription.DEFAULT;
    }

    public Style withColor(@Nullable TextColor color) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style withColor(int rgb) {
        return withColor(TextColor.fromRgb(rgb));
    }

    public Style withClickEvent(@Nullable ClickEvent clickEvent) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style withHoverEvent(@Nullable HoverEvent hoverEvent) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    public Style withFont(@Nullable FontDescription font) {
        return new Style(color, clickEvent, hoverEvent, font);
    }

    /** This style over parent. */
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return new Style(color != null ? color : parent.color, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent, font != null ? font : parent.font);
    }

    @Override
    public boolean equals(Object o) {
        // Only these four fields take part, while the game's Style also compares its formatting
        // flags and insertion.
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent) && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, clickEvent, hoverEvent, font);
    }
}
