// Plain stand-in for the game class net.minecraft.client.Minecraft: the client, holding the options, the window, the fonts, the GUI, the player and the connection.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.packs.resources.ResourceManager;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;
    private static boolean shiftDown;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font;
    public final Gui gui;
    @Nullable
    public LocalPlayer player;
    private final Window window;
    private final FontManager fontManager;
    private final TextureManager textureManager;
    private final ChatListener chatListener;
    @Nullable
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory, int width, int height) {
        instance = this;
        this.gameDirectory = gameDirectory;
        ResourceManager resources = ResourceManager.classPath();
        window = new Window(width, height);
        fontManager = new FontManager(resources);
        fontManager.load();
        font = new Font(fontManager);
        textureManager = new TextureManager(resources);
        gui = new Gui(this);
        chatListener = new ChatListener(this);
        resizeDisplay();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * The game reads Shift from the keyboard; here it is a flag that only setShiftDown changes.
     */
    public static boolean hasShiftDown() {
        return shiftDown;
    }

    public static void setShiftDown(boolean down) {
        shiftDown = down;
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ChatListener getChatListener() {
        return chatListener;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void connect(ClientPacketListener connection) {
        gui.setScreen(null);
        this.connection = connection;
        connection.login();
    }

    public void resizeDisplay() {
        window.setGuiScale(window.calculateScale(options.guiScale().get()));
        if (gui.screen() != null) gui.screen().resize(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /**
     * Only the connection and the GUI's tick count advance here; the game's tick also runs the
     * world, the screens and the input.
     */
    public void tick() {
        if (connection != null) connection.tick();
        gui.tick();
    }
}
