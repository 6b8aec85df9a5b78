// Plain stand-in for the game class net.minecraft.resources.Identifier: a "namespace:path" resource name.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

public final class Identifier {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        Identifier id = tryBuild(namespace, path);
        if (id == null) throw new IllegalArgumentException("Bad identifier: " + namespace + ":" + path);
        return id;
    }

    /** Null when the game would not accept the name. */
    @Nullable
    public static Identifier tryBuild(String namespace, String path) {
        // Here an empty namespace or path is refused, though the game accepts both.
        boolean valid = namespace.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]+");
        return valid ? new Identifier(namespace, path) : null;
    }

    /** "ns:path", or "path" in the minecraft namespace. */
    public static Identifier parse(String id) {
        // The game also reads a leading colon as the minecraft namespace.
        int colon = id.indexOf(':');
        if (colon < 0) return fromNamespaceAndPath("minecraft", id);
        return fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
