// Plain stand-in for the game class net.minecraft.server.packs.resources.ResourceManager: the assets found on the class path.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipException;

import net.minecraft.resources.Identifier;

public class ResourceManager {
    private static ResourceManager classPath;

    /** Every `assets/<ns>/<path>` file, as ns:path, in class path order. */
    private final Set<Identifier> index;

    private ResourceManager(Set<Identifier> index) {
        this.index = index;
    }

    /** The assets of every directory and jar named in java.class.path (and in the Class-Path of their manifests). */
    public static synchronized ResourceManager classPath() {
        if (classPath == null) {
            Set<Identifier> index = new LinkedHashSet<>();
            Set<File> seen = new LinkedHashSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) scan(new File(entry).getAbsoluteFile(), index, seen);
            }
            classPath = new ResourceManager(index);
        }
        return classPath;
    }

    private static void scan(File file, Set<Identifier> index, Set<File> seen) {
        if (!seen.add(file) || !file.exists()) return;
        try {
            if (file.isDirectory()) {
                Path assets = file.toPath().resolve("assets");
                if (!Files.isDirectory(assets)) return;
                try (Stream<Path> files = Files.walk(assets)) {
                    files.filter(Files::isRegularFile).sorted(Comparator.comparing(Path::toString))
                            .forEach(p -> add(assets.relativize(p).toString().replace(File.separatorChar, '/'), index));
                }
            } else {
                try (JarFile jar = new JarFile(file)) {
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        JarEntry e = entries.nextElement();
                        if (!e.isDirectory() && e.getName().startsWith("assets/")) add(e.getName().substring(7), index);
                    }
                    // A manifest-only jar (as test runners use) names the real class path.
                    Manifest manifest = jar.getManifest();
                    String more = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
                    if (more != null) {
                        for (String url : more.trim().split("\\s+")) {
                            if (!url.isEmpty()) scan(new File(new URL(file.toURI().toURL(), url).toURI()), index, seen);
                        }
                    }
                }
            }
        } catch (ZipException | URISyntaxException | IllegalArgumentException e) {
            // A file that is not a jar, or a malformed Class-Path entry, holds no assets.
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + file, e);
        }
    }

    /** Adds "ns/path" (relative to assets/) when it is a valid identifier. */
    private static void add(String relative, Set<Identifier> index) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        try {
            index.add(Identifier.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1)));
        } catch (IllegalArgumentException e) {
            // Names the game would not accept are not resources.
        }
    }

    /** Opens `assets/<ns>/<path>`, or empty when there is no such file. */
    public Optional<InputStream> open(Identifier id) {
        URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        if (url == null) return Optional.empty();
        try {
            return Optional.of(url.openStream());
        } catch (IOException e) {
            throw new UncheckedIOException("Opening " + id, e);
        }
    }

    /** The resources of every namespace under `folder/` whose path ends with suffix. */
    public List<Identifier> listResources(String folder, String suffix) {
        List<Identifier> out = new ArrayList<>();
        for (Identifier id : index) {
            if (id.getPath().startsWith(folder + "/") && id.getPath().endsWith(suffix)) out.add(id);
        }
        return out;
    }
}
