// Plain stand-in for the game class net.minecraft.client.main.Main: starts the client, logs in and plays a session script.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.Server;

/**
 * Makes the client (a window of 854x480 pixels at GUI scale 2; the game folder is {@code -Dgame.dir}
 * or a new temporary folder), logs the player {@code Alex} in to the stand-in server, then plays the
 * session script named by the first argument, or read from standard input. The game's clock starts
 * at the wall time, or at {@code -Dgame.epoch} (milliseconds since 1970) for a repeatable session.
 *
 * <p>One command a line; blank lines and lines starting with {@code #} are skipped. Where TEXT ends
 * a command it is the rest of the line, spaces included. Positions are GUI units; the chat screen's
 * input acts on the frame drawn last, so the commands of the player (type, key, preedit, move,
 * click, scroll) need an open screen and first draw a frame, unprinted. A command that is unknown
 * or has bad arguments is reported on standard error and the session goes on.
 * <pre>
 * size W H               the window's size in pixels
 * scale N                the GUI scale option (0: as large as fits; the window caps it)
 * option NAME VALUE      chatVisibility full|system|hidden; chatOpacity, chatScale, chatWidth,
 *                        chatHeightFocused, chatHeightUnfocused: a number from 0 to 1
 * setting NAME VALUE     vectorFont or fullMotion, true|false, into GAMEDIR/config/daumui.properties
 * join                   logs in again (a new session)
 * player NAME            another player comes online
 * chat NAME TEXT         NAME's chat message (NAME comes online if needed)
 * whisper NAME TEXT      NAME whispers to you
 * disguised NAME TEXT[ :: ATTRS]  chat from NAME that the server does not vouch for (ATTRS as for system)
 * system TEXT[ :: ATTRS] a system message; ATTRS, after " :: ", are any of
 *                          color=#RRGGBB  click=/command  suggest=/text  hover=tip text
 *                        (a value runs up to the space before the next attribute, or to the end of
 *                        the line, spaces included; all apply to the whole message;
 *                        click runs the command when clicked, suggest puts the text into the input)
 * drop                   the server silently drops the next chat or command you send
 * open [TEXT]            opens the chat screen, its input holding TEXT
 * close                  closes the screen
 * type TEXT              types TEXT into the screen
 * key NAME [ctrl] [shift] presses enter, escape, backspace, tab, home, end, left, right, up or down
 * preedit TEXT CARET     the input method composes TEXT with its caret at CARET; "preedit" alone ends it
 * move X Y               moves the mouse
 * click X Y [BUTTON] [shift]  clicks there (button 1 left, the default; 2 middle; 3 right)
 * scroll N               turns the wheel N notches (positive: older chat)
 * wait SECONDS           the clock runs on; 20 ticks a second, one frame drawn after each tick
 * frame                  draws a frame and prints it (see Frames.print), then
 *                          ime X,Y WxH                            the input method's area, when set
 *                          input "VALUE" cursor=N highlight=N      the chat input, when chat is open
 * shot FILE.png          draws a frame into a PNG at the window's pixel size
 * </pre>
 * The server answers what you send at the next tick: your chat comes back as your chat message,
 * {@code /tell NAME TEXT} (also msg, w) as your whisper when NAME is online (else "No player was
 * found"); it also knows help, list and me, and answers other commands with an error.
 */
public final class Main {
    /** The local player's name. */
    static final String USER = "Alex";

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        String dir = System.getProperty("game.dir");
        File gameDirectory = dir != null ? new File(dir) : Files.createTempDirectory("game").toFile();
        gameDirectory.mkdirs();
        Minecraft minecraft = new Minecraft(gameDirectory, 854, 480);
        Server server = new Server(minecraft);
        minecraft.connect(new ClientPacketListener(minecraft, server, USER));
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        PrintStream err = new PrintStream(System.err, true, StandardCharsets.UTF_8);
        try (BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            new Session(minecraft, server, out, err).play(in);
        }
        out.flush();
    }
}
