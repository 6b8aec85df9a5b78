// Plain stand-in for the game class net.minecraft.client.gui.font.CodepointMap: a map from code points to values.
package net.minecraft.client.gui.font;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.IntFunction;

import org.jetbrains.annotations.Nullable;

public class CodepointMap<T> {
    private final Map<Integer, T> values = new TreeMap<>();

    @Nullable
    public T get(int codePoint) {
        return values.get(codePoint);
    }

    @Nullable
    public T put(int codePoint, T value) {
        return values.put(codePoint, value);
    }

    public T computeIfAbsent(int codePoint, IntFunction<T> make) {
        return values.computeIfAbsent(codePoint, make::apply);
    }

    /** Visits every entry in code point order. */
    public void forEach(CodepointMap.Output<T> output) {
        values.forEach(output::accept);
    }

    public interface Output<T> {
        void accept(int codePoint, T value);
    }
}
