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

    public ClientPacketListener(Minecraft minecraft, Server server, String user) {
        this.minecraft = minecraft;
        this.server = server;
        this.user = user;
    }

    public void login() {
        handleLogin(server.login(user));
    }

    public void handleLogin(ClientboundLoginPacket packet) {
        minecraft.player = new LocalPlayer(this, packet.profile());
    }

    public void sendChat(String message) {
        // The text goes straight to the in-process Server, unlike the game, which sends a chat
        // packet over the connection.
        server.receiveChat(message);
    }

    public void sendCommand(String command) {
        server.receiveCommand(command);
    }

    public List<Server.Command> getCommands() {
        return server.commands();
    }

    public List<String> getOnlinePlayers() {
        return server.playerNames();
    }

    public void tick() {
        server.tick();
    }
}
