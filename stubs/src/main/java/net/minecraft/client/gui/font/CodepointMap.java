// Plain stand-in for the game class net.minecraft.client.gui.font.CodepointMap: a map from code points to values.
package net.minecraft.client.gui.font;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntFunction;

public class CodepointMap<T> {
    private final Map<Integer, T> values = new TreeMap<>();

    public T computeIfAbsent(int codePoint, IntFunction<T> make) {
        return values.computeIfAbsent(codePoint, make::apply);
    }

    /** In code point order. */
    public void forEach(CodepointMap.Output<T> output) {
        values.forEach(output::accept);
    }

    public interface Output<T> {
        void accept(int codePoint, T value);
    }
}
