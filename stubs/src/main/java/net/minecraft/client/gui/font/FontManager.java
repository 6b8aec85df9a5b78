// Plain stand-in for the game class net.minecraft.client.gui.font.FontManager: loads the fonts named in assets/<ns>/font/*.json.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.client.gui.font.providers.TrueTypeGlyphProviderDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Json;
import net.minecraft.server.packs.resources.ResourceManager;

public class FontManager {
    private final ResourceManager resources;
    /** Providers of each font id (ns:name for assets/ns/font/name.json). */
    private final Map<Identifier, List<GlyphProvider>> fonts = new HashMap<>();
    /** Advances measured per font, dropped by updateOptions. */
    private final Map<Identifier, Map<Integer, Float>> advances = new HashMap<>();

    public FontManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Loads the "ttf" providers of every font file; other provider types are not served by the stand-in. */
    public synchronized void load() {
        fonts.clear();
        advances.clear();
        for (Identifier file : resources.listResources("font", ".json")) {
            List<GlyphProvider> providers = new ArrayList<>();
            for (Object provider : list(read(file).get("providers"))) {
                if (!(provider instanceof Map<?, ?> p) || !"ttf".equals(p.get("type"))) continue;
                Identifier ttf = Identifier.parse((String) p.get("file"));
                List<Object> shift = list(p.get("shift"));
                TrueTypeGlyphProviderDefinition definition = new TrueTypeGlyphProviderDefinition(
                        Identifier.fromNamespaceAndPath(ttf.getNamespace(), "font/" + ttf.getPath()),
                        number(p.get("size"), 11), number(p.get("oversample"), 1),
                        shift.size() == 2 ? number(shift.get(0), 0) : 0, shift.size() == 2 ? number(shift.get(1), 0) : 0,
                        skip(p.get("skip")));
                try {
                    providers.add(definition.load(resources));
                } catch (IOException e) {
                    throw new UncheckedIOException("Loading a font of " + file, e);
                }
            }
            if (!providers.isEmpty()) {
                String path = file.getPath();
                fonts.put(Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(5, path.length() - 5)),
                        List.copyOf(providers));
            }
        }
    }

    private Map<?, ?> read(Identifier file) {
        try (InputStream in = resources.open(file).orElseThrow()) {
            if (Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)) instanceof Map<?, ?> map) return map;
            throw new IllegalStateException(file + " is not a JSON object");
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List<?> list ? (List<Object>) list : List.of();
    }

    private static float number(Object value, float otherwise) {
        return value instanceof Number n ? n.floatValue() : otherwise;
    }

    /** The skip field: a string, or a list of strings joined. */
    private static String skip(Object value) {
        if (value instanceof String s) return s;
        StringBuilder b = new StringBuilder();
        for (Object part : list(value)) b.append(part);
        return b.toString();
    }

    /** The providers of font ns:name, in file order (empty for an unknown font). */
    public synchronized List<GlyphProvider> providers(Identifier fontId) {
        return fonts.getOrDefault(fontId, List.of());
    }

    /** The advance of the first provider of the font that has the glyph (cached), or -1 when none has it. */
    public synchronized float advance(Identifier fontId, int codePoint) {
        return advances.computeIfAbsent(fontId, id -> new HashMap<>()).computeIfAbsent(codePoint, cp -> {
            for (GlyphProvider provider : providers(fontId)) {
                GlyphInfo glyph = provider.getGlyph(cp);
                if (glyph != null) return glyph.getAdvance();
            }
            return -1f;
        });
    }

    /** Refreshes the fonts after an option change: the next measurement asks the providers again. */
    public synchronized void updateOptions(Options options) {
        advances.clear();
    }
}
