package pw.daum.daumui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.Util;

import org.junit.jupiter.api.Test;

class MotionTest {

    private static void pass(double seconds) {
        Util.advance(Math.round(seconds * 1000));
    }

    @Test
    void goKeepsItsRunAndWaitsOutADelay() {
        Motion m = new Motion();
        m.jump(0);
        m.go(1, 1);
        pass(0.5);
        float half = m.value();
        assertTrue(half > 0 && half < 1);
        // The same target again does not restart the run.
        m.go(1, 1);
        assertEquals(half, m.value());
        // A delayed run waits while the current one carries on, then starts from where it is.
        m.go(0, 1, 0.25);
        assertEquals(0, m.target());
        pass(0.25);
        assertTrue(m.value() > half);
        pass(1);
        assertEquals(0, m.value());
    }

    @Test
    void mirrorReflectsWithinTheRunAndFollowTakesOver() {
        Motion turn = new Motion();
        turn.jump(0);
        turn.go(1, 1);
        pass(0.2);
        float v = turn.value();
        turn.mirror();
        assertEquals(1 - v, turn.value(), 1e-5);
        Motion other = new Motion();
        other.follow(turn);
        assertTrue(other.placed());
        assertEquals(turn.value(), other.value());
    }
}
