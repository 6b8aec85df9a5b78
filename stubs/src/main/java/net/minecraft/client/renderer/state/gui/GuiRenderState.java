// Plain stand-in for the game class net.minecraft.client.renderer.state.gui.GuiRenderState: everything one GUI frame extracted, in strata.
package net.minecraft.client.renderer.state.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

// Items are drawn stratum by stratum, in the order added; the tooltip paints over all strata.
public class GuiRenderState {
    // Each stratum holds GuiElementRenderStates and GuiTextRenderStates.
    private final List<List<Object>> strata = new ArrayList<>();
    @Nullable
    private Tooltip tooltip;

    // At the mouse position, with the text's width in GUI units.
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

    public void nextStratum() {
        strata.add(new ArrayList<>());
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public void reset() {
        strata.clear();
        strata.add(new ArrayList<>());
        tooltip = null;
    }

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
