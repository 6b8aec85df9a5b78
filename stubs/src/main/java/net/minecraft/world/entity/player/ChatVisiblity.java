// Plain stand-in for the game class net.minecraft.world.entity.player.ChatVisiblity: which chat the player sees.
package net.minecraft.world.entity.player;

public enum ChatVisiblity {
    /** Every message. */
    FULL,
    /** System messages only. */
    SYSTEM,
    /** No chat. */
    HIDDEN
}
