package pw.daum.daumui.api;

/**
 * Arithmetic on ARGB colours.
 */
public final class Palette {
    private Palette() {}

    /**
     * Multiplies the colour's alpha. For example, 0xFF112233 at 0.5 gives 0x80112233.
     *
     * @param argb colour
     * @param a    opacity factor; clamped to 0..1
     * @return the faded colour
     */
    public static int fade(int argb, float a) {
        float k = Math.max(0f, Math.min(1f, a));
        int alpha = Math.round((argb >>> 24) * k);
        return alpha << 24 | argb & 0xFFFFFF;
    }

    /**
     * Blends two colours channel by channel, alpha included.
     *
     * @param a colour at 0
     * @param b colour at 1
     * @param t blend; clamped to 0..1
     * @return the blended colour
     */
    public static int mix(int a, int b, float t) {
        float k = Math.max(0f, Math.min(1f, t));
        int out = 0;
        // Each of the four 8-bit channels is blended on its own, from the top byte down.
        for (int shift = 24; shift >= 0; shift -= 8) {
            int ca = a >>> shift & 0xFF, cb = b >>> shift & 0xFF;
            out |= Math.round(ca + (cb - ca) * k) << shift;
        }
        return out;
    }
}
