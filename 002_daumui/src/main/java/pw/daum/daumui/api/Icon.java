package pw.daum.daumui.api;

import pw.daum.daumui.backend.Target;

/**
 * A square texture drawn whole, such as {@code daumchat:textures/gui/send.png}.
 */
public final class Icon {
    /** The backend's handle for the texture. */
    final Object texture;
    /** The texture's own size in texels. */
    final int size;

    /**
     * @param namespace texture namespace
     * @param path      texture path within the namespace
     * @param size      texture size in texels
     */
    public Icon(String namespace, String path, int size) {
        this.texture = Target.texture(namespace, path);
        this.size = size;
    }
}
