// Plain stand-in for the game class net.minecraft.client.gui.Gui: the open screen, the chat and the GUI's tick count.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;

import org.jetbrains.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    private final ChatComponent chat;
    @Nullable
    private Screen screen;
    private int guiTicks;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    @Nullable
    public Screen screen() {
        return screen;
    }

    /**
     * In the game the open screen lives on Minecraft, which sets it; here Gui holds and sets it.
     */
    public void setScreen(@Nullable Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        // The input method's area belongs to the screen that asked for it.
        minecraft.getWindow().clearTextInputArea();
        if (screen != null) {
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return guiTicks;
    }

    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (!(screen instanceof ChatScreen)) {
            chat.extractRenderState(g, minecraft.font, guiTicks, mouseX, mouseY, ChatComponent.DisplayMode.HUD, false);
        }
        g.nextStratum();
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, 0);
    }

    public void tick() {
        guiTicks++;
    }
}
