// Plain stand-in for the game class net.minecraft.client.input.PreeditEvent: the input method's text being composed.
package net.minecraft.client.input;

public record PreeditEvent(String fullText, int caretPosition) {
}
