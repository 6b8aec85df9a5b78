/*
 * Hooks the end of login handling to call Chats.reset.
 */
package pw.daum.daumchat.mixin;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumchat.chat.Chats;

@Mixin(ClientPacketListener.class)
abstract class ClientPacketListenerMixin {
    /** A login starts a new session, so the chats are reset. */
    @Inject(method = "handleLogin", at = @At("TAIL"))
    private void daumchat$joined(ClientboundLoginPacket packet, CallbackInfo ci) {
        // Runs at TAIL, after vanilla's handling; if handleLogin throws first, the reset is
        // skipped.
        Chats.reset();
    }
}
