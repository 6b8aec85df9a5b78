// Plain stand-in for the game class net.minecraft.client.player.LocalPlayer: the player at this client, with its connection.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer {
    public final ClientPacketListener connection;
    private final GameProfile profile;

    public LocalPlayer(ClientPacketListener connection, GameProfile profile) {
        this.connection = connection;
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    public GameProfile getGameProfile() {
        return profile;
    }
}
