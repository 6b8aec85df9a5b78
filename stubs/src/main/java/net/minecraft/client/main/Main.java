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
 * Makes the client (854x480 pixels, GUI scale 2), logs the player Alex in to the stand-in server and
 * plays the session script named by the first argument, or read from standard input. The script
 * syntax is described in README.md.
 */
public final class Main {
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
