// Plain stand-in for the game class net.minecraft.locale.Language: the en_us translations of every namespace.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Json;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;

    private final Map<String, String> entries;

    private Language(Map<String, String> entries) {
        this.entries = entries;
    }

    /** Loaded on first use from every assets/<ns>/lang/en_us.json on the class path. */
    public static synchronized Language getInstance() {
        if (instance == null) instance = load(ResourceManager.classPath());
        return instance;
    }

    private static Language load(ResourceManager resources) {
        // The game's own file first, so the other namespaces may override its keys.
        List<Identifier> files = new ArrayList<>();
        for (Identifier id : resources.listResources("lang", ".json")) {
            if (!id.getPath().equals("lang/en_us.json")) continue;
            if (id.getNamespace().equals("minecraft")) files.add(0, id);
            else files.add(id);
        }
        Map<String, String> entries = new HashMap<>();
        for (Identifier id : files) {
            try (InputStream in = resources.open(id).orElseThrow()) {
                Object json = Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (!(json instanceof Map<?, ?> map)) throw new IllegalStateException(id + " is not a JSON object");
                map.forEach((key, value) -> {
                    if (value instanceof String text) entries.put((String) key, text);
                });
            } catch (IOException e) {
                throw new UncheckedIOException("Reading " + id, e);
            }
        }
        return new Language(entries);
    }

    /** The translation of key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
