// Plain stand-in for the game class net.minecraft.client.gui.screens.Screen: a full-window screen that takes the keyboard and the mouse.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class Screen {
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    protected Screen(Component title) {
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    protected void init() {
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    public void removed() {
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(int codePoint) {
        return false;
    }

    public boolean preeditUpdated(@Nullable PreeditEvent event) {
        return false;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public void mouseMoved(double x, double y) {
    }

    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return false;
    }
}
