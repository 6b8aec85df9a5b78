// Plain stand-in for the game class net.minecraft.client.main.Session: plays a session script (the syntax is in Main) against the client and the stand-in server.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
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
    /** A game tick, in milliseconds. */
    private static final long TICK = 50;

    /** A command that cannot be played as written. */
    private static final class Bad extends RuntimeException {
        Bad(String message) {
            super(message);
        }
    }

    private final Minecraft minecraft;
    private final Server server;
    private final PrintStream out;
    private final PrintStream err;
    private final GuiRenderState state = new GuiRenderState();
    private final File settings;
    private final Properties settingValues = new Properties();
    private long settingsWritten;
    private double mouseX;
    private double mouseY;
    private long nextTick = TICK;
    private int lineNumber;

    Session(Minecraft minecraft, Server server, PrintStream out, PrintStream err) {
        this.minecraft = minecraft;
        this.server = server;
        this.out = out;
        this.err = err;
        settings = new File(minecraft.gameDirectory, "config/daumui.properties");
        settingValues.setProperty("vectorFont", "true");
        settingValues.setProperty("fullMotion", "true");
        if (settings.isFile()) {
            try (Reader in = Files.newBufferedReader(settings.toPath(), StandardCharsets.UTF_8)) {
                settingValues.load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    void play(BufferedReader in) throws IOException {
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lineNumber++;
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            int space = line.indexOf(' ');
            String name = space < 0 ? line : line.substring(0, space);
            String rest = space < 0 ? "" : line.substring(space + 1);
            try {
                run(name, rest);
            } catch (Bad | IllegalArgumentException e) {
                err.println("line " + lineNumber + ": " + e.getMessage());
            }
        }
    }

    private void run(String name, String rest) {
        switch (name) {
            case "size" -> {
                String[] a = args(rest, 2, 2, "size W H");
                minecraft.getWindow().setSize(positive(a[0]), positive(a[1]));
                minecraft.resizeDisplay();
            }
            case "scale" -> {
                int scale = Integer.parseInt(args(rest, 1, 1, "scale N")[0]);
                if (scale < 0) throw new Bad("the GUI scale is 0 or more");
                minecraft.options.guiScale().set(scale);
                minecraft.resizeDisplay();
            }
            case "option" -> option(args(rest, 2, 2, "option NAME VALUE"));
            case "setting" -> setting(args(rest, 2, 2, "setting NAME VALUE"));
            case "join" -> {
                args(rest, 0, 0, "join");
                minecraft.connect(new ClientPacketListener(minecraft, server, Main.USER));
            }
            case "player" -> server.online(args(rest, 1, 1, "player NAME")[0]);
            case "chat" -> {
                String[] a = nameAndText(rest, "chat NAME TEXT");
                server.chatFrom(a[0], a[1]);
            }
            case "whisper" -> {
                String[] a = nameAndText(rest, "whisper NAME TEXT");
                server.whisperFrom(a[0], a[1]);
            }
            case "disguised" -> {
                String[] a = nameAndText(rest, "disguised NAME TEXT[ :: ATTRS]");
                server.disguisedFrom(a[0], styled(a[1]));
            }
            case "system" -> server.system(styled(rest));
            case "drop" -> {
                args(rest, 0, 0, "drop");
                server.dropNext();
            }
            case "open" -> minecraft.gui.setScreen(new ChatScreen(rest));
            case "close" -> {
                args(rest, 0, 0, "close");
                minecraft.gui.setScreen(null);
            }
            case "type" -> {
                if (rest.isEmpty()) throw new Bad("usage: type TEXT");
                Screen screen = screen();
                rest.codePoints().forEach(screen::charTyped);
            }
            case "key" -> key(args(rest, 1, 3, "key NAME [ctrl] [shift]"));
            case "preedit" -> preedit(rest);
            case "move" -> {
                String[] a = args(rest, 2, 2, "move X Y");
                double x = Double.parseDouble(a[0]);
                double y = Double.parseDouble(a[1]);
                Screen screen = screen();
                mouseX = x;
                mouseY = y;
                screen.mouseMoved(x, y);
            }
            case "click" -> click(args(rest, 2, 4, "click X Y [BUTTON] [shift]"));
            case "scroll" -> {
                double notches = Double.parseDouble(args(rest, 1, 1, "scroll N")[0]);
                screen().mouseScrolled(mouseX, mouseY, 0, notches);
            }
            case "wait" -> {
                double seconds = Double.parseDouble(args(rest, 1, 1, "wait SECONDS")[0]);
                if (!(seconds >= 0)) throw new Bad("time only goes forward");
                play(Math.round(seconds * 1000));
            }
            case "frame" -> {
                args(rest, 0, 0, "frame");
                frame();
                out.print(Frames.print(state, minecraft));
                int[] ime = minecraft.getWindow().textInputArea();
                if (ime != null) out.println("ime " + ime[0] + "," + ime[1] + " " + ime[2] + "x" + ime[3]);
                if (minecraft.gui.screen() instanceof ChatScreen chat) {
                    EditBox input = chat.getInput();
                    out.println("input " + quoted(input.getValue()) + " cursor=" + input.getCursorPosition()
                            + " highlight=" + input.getHighlightPos());
                }
            }
            case "shot" -> {
                if (rest.isBlank()) throw new Bad("usage: shot FILE.png");
                Path png = Path.of(rest.strip()).toAbsolutePath();
                if (!Files.isDirectory(png.getParent())) throw new Bad("no folder " + png.getParent());
                frame();
                try {
                    Frames.shot(state, minecraft, png);
                } catch (UncheckedIOException e) {
                    throw new Bad("cannot write " + rest.strip() + ": " + e.getCause().getMessage());
                }
            }
            default -> throw new Bad("unknown command: " + name);
        }
    }

    /** The words of the arguments, between least and most of them. */
    private static String[] args(String rest, int least, int most, String usage) {
        String[] words = rest.isBlank() ? new String[0] : rest.strip().split("\\s+");
        if (words.length < least || words.length > most) throw new Bad("usage: " + usage);
        return words;
    }

    private static int positive(String number) {
        int value = Integer.parseInt(number);
        if (value <= 0) throw new Bad("not a size: " + number);
        return value;
    }

    private static String[] nameAndText(String rest, String usage) {
        int space = rest.indexOf(' ');
        if (space <= 0 || rest.substring(space + 1).isBlank()) throw new Bad("usage: " + usage);
        return new String[]{rest.substring(0, space), rest.substring(space + 1)};
    }

    private Screen screen() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) throw new Bad("no screen is open");
        // The player acts on what the screen shows now.
        frame();
        return screen;
    }

    private void option(String[] a) {
        if (a[0].equals("chatVisibility")) {
            try {
                minecraft.options.chatVisibility().set(ChatVisiblity.valueOf(a[1].toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException e) {
                throw new Bad("chatVisibility is full, system or hidden");
            }
            return;
        }
        OptionInstance<Double> option = switch (a[0]) {
            case "chatOpacity" -> minecraft.options.chatOpacity();
            case "chatScale" -> minecraft.options.chatScale();
            case "chatWidth" -> minecraft.options.chatWidth();
            case "chatHeightFocused" -> minecraft.options.chatHeightFocused();
            case "chatHeightUnfocused" -> minecraft.options.chatHeightUnfocused();
            default -> throw new Bad("unknown option: " + a[0]);
        };
        double value = Double.parseDouble(a[1]);
        if (!(value >= 0 && value <= 1)) throw new Bad(a[0] + " runs from 0 to 1");
        option.set(value);
    }

    /** Writes the daumui settings file with both keys. */
    private void setting(String[] a) {
        if (!a[0].equals("vectorFont") && !a[0].equals("fullMotion")) throw new Bad("unknown setting: " + a[0]);
        if (!a[1].equals("true") && !a[1].equals("false")) throw new Bad(a[0] + " is true or false");
        settingValues.setProperty(a[0], a[1]);
        try {
            Files.createDirectories(settings.toPath().getParent());
            try (Writer w = Files.newBufferedWriter(settings.toPath(), StandardCharsets.UTF_8)) {
                w.write("vectorFont=" + settingValues.getProperty("vectorFont") + "\n");
                w.write("fullMotion=" + settingValues.getProperty("fullMotion") + "\n");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // A later time each write, so a reader that goes by the file's time sees every change.
        settingsWritten = Math.max(System.currentTimeMillis(), settingsWritten + 1000);
        settings.setLastModified(settingsWritten);
    }

    /** The message, then its attributes after " :: ". */
    private static Component styled(String rest) {
        int split = rest.indexOf(" :: ");
        String text = split < 0 ? rest : rest.substring(0, split);
        if (text.isBlank()) throw new Bad("no text before the attributes");
        Style style = Style.EMPTY;
        if (split >= 0) {
            String attributes = rest.substring(split + 4).stripLeading();
            Matcher m = ATTRIBUTE.matcher(attributes);
            if (!m.lookingAt()) throw new Bad("attributes are color=#RRGGBB click=/command suggest=/text hover=tip text");
            int at = 0;
            String key = null;
            while (true) {
                boolean more = m.find(at);
                if (key != null) style = attribute(style, key, attributes.substring(at, more ? m.start() : attributes.length()));
                if (!more) break;
                key = m.group(1);
                at = m.end();
            }
        }
        return Component.literal(text).setStyle(style);
    }

    private static Style attribute(Style style, String key, String value) {
        if (value.isEmpty()) throw new Bad(key + " needs a value");
        return switch (key) {
            case "color" -> {
                if (!value.matches("#[0-9a-fA-F]{6}")) throw new Bad("color is #RRGGBB");
                yield style.withColor(Integer.parseInt(value.substring(1), 16));
            }
            case "click" -> style.withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, value));
            case "suggest" -> style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, value));
            default -> style.withHoverEvent(new HoverEvent(Component.literal(value)));
        };
    }

    private void key(String[] a) {
        Integer code = KEYS.get(a[0]);
        if (code == null) throw new Bad("unknown key: " + a[0] + " (enter, escape, backspace, tab, home, end, left, right, up, down)");
        int modifiers = 0;
        for (int i = 1; i < a.length; i++) {
            switch (a[i]) {
                case "ctrl" -> modifiers |= 0x40;
                case "shift" -> modifiers |= 0x01;
                default -> throw new Bad("usage: key NAME [ctrl] [shift]");
            }
        }
        Screen screen = screen();
        Minecraft.setShiftDown((modifiers & 1) != 0);
        try {
            screen.keyPressed(new KeyEvent(code, modifiers));
        } finally {
            Minecraft.setShiftDown(false);
        }
    }

    /** TEXT CARET, or nothing to end the composition. */
    private void preedit(String rest) {
        PreeditEvent event = null;
        if (!rest.isBlank()) {
            int space = rest.stripTrailing().lastIndexOf(' ');
            if (space <= 0) throw new Bad("usage: preedit TEXT CARET");
            String text = rest.substring(0, space);
            int caret = Integer.parseInt(rest.substring(space + 1).strip());
            if (caret < 0 || caret > text.length()) throw new Bad("the caret lies in the text: 0 to " + text.length());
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
            else throw new Bad("usage: click X Y [BUTTON] [shift]");
        }
        mouseX = x;
        mouseY = y;
        Screen screen = screen();
        Minecraft.setShiftDown(shift);
        try {
            screen.mouseClicked(new MouseButtonEvent(x, y, button), false);
        } finally {
            Minecraft.setShiftDown(false);
        }
    }

    /** Runs the clock on: a tick and a frame every 50 ms of game time. */
    private void play(long ms) {
        long end = Util.getMillis() + ms;
        while (nextTick <= end) {
            Util.advance(nextTick - Util.getMillis());
            minecraft.tick();
            frame();
            nextTick += TICK;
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

    private static String quoted(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
