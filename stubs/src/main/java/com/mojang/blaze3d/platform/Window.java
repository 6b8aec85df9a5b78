// Plain stand-in for the game class com.mojang.blaze3d.platform.Window: the window's pixel size, its GUI scale and the input method's area.
package com.mojang.blaze3d.platform;

import org.jetbrains.annotations.Nullable;

public class Window {
    // Pixels; the input method's area is x, y, width, height in GUI units.
    private int width;
    private int height;
    private int guiScale = 1;
    @Nullable
    private int[] textInputArea;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getGuiScale() {
        return guiScale;
    }

    public void setGuiScale(int guiScale) {
        this.guiScale = guiScale;
    }

    public int calculateScale(int wanted) {
        int scale = 1;
        while (scale != wanted && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil(width / (double) guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil(height / (double) guiScale);
    }

    public void setTextInputArea(int x, int y, int width, int height) {
        textInputArea = new int[]{x, y, width, height};
    }

    public void clearTextInputArea() {
        textInputArea = null;
    }

    @Nullable
    public int[] textInputArea() {
        return textInputArea;
    }
}
