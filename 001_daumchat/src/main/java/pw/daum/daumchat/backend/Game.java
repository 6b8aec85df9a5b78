package pw.daum.daumchat.backend;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.network.chat.Component;

/** The few things the chat reads from the game, and the one it does to an edit box. */
public final class Game {
    private Game() {}

    /** The game's chat. */
    public static ChatComponent chat() {
        return Minecraft.getInstance().gui.getChat();
    }

    /** The GUI's tick counter. */
    public static int ticks() {
        return Minecraft.getInstance().gui.getGuiTicks();
    }

    /** The chat scale option. */
    public static float chatScale() {
        return Minecraft.getInstance().options.chatScale().get().floatValue();
    }

    /** The chat's width in GUI pixels, before the chat scale. */
    public static int chatWidth() {
        return chat().getWidth();
    }

    /** How many ticks ago a chat line was added; 0 for anything else. */
    public static int age(Object line) {
        return line instanceof GuiMessage m ? Math.max(0, ticks() - m.addedTime()) : 0;
    }

    /** A chat line's content; empty for anything else. */
    public static Component content(Object line) {
        return line instanceof GuiMessage m ? m.content() : Component.empty();
    }

    /** Moves the box's cursor, extending the selection when asked. */
    public static void moveCursor(EditBox box, int at, boolean extend) {
        box.moveCursorTo(at, extend);
    }

    /** Whether Shift is held. */
    public static boolean shiftDown() {
        return Minecraft.getInstance().hasShiftDown();
    }
}
