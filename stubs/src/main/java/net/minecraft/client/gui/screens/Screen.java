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
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    /** GUI units. */
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen opens, and again when the window's GUI size changes. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        init();
    }

    /** Lays the screen out for its width and height. */
    protected void init() {
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    /** Called when the screen closes. */
    public void removed() {
    }

    public void tick() {
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
    }

    /** Escape closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 41) {
            onClose();
            return true;
        }
        return false;
    }

    /** A typed character (a Unicode code point). */
    public boolean charTyped(int codePoint) {
        return false;
    }

    /** The input method's text being composed; null when it is dropped. */
    public boolean preeditUpdated(@Nullable PreeditEvent event) {
        return false;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }

    public void mouseMoved(double x, double y) {
    }

    /** scrollY is in wheel notches, positive away from the player. */
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        return false;
    }
}
