// Plain stand-in for the game class net.minecraft.client.gui.components.CommandSuggestions: completes and explains the command being typed in a text field, from the commands the server offers.
package net.minecraft.client.gui.components;

import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.Server;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec2;

import org.jetbrains.annotations.Nullable;

// Only input starting with "/" is a command; positions are indexes into the whole input, slash included.
public class CommandSuggestions {
    /**
     * These are fixed in this stub, whereas the game's class takes the row limit, the anchoring to
     * the bottom and the fill colour as constructor arguments.
     */
    private static final int ROWS = 10;
    private static final Style ERROR = Style.EMPTY.withColor(0xFF5555);
    private static final int[] ARGUMENTS = {0xFFFF55, 0x55FF55, 0xFF55FF, 0xFFAA00};

    private final Minecraft minecraft;
    private final Screen screen;
    private final EditBox input;
    private final Font font;
    private final List<FormattedCharSequence> commandUsage = new ArrayList<>();
    private int commandUsagePosition;
    private int commandUsageWidth;
    @Nullable
    private Suggestions pending;
    @Nullable
    private SuggestionsList suggestions;
    /** Set while a chosen suggestion is put into the field, so the list stays. */
    private boolean keepSuggestions;

    public CommandSuggestions(Minecraft minecraft, Screen screen, EditBox input, Font font) {
        this.minecraft = minecraft;
        this.screen = screen;
        this.input = input;
        this.font = font;
        input.addFormatter(this::format);
    }

    private List<Server.Command> commands() {
        ClientPacketListener connection = minecraft.getConnection();
        return connection == null ? List.of() : connection.getCommands();
    }

    @Nullable
    private Server.Command command(String name) {
        for (Server.Command command : commands()) if (command.name().equals(name)) return command;
        return null;
    }

    private boolean anyStartsWith(String prefix) {
        for (Server.Command command : commands()) if (command.name().startsWith(prefix)) return true;
        return false;
    }

    private static String[] arguments(@Nullable Server.Command command) {
        return command == null || command.usage().isEmpty() ? new String[0] : command.usage().split(" ");
    }

    /** Works out suggestions and usage again after each edit. */
    public void updateCommandInfo() {
        String text = input.getValue();
        if (!keepSuggestions) {
            input.setSuggestion(null);
            suggestions = null;
        }
        commandUsage.clear();
        pending = null;
        // Chat text that is not a command gets no suggestions in this stub. Unless set to commands
        // only, the game's class suggests player names and custom completions for the last word.
        if (!text.startsWith("/")) return;
        int cursor = input.getCursorPosition();
        // Here suggestions are worked out at once from the command list. The game's class asks
        // Brigadier's dispatcher for them as a future that completes later, and some come from the
        // server.
        pending = suggest(text, cursor);
        if (keepSuggestions) return;
        updateUsageInfo(parse(text, cursor), pending);
        if (!pending.isEmpty()) showSuggestions();
    }

    /** The line up to the cursor: the command named, with the usage of its arguments still to come. */
    private ParseResults<Object> parse(String text, int cursor) {
        String line = text.substring(1, Math.max(1, cursor));
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        Server.Command command = command(name);
        if (command == null) {
            boolean typing = space < 0 && anyStartsWith(name);
            return new ParseResults<>(line, minecraft.player, null,
                    typing ? null : Component.literal("Unknown or incomplete command: " + name));
        }
        if (space < 0) return new ParseResults<>(line, minecraft.player, null, null);
        String[] usage = arguments(command);
        int typed = (int) line.substring(space + 1).chars().filter(c -> c == ' ').count();
        List<String> left = new ArrayList<>();
        if (usage.length > 0) left.add(String.join(" ", List.of(usage).subList(Math.min(typed, usage.length - 1), usage.length)));
        int argument = 1 + line.lastIndexOf(' ') + 1;
        return new ParseResults<>(line, minecraft.player, new SuggestionContext<>(name, argument, left), null);
    }

