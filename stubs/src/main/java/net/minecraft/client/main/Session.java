// Plain stand-in for the game class net.minecraft.client.main.Session: plays a session script (the syntax is in README.md) against the client and the stand-in server.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.Server;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.ChatVisiblity;

final class Session {
    private static final Map<String, Integer> KEYS = Map.of("enter", 40, "escape", 41, "backspace", 42, "tab", 43,
            "home", 74, "end", 77, "right", 79, "left", 80, "down", 81, "up", 82);
    private static final Pattern ATTRIBUTE = Pattern.compile("(?:^|\\s)(color|click|suggest|hover)=");
    private static final long TICK = 50;
    /** The commands whose arguments are words; [WORD] is optional. */
    private static final List<String> USAGES = List.of("size W H", "scale N", "option NAME VALUE", "setting NAME VALUE",
            "join", "player NAME", "drop", "close", "key NAME [ctrl] [shift]", "move X Y", "click X Y [BUTTON] [shift]",
            "scroll N", "wait SECONDS", "frame");

    private final Minecraft minecraft;
    private final Server server;
    private final PrintStream out;
    private final PrintStream err;
    private final GuiRenderState state = new GuiRenderState();
    private long settingsWritten;
    private double mouseX;
    private double mouseY;
    private long nextTick = TICK;

    Session(Minecraft minecraft, Server server, PrintStream out, PrintStream err) {
        this.minecraft = minecraft;
        this.server = server;
        this.out = out;
        this.err = err;
    }

