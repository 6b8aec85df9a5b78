package pw.daum.daumui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ReadableTest {

    @Test
    void keepsReadableColoursAndMovesOthersAlongTheirHue() {
        // Dark text on the light card, and light text on a dark one, stay as they are.
        assertEquals(0x44403C, Readable.on(0xFF44403C, 0xFFFCFAF6));
        assertEquals(0xFFFF55, Readable.on(0xFFFF55, 0x202020));
        // Yellow on the light card is darkened, blue on black lightened, each keeping its hue.
        int yellow = Readable.on(0xFFFF55, 0xFCFAF6);
        assertEquals(yellow >> 16 & 0xFF, yellow >> 8 & 0xFF);
        assertTrue((yellow >> 16 & 0xFF) < 0xFF && (yellow & 0xFF) < (yellow >> 8 & 0xFF));
        int blue = Readable.on(0x0000AA, 0x000000);
        assertTrue((blue & 0xFF) > 0xAA && (blue >> 16 & 0xFF) < (blue & 0xFF));
    }
}
