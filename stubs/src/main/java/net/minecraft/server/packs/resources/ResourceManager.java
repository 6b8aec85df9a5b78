// Plain stand-in for the game class net.minecraft.server.packs.resources.ResourceManager: the assets found on the class path.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private static final ResourceManager CLASS_PATH = new ResourceManager();

    /** Every assets/<ns>/<path> file as ns:path, in class path order. */
    private final Set<Identifier> index = new LinkedHashSet<>();
    private final Set<File> scanned = new HashSet<>();

    /** Scans the directories and jars in java.class.path and in the Class-Path of their manifests. */
    private ResourceManager() {
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) scan(new File(entry).getAbsoluteFile());
        }
    }

    public static ResourceManager classPath() {
        return CLASS_PATH;
    }

    private void scan(File file) {
        if (!scanned.add(file)) return;
        try {
            if (file.isDirectory()) {
                Path assets = file.toPath().resolve("assets");
                try (Stream<Path> files = Files.walk(assets)) {
                    files.filter(Files::isRegularFile).sorted().forEach(p -> add(assets.relativize(p).toString()));
                }
                return;
            }
            try (JarFile jar = new JarFile(file)) {
                jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith("assets/"))
                        .forEach(e -> add(e.getName().substring(7)));
                // A manifest-only jar (as test runners use) names the real class path.
                Manifest manifest = jar.getManifest();
                String more = manifest == null ? null : manifest.getMainAttributes().getValue("Class-Path");
                if (more == null) return;
                for (String url : more.trim().split("\\s+")) {
                    if (!url.isEmpty()) scan(new File(file.toURI().resolve(url)));
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // No assets/ folder, not a jar, or a malformed Class-Path entry: no assets.
        }
    }

    private void add(String relative) {
        int slash = relative.indexOf('/');
        if (slash < 0) return;
        Identifier id = Identifier.tryBuild(relative.substring(0, slash), relative.substring(slash + 1));
        if (id != null) index.add(id);
    }

    public Optional<InputStream> open(Identifier id) {
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        return Optional.ofNullable(ResourceManager.class.getClassLoader().getResourceAsStream(name));
    }

    public JsonObject readJson(Identifier id) {
        try (Reader in = new InputStreamReader(open(id).orElseThrow(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + id, e);
        }
    }

    /** The resources of every namespace under folder/ whose path ends with suffix. */
    public List<Identifier> listResources(String folder, String suffix) {
        return index.stream()
                .filter(id -> id.getPath().startsWith(folder + "/") && id.getPath().endsWith(suffix))
                .toList();
    }
}
