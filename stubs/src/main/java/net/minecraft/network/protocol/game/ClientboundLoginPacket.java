// Plain stand-in for the game class net.minecraft.network.protocol.game.ClientboundLoginPacket: the server's welcome to a joining player.
package net.minecraft.network.protocol.game;

import com.mojang.authlib.GameProfile;

/**
 * @param profile who the server logged the player in as
 */
public record ClientboundLoginPacket(GameProfile profile) {
}
