// Plain stand-in for the game class net.minecraft.client.gui.components.ChatComponent: the chat's lines (newest first), its scroll, the player's recent messages, and its drawing.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.world.entity.player.ChatVisiblity;

import org.jetbrains.annotations.Nullable;

public class ChatComponent {
    public enum DisplayMode {
        HUD(false),
        FOREGROUND(true);

        public final boolean foreground;

        DisplayMode(boolean foreground) {
            this.foreground = foreground;
        }
    }

    private static final int MAX_MESSAGES = 100;
    // A line stays on the HUD this many ticks.
    private static final int HUD_TICKS = 200;
    private static final int BOTTOM = 40;

    private final Minecraft minecraft;
    // Newest first; the recent chat oldest first.
    private final List<GuiMessage> allMessages = new ArrayList<>();
    private final List<String> recentChat = new ArrayList<>();
    private int chatScrollbarPos;

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component content, @Nullable MessageSignature signature, GuiMessageSource source,
                           @Nullable GuiMessageTag tag) {
        // Each message is stored and drawn as a single line; the game also wraps it into lines
        // that fit the chat width, and scrolls and counts by those lines.
        allMessages.add(0, new GuiMessage(minecraft.gui.getGuiTicks(), content, signature, source, tag));
        if (isChatFocused() && chatScrollbarPos > 0) scrollChat(1);
        while (allMessages.size() > MAX_MESSAGES) allMessages.remove(allMessages.size() - 1);
    }

    private boolean isChatFocused() {
        return minecraft.gui.screen() instanceof ChatScreen;
    }

    public void scrollChat(int lines) {
        int most = Math.max(0, allMessages.size() - linesPerPage(isChatFocused()));
        chatScrollbarPos = Math.max(0, Math.min(most, chatScrollbarPos + lines));
    }

    public void resetChatScroll() {
        chatScrollbarPos = 0;
    }

    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.get(recentChat.size() - 1).equals(message)) recentChat.add(message);
        if (recentChat.size() > MAX_MESSAGES) recentChat.remove(0);
    }

    public List<String> getRecentChat() {
        return recentChat;
    }

    public static int getHeight(double option) {
        return (int) Math.floor(option * 160 + 20);
    }

    public int getWidth() {
        return (int) Math.floor(minecraft.options.chatWidth().get() * 280 + 40);
    }

    private int linesPerPage(boolean focused) {
        double option = focused ? minecraft.options.chatHeightFocused().get() : minecraft.options.chatHeightUnfocused().get();
        // Lines are always 9 pixels here; the game's line height also depends on the line spacing
        // option, and the chat scale option, which the game applies when drawing, is not used
        // anywhere in this class.
        return Math.max(1, getHeight(option) / 9);
    }

    private void visible(int screenHeight, int tick, DisplayMode mode, LineVisitor visitor) {
        if (minecraft.options.chatVisibility().get() == ChatVisiblity.HIDDEN) return;
        int shown = 0;
        int page = linesPerPage(mode.foreground);
        for (int i = chatScrollbarPos; i < allMessages.size() && shown < page; i++) {
            GuiMessage message = allMessages.get(i);
            int age = tick - message.addedTime();
            double fade = 1;
            if (!mode.foreground) {
                double left = Math.max(0, Math.min(1, (1 - age / (double) HUD_TICKS) * 10));
                fade = left * left;
            }
            if (fade <= 0) continue;
            shown++;
            visitor.line(message, screenHeight - BOTTOM - shown * 9, fade);
        }
    }

    private interface LineVisitor {
        void line(GuiMessage message, int top, double fade);
    }

    public void extractRenderState(GuiGraphicsExtractor g, Font font, int tick, int mouseX, int mouseY,
                                   DisplayMode mode, boolean insertions) {
        double opacity = minecraft.options.chatOpacity().get() * 0.9 + 0.1;
        int width = getWidth();
        visible(g.guiHeight(), tick, mode, (message, top, fade) -> {
            int alpha = (int) (255 * fade * opacity);
            if (alpha <= 3) return;
            g.fill(0, top, width + 8, top + 9, (alpha / 2) << 24);
            g.text(font, message.content(), 4, top + 1, alpha << 24 | 0xFFFFFF, true);
        });
    }

    public void captureClickableText(ActiveTextCollector out, int screenHeight, int tick, DisplayMode mode) {
        visible(screenHeight, tick, mode, (message, top, fade) ->
                out.accept(4, top + 1, message.content().getVisualOrderText()));
    }
}
