// Plain stand-in for the game class net.minecraft.locale.Language: the en_us translations of every namespace.
package net.minecraft.locale;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class Language {
    private static Language instance;

    private final Map<String, String> entries = new HashMap<>();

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
        Language language = new Language();
        for (Identifier id : files) {
            for (Map.Entry<String, JsonElement> e : resources.readJson(id).entrySet()) {
                JsonElement value = e.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                    language.entries.put(e.getKey(), value.getAsString());
                }
            }
        }
        return language;
    }

    /** The translation of key, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}
