// Plain stand-in for the game class net.minecraft.client.input.KeyEvent: a key press, as an SDL scancode and SDL modifier bits.
package net.minecraft.client.input;

// key: SDL scancode (40 Enter, 41 Escape, 42 Backspace, 43 Tab, 74 Home, 77 End, 79-82 Right, Left, Down, Up);
// modifiers: SDL bits (Shift 1|2, Ctrl 0x40|0x80).
public record KeyEvent(int key, int modifiers) {
    public boolean hasShiftDown() {
        return (modifiers & 3) != 0;
    }

    public boolean hasControlDown() {
        return (modifiers & 0xc0) != 0;
    }
}
