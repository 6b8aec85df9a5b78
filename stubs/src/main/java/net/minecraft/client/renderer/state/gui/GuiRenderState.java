// Plain stand-in for the game class net.minecraft.client.renderer.state.gui.GuiRenderState: everything one GUI frame extracted, in strata.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Items are drawn stratum by stratum, each stratum in the order its items were added; a later
 * stratum paints over every earlier one. The tooltip paints over all strata.
 */
public class GuiRenderState {
    /** Each stratum holds {@link GuiElementRenderState}s and {@link GuiTextRenderState}s. */
    private final List<List<Object>> strata = new ArrayList<>();
    @Nullable
    private Tooltip tooltip;

    /**
     * @param x     mouse position the tooltip is shown at
     * @param width width of the text in GUI units
     */
    public record Tooltip(Component text, int x, int y, int width) {
    }

    public GuiRenderState() {
        strata.add(new ArrayList<>());
    }

    public void addGuiElement(GuiElementRenderState element) {
        current().add(element);
    }

    public void addText(GuiTextRenderState text) {
        current().add(text);
    }

    /** Items added from now on paint above everything added so far. */
    public void nextStratum() {
        strata.add(new ArrayList<>());
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** Empties the state for the next frame. */
    public void reset() {
        strata.clear();
        strata.add(new ArrayList<>());
        tooltip = null;
    }

    /** The strata in draw order; their items are elements and text runs, in draw order. */
    public List<List<Object>> strata() {
        return Collections.unmodifiableList(strata);
    }

    @Nullable
    public Tooltip tooltip() {
        return tooltip;
    }

    private List<Object> current() {
        return strata.get(strata.size() - 1);
    }
}
