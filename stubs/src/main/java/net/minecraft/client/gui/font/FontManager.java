// Plain stand-in for the game class net.minecraft.client.gui.font.FontManager: loads the fonts named in assets/<ns>/font/*.json.
package net.minecraft.client.gui.font;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.GlyphProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Options;
import net.minecraft.client.gui.font.providers.TrueTypeGlyphProviderDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class FontManager {
    private final ResourceManager resources;
    /** Providers of each font id (ns:name for assets/ns/font/name.json). */
    private final Map<Identifier, List<GlyphProvider>> fonts = new HashMap<>();
    private final Map<Identifier, Map<Integer, Float>> advances = new HashMap<>();

    public FontManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Loads the "ttf" providers of every font file; the stand-in serves no other provider type. */
    public synchronized void load() {
        for (Identifier file : resources.listResources("font", ".json")) {
            List<GlyphProvider> providers = new ArrayList<>();
            for (JsonElement element : resources.readJson(file).getAsJsonArray("providers")) {
                Provider p = new Gson().fromJson(element, Provider.class);
                if (!"ttf".equals(p.type)) continue;
                Identifier ttf = Identifier.parse(p.file);
                Identifier location = Identifier.fromNamespaceAndPath(ttf.getNamespace(), "font/" + ttf.getPath());
                try {
                    providers.add(new TrueTypeGlyphProviderDefinition(location, p.size, p.oversample, p.shift[0], p.shift[1],
                            p.skip).load(resources));
                } catch (IOException e) {
                    throw new UncheckedIOException("Loading a font of " + file, e);
                }
            }
            String name = file.getPath().substring(5, file.getPath().length() - 5);
            fonts.put(Identifier.fromNamespaceAndPath(file.getNamespace(), name), providers);
        }
    }

    /** A provider entry of a font file, with the defaults of the fields it may leave out. */
    private static class Provider {
        String type;
        String file;
        float size = 11;
        float oversample = 1;
        float[] shift = {0, 0};
        String skip = "";
    }

    /** The advance of the first provider of the font that has the glyph (cached), or -1 when none has it. */
    public synchronized float advance(Identifier fontId, int codePoint) {
        return advances.computeIfAbsent(fontId, id -> new HashMap<>()).computeIfAbsent(codePoint, cp -> {
            for (GlyphProvider provider : fonts.getOrDefault(fontId, List.of())) {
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
