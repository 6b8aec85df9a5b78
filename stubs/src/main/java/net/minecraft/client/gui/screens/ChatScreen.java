// Plain stand-in for the game class net.minecraft.client.gui.screens.ChatScreen: the open chat: an input field, command suggestions, the recent-chat walk, and clicks on chat text.
package net.minecraft.client.gui.screens;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.PreeditEvent;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;

public class ChatScreen extends Screen {
    protected EditBox input;
    CommandSuggestions commandSuggestions;
    private final String initial;
    private int historyPos = -1;
    private String historyBuffer = "";

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    protected void init() {
        ChatComponent chat = minecraft.gui.getChat();
        historyPos = chat.getRecentChat().size();
        String value = input != null ? input.getValue() : initial;
        input = new EditBox(font, 4, height - 12, width - 4, 12);
        commandSuggestions = new CommandSuggestions(minecraft, this, input, font);
        input.setResponder(text -> commandSuggestions.updateCommandInfo());
        input.setValue(value);
    }

    @Override
    public void removed() {
        minecraft.gui.getChat().resetChatScroll();
    }

    public EditBox getInput() {
        return input;
    }

    public boolean keyPressed(KeyEvent event) {
        if (commandSuggestions.keyPressed(event)) return true;
        switch (event.key()) {
            case 41 -> minecraft.gui.setScreen(null);
            case 40 -> {
                handleChatInput(input.getValue(), true);
                minecraft.gui.setScreen(null);
            }
            case 82 -> moveInHistory(-1);
            case 81 -> moveInHistory(1);
            default -> {
                return input.keyPressed(event);
            }
        }
        return true;
    }

    private void moveInHistory(int step) {
        List<String> recent = minecraft.gui.getChat().getRecentChat();
        int to = Math.max(0, Math.min(recent.size(), historyPos + step));
        if (to == historyPos) return;
        if (historyPos == recent.size()) historyBuffer = input.getValue();
        historyPos = to;
        input.setValue(to == recent.size() ? historyBuffer : recent.get(to));
    }

    @Override
    public boolean charTyped(int codePoint) {
        return input.charTyped(codePoint);
    }

    @Override
    public boolean preeditUpdated(@Nullable PreeditEvent event) {
        return input.preeditUpdated(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        int lines = (int) Math.signum(scrollY) * (int) Math.ceil(Math.abs(scrollY));
        if (lines == 0) return false;
        minecraft.gui.getChat().scrollChat(lines);
        return true;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (commandSuggestions.mouseClicked(event)) return true;
        if (event.button() == 1) {
            ChatComponent chat = minecraft.gui.getChat();
            ActiveTextCollector.ClickableStyleFinder finder =
                    new ActiveTextCollector.ClickableStyleFinder(font, (int) event.x(), (int) event.y())
                            .includeInsertions(Minecraft.hasShiftDown());
            chat.captureClickableText(finder, height, minecraft.gui.getGuiTicks(), ChatComponent.DisplayMode.FOREGROUND);
            Style style = finder.result();
            if (style != null && handleComponentClicked(style)) return true;
        }
        return input.mouseClicked(event, doubleClick);
    }

    private boolean handleComponentClicked(Style style) {
        if (Minecraft.hasShiftDown() && style.getInsertion() != null) {
            input.insertText(style.getInsertion());
            return true;
        }
        ClickEvent click = style.getClickEvent();
        if (click == null) return false;
        String value = click.value();
        if (click.action() == ClickEvent.Action.RUN_COMMAND) {
            String command = value.startsWith("/") ? value.substring(1) : value;
            minecraft.player.connection.sendCommand(command);
            minecraft.gui.setScreen(null);
        } else {
            input.setValue(value);
        }
        return true;
    }

    public String normalizeChatMessage(String message) {
        return message.trim().replaceAll("\\s+", " ");
    }

    public void handleChatInput(String message, boolean addToRecentChat) {
        String text = normalizeChatMessage(message);
        if (text.isEmpty()) return;
        if (addToRecentChat) minecraft.gui.getChat().addRecentChat(text);
        if (text.startsWith("/")) minecraft.player.connection.sendCommand(text.substring(1));
        else minecraft.player.connection.sendChat(text);
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        minecraft.gui.getChat().extractRenderState(g, font, minecraft.gui.getGuiTicks(), mouseX, mouseY,
                ChatComponent.DisplayMode.FOREGROUND, false);
        g.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.extractRenderState(g, mouseX, mouseY, delta);
        g.nextStratum();
        commandSuggestions.extractRenderState(g, mouseX, mouseY);
    }
}
