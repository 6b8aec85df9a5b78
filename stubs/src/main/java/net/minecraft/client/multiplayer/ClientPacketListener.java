// Plain stand-in for the game class net.minecraft.client.multiplayer.ClientPacketListener: the client's side of the connection: logging in, sending chat and commands.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Server server;
    private final String user;

    /** A connection to the server for the named user. */
    public ClientPacketListener(Minecraft minecraft, Server server, String user) {
        this.minecraft = minecraft;
        this.server = server;
        this.user = user;
    }

    /** Asks to join; the server's answer starts the session. */
    public void login() {
        handleLogin(server.login(user));
    }

    /** A new session: the player as the server knows it. */
    public void handleLogin(ClientboundLoginPacket packet) {
        minecraft.player = new LocalPlayer(this, packet.profile());
    }

    public void sendChat(String message) {
        server.receiveChat(message);
    }

    /** A command line without its slash. */
    public void sendCommand(String command) {
        server.receiveCommand(command);
    }

    /** The commands the server offers. */
    public List<Server.Command> getCommands() {
        return server.commands();
    }

    /** The names of the players online. */
    public List<String> getOnlinePlayers() {
        return server.playerNames();
    }

    /** Handles what came in since the last tick. */
    public void tick() {
        server.tick();
    }
}
