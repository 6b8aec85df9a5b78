// Plain stand-in for the game class net.minecraft.client.input.MouseButtonEvent: a mouse button press at a GUI position.
package net.minecraft.client.input;

// button: 1 left, 2 middle, 3 right.
public record MouseButtonEvent(double x, double y, int button) {
}
