// Plain stand-in for the game class net.minecraft.client.gui.navigation.ScreenRectangle: a rectangle in GUI units, by corner and size.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int x, int y, int width, int height) {

    public int left() {
        return x;
    }

    public int top() {
        return y;
    }

    public int right() {
        return x + width;
    }

    public int bottom() {
        return y + height;
    }

    // Without an overlap it has no area, never a negative size.
    public ScreenRectangle intersection(ScreenRectangle other) {
        int x0 = Math.max(left(), other.left());
        int y0 = Math.max(top(), other.top());
        int x1 = Math.min(right(), other.right());
        int y1 = Math.min(bottom(), other.bottom());
        return new ScreenRectangle(x0, y0, Math.max(0, x1 - x0), Math.max(0, y1 - y0));
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
