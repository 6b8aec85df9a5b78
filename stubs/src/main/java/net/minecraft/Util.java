// Plain stand-in for the game class net.minecraft.Util: the game's clock, which only the session driver moves.
package net.minecraft;

public final class Util {
    /** Wall time when the game started, or -Dgame.epoch (ms since 1970) for a repeatable session. */
    private static final long EPOCH = Long.getLong("game.epoch", System.currentTimeMillis());
    private static long millis;

    private Util() {
    }

    /** Milliseconds since the game started. */
    public static long getMillis() {
        return millis;
    }

    /** Milliseconds since 1970, by the game's clock. */
    public static long getEpochMillis() {
        return EPOCH + millis;
    }

    /** Moves the clock on. */
    public static void advance(long ms) {
        if (ms < 0) throw new IllegalArgumentException("time only goes forward");
        millis += ms;
    }
}
