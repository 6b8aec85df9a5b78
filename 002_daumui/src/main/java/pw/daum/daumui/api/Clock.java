package pw.daum.daumui.api;

import net.minecraft.Util;

/**
 * The time animations run on: the game's clock, so a paused or stepped game steps them too.
 */
public final class Clock {
    private Clock() {}

    /**
     * @return the game's clock in seconds
     */
    public static double now() {
        return Util.getMillis() / 1000.0;
    }
}
