package pw.daum.daumui.api;

/**
 * Easing curves over a progress from 0 to 1.
 */
public enum Ease {
    /** Progress as given. */
    LINEAR,
    /** Starts fast and slows into the end (cubic). */
    OUT;

    /**
     * @param t progress; clamped to 0..1
     * @return eased progress, 0 to 1
     */
    public float at(double t) {
        double x = Math.max(0, Math.min(1, t));
        if (this == OUT) x = 1 - (1 - x) * (1 - x) * (1 - x);
        return (float) x;
    }

    /**
     * A soft landing that reaches exactly 1 once {@code t} is 1 or more (quartic ease-out), so
     * callers can treat 1 as arrived.
     *
     * @param t progress
     * @return eased progress, 0 to 1
     */
    public static float settle(double t) {
        // A NaN counts as arrived rather than stuck in flight.
        if (!(t < 1)) return 1;
        if (t <= 0) return 0;
        double u = 1 - t;
        return (float) (1 - u * u * u * u);
    }
}
