package pw.daum.daumui.api;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Properties;

import net.minecraft.client.Minecraft;

/**
 * The player's daumui settings, from {@code config/daumui.properties} in the game folder:
 * {@code vectorFont} and {@code fullMotion}, both {@code true} when absent.
 *
 * <p>The file is read again whenever its modification time or size changes, so an edit takes
 * effect on the next frame.</p>
 */
public final class Settings {
    /** The game folder the file was found in, and the file. */
    private static File folder, file;
    private static long modified = Long.MIN_VALUE;
    private static long size = -1;
    private static boolean vectorFont = true;
    private static boolean fullMotion = true;

    private Settings() {}

    /**
     * @return {@code true} when text uses the daumui vector faces
     */
    public static boolean vectorFont() {
        refresh();
        return vectorFont;
    }

    /**
     * @return {@code true} when animations run; {@code false} makes them snap to their end
     */
    public static boolean fullMotion() {
        refresh();
        return fullMotion;
    }

    private static synchronized void refresh() {
        Minecraft mc = Minecraft.getInstance();
        // Without a game (or its folder) the defaults stand.
        if (mc == null || mc.gameDirectory == null) return;
        if (mc.gameDirectory != folder) {
            folder = mc.gameDirectory;
            file = new File(new File(folder, "config"), "daumui.properties");
            modified = Long.MIN_VALUE;
        }
        // A missing file reads as time 0 and size 0.
        long m = file.lastModified(), n = file.length();
        if (m == modified && n == size) return;
        modified = m;
        size = n;
        Properties p = new Properties();
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath())) {
                p.load(r);
            } catch (IOException | IllegalArgumentException e) {
                // An unreadable file counts as empty, so the defaults apply.
                p.clear();
            }
        }
        vectorFont = flag(p, "vectorFont");
        fullMotion = flag(p, "fullMotion");
    }

    private static boolean flag(Properties p, String key) {
        String v = p.getProperty(key);
        return v == null || Boolean.parseBoolean(v.trim());
    }
}
