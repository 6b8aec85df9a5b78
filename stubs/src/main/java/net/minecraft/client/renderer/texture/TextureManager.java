// Plain stand-in for the game class net.minecraft.client.renderer.texture.TextureManager: loads PNG textures from the resources, once each.
package net.minecraft.client.renderer.texture;

import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final ResourceManager resources;
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    // The PNG at assets/<namespace>/<path>, loaded once.
    public AbstractTexture getTexture(Identifier id) {
        AbstractTexture texture = textures.get(id);
        if (texture == null) {
            texture = new AbstractTexture(new GpuTextureView(load(id)));
            textures.put(id, texture);
        }
        return texture;
    }

    private BufferedImage load(Identifier id) {
        // A missing or unreadable PNG throws here, unlike the game, which logs the failure and
        // draws its missing-texture image instead.
        InputStream in = resources.open(id)
                .orElseThrow(() -> new IllegalStateException("Missing texture " + id));
        try (in) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) throw new IllegalStateException("Not an image: " + id);
            return image;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read texture " + id, e);
        }
    }
}
