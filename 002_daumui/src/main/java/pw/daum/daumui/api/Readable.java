package pw.daum.daumui.api;

/**
 * Keeps text colours readable on the colour behind them.
 *
 * <p>Readable means a contrast ratio of at least 4.5 in the WCAG sense: the lighter colour's
 * relative luminance plus 0.05, over the darker one's plus 0.05.</p>
 */
public final class Readable {
    /** The contrast ratio a text colour must reach. */
    static final double RATIO = 4.5;

    private Readable() {}

    /**
     * A text colour that stays readable on {@code slab}. A colour with enough contrast is kept;
     * otherwise it is darkened (on a light backing) or lightened (on a dark one), keeping its
     * hue, just far enough to reach the ratio, or as far as it goes.
     *
     * @param rgb  text colour, 24-bit (alpha ignored)
     * @param slab backing colour (alpha ignored)
     * @return the readable text colour, 24-bit
     */
    public static int on(int rgb, int slab) {
        rgb &= 0xFFFFFF;
        double back = luminance(slab);
        if (contrast(luminance(rgb), back) >= RATIO) return rgb;
        // Darken when black would stand out more than white does.
        boolean darken = (back + 0.05) / 0.05 >= 1.05 / (back + 0.05);
        // Bisect the smallest shift toward black or white that reaches the ratio. Scaling
        // toward black or blending toward white both keep the hue.
        float lo = 0, hi = 1;
        for (int i = 0; i < 20; i++) {
            float mid = (lo + hi) / 2;
            if (contrast(luminance(shift(rgb, mid, darken)), back) >= RATIO) hi = mid;
            else lo = mid;
        }
        return shift(rgb, hi, darken);
    }

    /** Moves each channel the fraction {@code k} of the way to 0 (darken) or 255. */
    private static int shift(int rgb, float k, boolean darken) {
        int out = 0;
        for (int s = 16; s >= 0; s -= 8) {
            int c = rgb >>> s & 0xFF;
            int to = darken ? 0 : 255;
            out |= Math.round(c + (to - c) * k) << s;
        }
        return out;
    }

    private static double contrast(double a, double b) {
        return (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05);
    }

    /** WCAG relative luminance of a 24-bit colour, 0 (black) to 1 (white). */
    private static double luminance(int rgb) {
        return 0.2126 * linear(rgb >>> 16 & 0xFF) + 0.7152 * linear(rgb >>> 8 & 0xFF) + 0.0722 * linear(rgb & 0xFF);
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }
}
