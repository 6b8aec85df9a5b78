// Plain stand-in for the game class net.minecraft.Util: the game's clock, which only the session driver moves.
package net.minecraft;

public final class Util {
    private static final long EPOCH = Long.getLong("game.epoch", System.currentTimeMillis());
    private static long millis;

    private Util() {
    }

    public static long getMillis() {
        return millis;
    }

    public static long getEpochMillis() {
        return EPOCH + millis;
    }

    public static void advance(long ms) {
        if (ms < 0) throw new IllegalArgumentException("time only goes forward");
        millis += ms;
    }
}
