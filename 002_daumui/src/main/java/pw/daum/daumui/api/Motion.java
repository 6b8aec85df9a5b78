package pw.daum.daumui.api;

/**
 * A value that eases toward a target over {@link Clock} time.
 *
 * <p>A run goes from the value it starts at to its target with {@link Ease#OUT}. Calling
 * {@link #go} every frame with the same target keeps the run going; only a new target starts a
 * new run. A Motion never jumped or sent is not {@link #placed()} yet, and its first
 * {@code go} puts it straight at the target. With {@link Settings#fullMotion()} off, every
 * {@code go} snaps to its target.</p>
 */
public final class Motion {
    /** The run in effect: from, to, start time and length in seconds. */
    private float from, to;
    private double start, seconds;
    /** A delayed run that starts, at {@code nextStart}, from wherever the current run is then. */
    private boolean pending;
    private float nextTo;
    private double nextStart, nextSeconds;
    private boolean placed;

    /**
     * Sets the value and the target at once, stopping any run.
     *
     * @param v new value
     */
    public void jump(float v) {
        from = to = v;
        seconds = 0;
        pending = false;
        placed = true;
    }

    /**
     * Eases to {@code target} over {@code seconds}, starting now.
     *
     * @see #go(float, double, double)
     */
    public void go(float target, double seconds) {
        go(target, seconds, 0);
    }

    /**
     * Eases to {@code target} over {@code seconds}, starting {@code delay} seconds from now. Until
     * then the current run carries on, and the new one starts from wherever that run is. An
     * unchanged target leaves the running (or waiting) run alone.
     *
     * @param target  value to end at
     * @param seconds length of the run
     * @param delay   wait before the run starts
     */
    public void go(float target, double seconds, double delay) {
        if (!placed || !Settings.fullMotion()) {
            jump(target);
            return;
        }
        double now = Clock.now();
        settle(now);
        if (target == target()) return;
        if (delay > 0) {
            pending = true;
            nextTo = target;
            nextStart = now + delay;
            nextSeconds = seconds;
        } else {
            from = at(now);
            to = target;
            start = now;
            this.seconds = seconds;
            pending = false;
        }
    }

    /**
     * @return the value now
     */
    public float value() {
        double now = Clock.now();
        settle(now);
        return at(now);
    }

    /**
     * @return where the value is heading (the waiting run's target, if one waits)
     */
    public float target() {
        return pending ? nextTo : to;
    }

    /**
     * @return whether the value was ever jumped or sent
     */
    public boolean placed() {
        return placed;
    }

    /**
     * Takes over another Motion's value, run and target.
     *
     * @param other the Motion to copy
     */
    public void follow(Motion other) {
        from = other.from;
        to = other.to;
        start = other.start;
        seconds = other.seconds;
        pending = other.pending;
        nextTo = other.nextTo;
        nextStart = other.nextStart;
        nextSeconds = other.nextSeconds;
        placed = other.placed;
    }

    /**
     * Reflects the value within its run and stops there: the value becomes
     * {@code from + to - value}. A turn from 0 to 1 caught at 0.3 is left at 0.7, which is where
     * the same picture stands when the two ends swap. At rest the value is unchanged.
     */
    public void mirror() {
        double now = Clock.now();
        settle(now);
        jump(from + to - at(now));
    }

    /** Starts the waiting run once its time has come, from the current run's value then. */
    private void settle(double now) {
        if (pending && now >= nextStart) {
            from = at(nextStart);
            to = nextTo;
            start = nextStart;
            seconds = nextSeconds;
            pending = false;
        }
    }

    /** The current run's value at time {@code t}. */
    private float at(double t) {
        if (seconds <= 0 || t >= start + seconds) return to;
        if (t <= start) return from;
        return from + (to - from) * Ease.OUT.at((t - start) / seconds);
    }
}