    void play(BufferedReader in) throws IOException {
        int lineNumber = 0;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lineNumber++;
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] command = line.split(" ", 2);
            try {
                run(command[0], command.length > 1 ? command[1] : "");
            } catch (IllegalArgumentException e) {
                // Bad arguments, also numbers that do not parse.
                err.println("line " + lineNumber + ": " + e.getMessage());
            }
        }
    }

    private void run(String name, String rest) {
        String[] a = words(name, rest);
        switch (name) {
            case "size" -> {
                minecraft.getWindow().setSize(positive(a[0]), positive(a[1]));
                minecraft.resizeDisplay();
            }
            case "scale" -> {
                int scale = Integer.parseInt(a[0]);
                if (scale < 0) throw bad("the GUI scale is 0 or more");
                minecraft.options.guiScale().set(scale);
                minecraft.resizeDisplay();
            }
            case "option" -> option(a);
            case "setting" -> setting(a);
            case "join" -> minecraft.connect(new ClientPacketListener(minecraft, server, Main.USER));
            case "player" -> server.online(a[0]);
            case "chat" -> {
                String[] t = nameAndText(rest, "chat NAME TEXT");
                server.chatFrom(t[0], t[1]);
            }
            case "whisper" -> {
                String[] t = nameAndText(rest, "whisper NAME TEXT");
                server.whisperFrom(t[0], t[1]);
            }
            case "disguised" -> {
                String[] t = nameAndText(rest, "disguised NAME TEXT[ :: ATTRS]");
                server.disguisedFrom(t[0], styled(t[1]));
            }
            case "system" -> server.system(styled(rest));
            case "drop" -> server.dropNext();
            case "open" -> minecraft.gui.setScreen(new ChatScreen(rest));
            case "close" -> minecraft.gui.setScreen(null);
            case "type" -> {
                if (rest.isEmpty()) throw bad("usage: type TEXT");
                rest.codePoints().forEach(screen()::charTyped);
            }
            case "key" -> key(a);
            case "preedit" -> preedit(rest);
            case "move" -> {
                double x = Double.parseDouble(a[0]);
                double y = Double.parseDouble(a[1]);
                Screen screen = screen();
                mouseX = x;
                mouseY = y;
                screen.mouseMoved(x, y);
            }
            case "click" -> click(a);
            case "scroll" -> {
                double notches = Double.parseDouble(a[0]);
                screen().mouseScrolled(mouseX, mouseY, 0, notches);
            }
            case "wait" -> {
                double seconds = Double.parseDouble(a[0]);
                if (!(seconds >= 0)) throw bad("time only goes forward");
                play(Math.round(seconds * 1000));
            }
            case "frame" -> {
                frame();
                out.print(Frames.print(state, minecraft));
                int[] ime = minecraft.getWindow().textInputArea();
                if (ime != null) out.println("ime " + ime[0] + "," + ime[1] + " " + ime[2] + "x" + ime[3]);
                if (minecraft.gui.screen() instanceof ChatScreen chat) {
                    EditBox input = chat.getInput();
                    String value = input.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
                    out.println("input \"" + value + "\" cursor=" + input.getCursorPosition()
                            + " highlight=" + input.getHighlightPos());
                }
            }
            case "shot" -> {
                if (rest.isBlank()) throw bad("usage: shot FILE.png");
                Path png = Path.of(rest.strip()).toAbsolutePath();
                if (!Files.isDirectory(png.getParent())) throw bad("no folder " + png.getParent());
                frame();
                try {
                    Frames.shot(state, minecraft, png);
                } catch (UncheckedIOException e) {
                    throw bad("cannot write " + rest.strip() + ": " + e.getCause().getMessage());
                }
            }
            default -> throw bad("unknown command: " + name);
        }
    }

    private static IllegalArgumentException bad(String message) {
        return new IllegalArgumentException(message);
    }

    /** The words after a command that takes words (null for the others), as many as its usage allows. */
    private static String[] words(String name, String rest) {
        for (String usage : USAGES) {
            String[] parts = usage.split(" ");
            if (!parts[0].equals(name)) continue;
            int most = parts.length - 1;
            int least = (int) Stream.of(parts).filter(part -> !part.startsWith("[")).count() - 1;
            String[] words = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
            if (words.length < least || words.length > most) throw bad("usage: " + usage);
            return words;
        }
        return null;
    }

    private static int positive(String number) {
        int value = Integer.parseInt(number);
        if (value <= 0) throw bad("not a size: " + number);
        return value;
    }

    private static String[] nameAndText(String rest, String usage) {
        String[] a = rest.split(" ", 2);
        if (a.length < 2 || a[0].isEmpty() || a[1].isBlank()) throw bad("usage: " + usage);
        return a;
    }

    /** The open screen, after a frame: the player acts on what it shows now. */
    private Screen screen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) throw bad("no screen is open");
        frame();
        return screen;
    }

    private void option(String[] a) {
        Options options = minecraft.options;
        if (a[0].equals("chatVisibility")) {
            try {
                options.chatVisibility().set(ChatVisiblity.valueOf(a[1].toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                throw bad("chatVisibility is full, system or hidden");
            }
            return;
        }
        OptionInstance<Double> option = switch (a[0]) {
            case "chatOpacity" -> options.chatOpacity();
            case "chatScale" -> options.chatScale();
            case "chatWidth" -> options.chatWidth();
            case "chatHeightFocused" -> options.chatHeightFocused();
            case "chatHeightUnfocused" -> options.chatHeightUnfocused();
            default -> throw bad("unknown option: " + a[0]);
        };
        double value = Double.parseDouble(a[1]);
        if (!(value >= 0 && value <= 1)) throw bad(a[0] + " runs from 0 to 1");
        option.set(value);
    }

    /** Writes the daumui settings file with both keys (true when not set before). */
    private void setting(String[] a) {
        if (!a[0].matches("vectorFont|fullMotion")) throw bad("unknown setting: " + a[0]);
        if (!a[1].matches("true|false")) throw bad(a[0] + " is true or false");
        Path file = minecraft.gameDirectory.toPath().resolve("config/daumui.properties");
        Properties values = new Properties();
        try {
            if (Files.isRegularFile(file)) {
                try (Reader in = Files.newBufferedReader(file)) {
                    values.load(in);
                }
            }
            values.setProperty(a[0], a[1]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, "vectorFont=" + values.getProperty("vectorFont", "true") + "\n"
                    + "fullMotion=" + values.getProperty("fullMotion", "true") + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A later time each write, so a reader that goes by the file's time sees every change.
        settingsWritten = Math.max(System.currentTimeMillis(), settingsWritten + 1000);
        file.toFile().setLastModified(settingsWritten);
    }

    /** The message, then its attributes after " :: ". */
    private static Component styled(String rest) {
        String[] parts = rest.split(" :: ", 2);
        if (parts[0].isBlank()) throw bad("no text before the attributes");
        Style style = Style.EMPTY;
        if (parts.length > 1) {
            String attributes = parts[1].stripLeading();
            Matcher m = ATTRIBUTE.matcher(attributes);
            if (!m.lookingAt()) throw bad("attributes are color=#RRGGBB click=/command suggest=/text hover=tip text");
            // Each value runs up to the next attribute.
            String key = m.group(1);
            int at = m.end();
            while (true) {
                boolean more = m.find(at);
                style = attribute(style, key, attributes.substring(at, more ? m.start() : attributes.length()));
                if (!more) break;
                key = m.group(1);
                at = m.end();
            }
        }
        return Component.literal(parts[0]).setStyle(style);
    }

    private static Style attribute(Style style, String key, String value) {
        if (value.isEmpty()) throw bad(key + " needs a value");
        return switch (key) {
            case "color" -> {
                if (!value.matches("#[0-9a-fA-F]{6}")) throw bad("color is #RRGGBB");
                yield style.withColor(Integer.parseInt(value.substring(1), 16));
            }
            case "click" -> style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, value));
            case "suggest" -> style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, value));
            default -> style.withHoverEvent(new HoverEvent(Component.literal(value)));
        };
    }

    private void key(String[] a) {
        Integer code = KEYS.get(a[0]);
        if (code == null) throw bad("unknown key: " + a[0] + " (enter, escape, backspace, tab, home, end, left, right, up, down)");
        int modifiers = 0;
        for (int i = 1; i < a.length; i++) {
            switch (a[i]) {
                case "ctrl" -> modifiers |= 0x40;
                case "shift" -> modifiers |= 0x01;
                default -> throw bad("usage: key NAME [ctrl] [shift]");
            }
        }
        KeyEvent event = new KeyEvent(code, modifiers);
        Screen screen = screen();
        withShift(event.hasShiftDown(), () -> screen.keyPressed(event));
    }

    /** TEXT CARET, or nothing to end the composition. */
    private void preedit(String rest) {
        PreeditEvent event = null;
        if (!rest.isBlank()) {
            int space = rest.stripTrailing().lastIndexOf(' ');
            if (space <= 0) throw bad("usage: preedit TEXT CARET");
            String text = rest.substring(0, space);
            int caret = Integer.parseInt(rest.substring(space + 1).strip());
            if (caret < 0 || caret > text.length()) throw bad("the caret lies in the text: 0 to " + text.length());
            event = new PreeditEvent(text, caret);
        }
        screen().preeditUpdated(event);
    }

    private void click(String[] a) {
        double x = Double.parseDouble(a[0]);
        double y = Double.parseDouble(a[1]);
        int button = 1;
        boolean shift = false;
        for (int i = 2; i < a.length; i++) {
            if (a[i].equals("shift")) shift = true;
            else if (i == 2 && a[i].matches("[1-9]")) button = Integer.parseInt(a[i]);
            else throw bad("usage: click X Y [BUTTON] [shift]");
        }
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        Screen screen = screen();
        withShift(shift, () -> screen.mouseClicked(event, false));
    }

    /** Gives the screen the player's input, Shift held down while it does. */
    private static void withShift(boolean shift, Runnable input) {
        Minecraft.setShiftDown(shift);
        try {
            input.run();
        } finally {
            Minecraft.setShiftDown(false);
        }
    }

    /** Runs the clock on: a tick and a frame every 50 ms of game time. */
    private void play(long ms) {
        long end = Util.getMillis() + ms;
        for (; nextTick <= end; nextTick += TICK) {
            Util.advance(nextTick - Util.getMillis());
            minecraft.tick();
            frame();
        }
        Util.advance(end - Util.getMillis());
    }

    /** Extracts one frame into the render state. */
    private void frame() {
        state.reset();
        int x = (int) Math.floor(mouseX);
        int y = (int) Math.floor(mouseY);
        minecraft.gui.extractRenderState(new GuiGraphicsExtractor(minecraft, state, x, y), x, y);
    }
}