    /** What completes the word at the cursor: a command name, or a player's name after a whisper command. */
    private Suggestions suggest(String text, int cursor) {
        String before = text.substring(0, cursor);
        int space = before.indexOf(' ');
        int start = space < 0 ? 1 : before.lastIndexOf(' ') + 1;
        String typed = before.substring(start);
        Server.Command command = space < 0 ? null : command(before.substring(1, space));
        boolean first = start == space + 1;
        List<Suggestion> list = new ArrayList<>();
        if (command != null && first && command.whisper()) {
            List<String> names = new ArrayList<>(minecraft.getConnection().getOnlinePlayers());
            names.sort(String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                if (name.toLowerCase().startsWith(typed.toLowerCase())) {
                    list.add(new Suggestion(start, cursor, name, Component.literal("A player online")));
                }
            }
        } else if (space < 0 || command != null && first && command.name().equals("help")) {
            for (Server.Command c : commands()) {
                if (c.name().startsWith(typed)) list.add(new Suggestion(start, cursor, c.name(), Component.literal(c.description())));
            }
        }
        return new Suggestions(list);
    }

    private List<FormattedCharSequence> fillNodeUsage(SuggestionContext<?> context, Style style) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : context.usage) lines.add(FormattedCharSequence.forward(line, style));
        return lines;
    }

    /** The usage lines (or the parse error), under the argument but inside the field. */
    private void updateUsageInfo(ParseResults<?> parse, Suggestions suggestions) {
        commandUsage.clear();
        int anchor = 0;
        if (parse.getError() != null) {
            commandUsage.add(FormattedCharSequence.forward(parse.getError().getString(), ERROR));
        } else if (parse.getContext() != null && suggestions.isEmpty()) {
            commandUsage.addAll(fillNodeUsage(parse.getContext(), Style.EMPTY.withColor(0xAAAAAA)));
            anchor = parse.getContext().startPos;
        }
        commandUsageWidth = 0;
        for (FormattedCharSequence line : commandUsage) commandUsageWidth = Math.max(commandUsageWidth, font.width(line));
        int room = Math.max(0, input.getScreenX(0) + input.getInnerWidth() - commandUsageWidth);
        commandUsagePosition = Mth.clamp(input.getScreenX(anchor), 0, room);
    }

    /** Opens the list above the field, under the word it completes. */
    public void showSuggestions() {
        // This stub takes no narration flag and narrates nothing. In the game's class,
        // showSuggestions takes a boolean that can have the first suggestion narrated.
        if (pending == null || pending.isEmpty()) {
            suggestions = null;
            return;
        }
        List<Suggestion> list = pending.getList();
        int width = 0;
        for (Suggestion suggestion : list) width = Math.max(width, font.width(suggestion.getText()));
        int room = input.getScreenX(0) + input.getInnerWidth() - width;
        int x = Math.max(0, Math.min(input.getScreenX(list.get(0).getStart()), room));
        int y = this.screen.height - 12 - Math.min(list.size(), ROWS) * 12;
        suggestions = new SuggestionsList(x, y, width, list);
    }

    public void hide() {
        suggestions = null;
        input.setSuggestion(null);
    }

    /** Tab opens the list; while it is open, Tab, Up, Down and Escape go to it. */
    public boolean keyPressed(KeyEvent event) {
        if (suggestions != null) return suggestions.keyPressed(event);
        if (event.key() == 43 && pending != null && !pending.isEmpty()) {
            showSuggestions();
            return true;
        }
        return false;
    }

    /**
     * Only clicks reach the open list in this stub. The game's class also lets the mouse wheel
     * scroll it.
     */
    public boolean mouseClicked(MouseButtonEvent event) {
        return suggestions != null && suggestions.mouseClicked((int) event.x(), (int) event.y());
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (suggestions != null) suggestions.extractRenderState(g, mouseX, mouseY);
        else extractUsage(g);
    }

    public void extractUsage(GuiGraphicsExtractor g) {
        int top = screen.height - 12 - commandUsage.size() * 12;
        for (FormattedCharSequence line : commandUsage) {
            g.fill(commandUsagePosition - 1, top, commandUsagePosition + commandUsageWidth + 1, top + 12, 0xD0000000);
            g.text(font, line, commandUsagePosition, top + 2, 0xFFFFFFFF, true);
            top += 12;
        }
    }

    /** Colours a command: the known command's name, then each argument (the last one takes the rest). */
    @Nullable
    private FormattedCharSequence format(String text, int first) {
        String value = input.getValue();
        if (!value.startsWith("/")) return null;
        int at = value.indexOf(' ') < 0 ? value.length() : value.indexOf(' ');
        String name = value.substring(1, at);
        Server.Command command = command(name);
        Style[] styles = new Style[value.length()];
        Arrays.fill(styles, 0, at, command != null ? Style.EMPTY.withColor(0x55FFFF) : anyStartsWith(name) ? Style.EMPTY : ERROR);
        Arrays.fill(styles, at, value.length(), command == null ? ERROR : Style.EMPTY);
        // Arguments are split at spaces and matched against the usage words here. The game's class
        // colours the ranges that Brigadier parsed for each argument.
        String[] arguments = arguments(command);
        for (int i = 0; i < arguments.length && at < value.length(); i++) {
            int start = at + 1;
            at = i == arguments.length - 1 || value.indexOf(' ', start) < 0 ? value.length() : value.indexOf(' ', start);
            Arrays.fill(styles, start, at, Style.EMPTY.withColor(ARGUMENTS[i % ARGUMENTS.length]));
        }
        // The shown part of the value, a piece per style.
        List<FormattedCharSequence> parts = new ArrayList<>();
        int end = Math.min(text.length(), value.length() - first);
        for (int from = 0, to; from < end; from = to) {
            for (to = from + 1; to < end && styles[first + to].equals(styles[first + from]); ) to++;
            parts.add(FormattedCharSequence.forward(text.substring(from, to), styles[first + from]));
        }
        return FormattedCharSequence.composite(parts);
    }

    /** The open list: up to ten rows over the suggestions, one of them current. */
    private class SuggestionsList {
        private final Rect2i rect;
        private final List<Suggestion> suggestionList;
        /** The field's value the suggestions were made for. */
        private final String originalContents;
        private int offset;
        private int current;
        private Vec2 lastMouse = Vec2.ZERO;
        /** Set once a suggestion was put in: Tab then moves on to the next one. */
        private boolean tabCycles;

        SuggestionsList(int x, int y, int width, List<Suggestion> suggestionList) {
            this.rect = new Rect2i(x - 1, y, width + 1, Math.min(suggestionList.size(), ROWS) * 12);
            this.suggestionList = suggestionList;
            this.originalContents = input.getValue();
            select(0);
        }

        /** The rows in view, the current one yellow. */
        public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
            for (int i = 0; i < rect.getHeight() / 12; i++) {
                int top = rect.getY() + 12 * i;
                g.fill(rect.getX(), top, rect.getX() + rect.getWidth(), top + 12, 0xD0000000);
                g.text(font, suggestionList.get(i + offset).getText(), rect.getX() + 1, top + 2,
                        i + offset == current ? 0xFFFFFF00 : 0xFFAAAAAA, true);
            }
        }

        /** A click on a row puts that suggestion in. */
        boolean mouseClicked(int x, int y) {
            if (x < rect.getX() || x >= rect.getX() + rect.getWidth() || y < rect.getY() || y >= rect.getY() + rect.getHeight()) {
                return false;
            }
            int row = (y - rect.getY()) / 12 + offset;
            if (row < suggestionList.size()) {
                select(row);
                useSuggestion();
            }
            return true;
        }

        boolean keyPressed(KeyEvent event) {
            switch (event.key()) {
                case 82 -> cycle(-1);
                case 81 -> cycle(1);
                case 43 -> {
                    if (tabCycles) cycle(event.hasShiftDown() ? -1 : 1);
                    useSuggestion();
                }
                case 41 -> hide();
                default -> {
                    return false;
                }
            }
            return true;
        }

        private void cycle(int step) {
            select(Math.floorMod(current + step, suggestionList.size()));
            int rows = Math.min(suggestionList.size(), ROWS);
            if (current < offset) offset = current;
            else if (current >= offset + rows) offset = current - rows + 1;
        }

        /** Makes a suggestion current; the field shows in grey what it would add after the cursor. */
        public void select(int index) {
            current = index;
            String applied = suggestionList.get(index).apply(originalContents);
            String value = input.getValue();
            boolean after = input.getCursorPosition() == value.length() && applied.startsWith(value) && applied.length() > value.length();
            input.setSuggestion(after ? applied.substring(value.length()) : null);
        }

        private void useSuggestion() {
            Suggestion suggestion = suggestionList.get(current);
            keepSuggestions = true;
            input.setValue(suggestion.apply(originalContents));
            input.moveCursorTo(suggestion.getStart() + suggestion.getText().length(), false);
            keepSuggestions = false;
            input.setSuggestion(null);
            tabCycles = true;
        }
    }
}
