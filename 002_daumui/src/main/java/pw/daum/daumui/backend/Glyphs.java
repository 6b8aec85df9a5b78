package pw.daum.daumui.backend;

import com.mojang.blaze3d.font.GlyphProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;

import pw.daum.daumui.mixin.MinecraftAccessor;

/**
 * Tracks UI-scale metric revisions across bundled glyph providers and
 * {@link Fonts} measurements.
 */
public final class Glyphs {
    public interface Scalable {
        boolean daumui$scale(float scale);
    }

    /**
     * Weak keys let providers that are no longer referenced be collected without deregistering
     * them.
     */
    private static final Set<GlyphProvider> OURS = Collections.newSetFromMap(new WeakHashMap<>());
    private static float scale;
    /**
     * Volatile, so metricsRevision() can read without locking and still see increments.
     */
    private static volatile int metricsRevision;

    private Glyphs() {
    }

    /**
     * Registers a newly loaded vector glyph provider. Metric caches measured
     * against the previous state are invalid.
     *
     * @param provider vector glyph provider
     */
    public static synchronized void loaded(GlyphProvider provider) {
        OURS.add(provider);
        // Resetting scale to 0 makes the next follow() apply the current GUI scale to every
        // provider, including this one.
        scale = 0;
        metricsRevision++;
    }

    /**
     * @see #loaded(GlyphProvider)
     */
    public static synchronized void reloaded() {
        scale = 0;
        metricsRevision++;
    }

    /**
     * Applies the current GUI scale to already loaded glyph providers and
     * invalidates only when some provider actually reported a change.
     *
     * <p>With no scalable provider loaded, nothing reports a change, so
     * measurement stays cached.</p>
     *
     * @param mc running Minecraft client
     */
    public static void follow(Minecraft mc) {
        float now = mc.getWindow().getGuiScale();
        List<GlyphProvider> faces;
        synchronized (Glyphs.class) {
            // An unchanged GUI scale returns before any provider is touched.
            if (now == scale) return;
            scale = now;
            // The providers are copied under the lock and scaled outside it.
            faces = new ArrayList<>(OURS);
        }
        boolean changed = false;
        for (GlyphProvider face : faces) {
            if (face instanceof Scalable s && s.daumui$scale(now)) changed = true;
        }
        if (changed) {
            // Fonts are refreshed before the revision advances, so widths measured under the new
            // revision come from the refreshed fonts.
            refresh(mc);
            synchronized (Glyphs.class) {
                metricsRevision++;
            }
        }
    }

    public static int metricsRevision() {
        return metricsRevision;
    }

    private static void refresh(Minecraft mc) {
        ((MinecraftAccessor) mc).daumui$fonts().updateOptions(mc.options);
    }

}
