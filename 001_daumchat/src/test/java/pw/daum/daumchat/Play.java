package pw.daum.daumchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a session script in the stand-in game with both parts loaded, as the README's start does
 * (the loader applies the mixins in a JVM of its own), and hands back the frames it printed.
 */
final class Play {
    private Play() {}

    /** The frames the script printed, each from its "frame" line to the next. */
    static List<String> frames(String script) {
        try {
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Dgame.epoch=1700000000000", "-Duser.timezone=UTC",
                    "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                    "host.Launch").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            try (OutputStream in = p.getOutputStream()) {
                in.write(script.getBytes(StandardCharsets.UTF_8));
            }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the session ended");
            assertEquals(0, p.exitValue(), "the game's exit code");
            return List.of(out.substring(out.indexOf("frame t=")).split("(?m)^(?=frame t=)"));
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The lines of a frame that draw this text, e.g. {@code text "Bob" 10.0,120.0 #ff78716c}. */
    static List<String> texts(String frame, String text) {
        return frame.lines().filter(l -> l.startsWith("text \"" + text + "\" ")).toList();
    }

    /** The one line drawing this text. */
    static String text(String frame, String text) {
        List<String> lines = texts(frame, text);
        assertEquals(1, lines.size(), () -> "one \"" + text + "\" in\n" + frame);
        return lines.get(0);
    }

    /** A number of a drawn line: 0 and 1 are its x and y, 2 its alpha (0-255). */
    static float at(String line, int which) {
        Matcher m = Pattern.compile(" (-?[\\d.]+),(-?[\\d.]+) (?:\\d+x\\d+ )?#(\\w\\w)").matcher(line);
        assertTrue(m.find(), line);
        return which == 2 ? Integer.parseInt(m.group(3), 16) : Float.parseFloat(m.group(which + 1));
    }
}
