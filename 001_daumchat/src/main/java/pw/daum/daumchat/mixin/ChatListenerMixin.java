/*
 * Passes the sender and chat type of incoming chat to Capture before they reach the chat
 * component. Signed player messages are bracketed: Capture.player runs at the head of
 * showMessageToPlayer with the profile's id and name, and Capture.playerDone runs when it returns.
 * Disguised messages get a single Capture.disguised call at the head of their handler.
 */
package pw.daum.daumchat.mixin;

import com.mojang.authlib.GameProfile;

import java.time.Instant;

import net.minecraft.client.multiplayer.chat.ChatListener;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pw.daum.daumchat.chat.Capture;

@Mixin(ChatListener.class)
abstract class ChatListenerMixin {
    @Inject(method = "showMessageToPlayer", at = @At("HEAD"))
    private void daumchat$player(ChatType.Bound bound, PlayerChatMessage message, Component decorated, GameProfile profile, boolean onlySecure, Instant time, CallbackInfoReturnable<Boolean> cir) {
        Capture.player(bound, message, profile.id(), profile.name());
    }

    /**
     * A RETURN injection fires at every return point, so playerDone runs whichever branch ends the
     * call.
     */
    @Inject(method = "showMessageToPlayer", at = @At("RETURN"))
    private void daumchat$playerDone(ChatType.Bound bound, PlayerChatMessage message, Component decorated, GameProfile profile, boolean onlySecure, Instant time, CallbackInfoReturnable<Boolean> cir) {
        Capture.playerDone();
    }

    @Inject(method = "handleDisguisedChatMessage", at = @At("HEAD"))
    private void daumchat$disguised(Component message, ChatType.Bound bound, CallbackInfo ci) {
        Capture.disguised(bound, message);
    }
}
