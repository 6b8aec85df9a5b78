/*
 * Replaces the chat component's drawing, clickable-text lookup and scrolling with ChatView, and
 * reports each message that addMessage really inserted to Chats together with the Meta that
 * Capture holds for it. The head and tail hooks on addMessage share two fields. One is a flag that
 * mutes scroll calls made during the add. The other is the list's first entry seen at the head,
 * which the tail compares against to detect an insertion. Rendering and clickable lookup cancel
 * vanilla outright, while resetChatScroll lets vanilla run after the view is told.
 */
package pw.daum.daumchat.mixin;

import java.util.List;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageSource;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.Style;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumchat.chat.Capture;
import pw.daum.daumchat.chat.Chats;
import pw.daum.daumchat.chat.Meta;
import pw.daum.daumchat.chat.view.ChatView;
import pw.daum.daumui.api.Canvases;

@Mixin(ChatComponent.class)
abstract class ChatComponentMixin {
    /**
     * Index 0 is treated as the newest entry by both addMessage hooks.
     */
    @Shadow @Final private List<GuiMessage> allMessages;
    /**
     * True only between the head and the tail of addMessage; daumchat$scroll reads it.
     */
    @Unique private boolean daumchat$adding;
    @Unique private GuiMessage daumchat$newest;

    /** Remember the newest message, so the tail can tell whether addMessage actually added one. */
    @Inject(method = "addMessage", at = @At("HEAD"))
    private void daumchat$adding(Component content, @Nullable MessageSignature signature, GuiMessageSource source, @Nullable GuiMessageTag tag, CallbackInfo ci) {
        daumchat$adding = true;
        // Null when the list is empty, so after the call any entry at index 0 counts as new.
        daumchat$newest = allMessages.isEmpty() ? null : allMessages.get(0);
    }

    @Inject(method = "addMessage", at = @At("TAIL"))
    private void daumchat$added(Component content, @Nullable MessageSignature signature, GuiMessageSource source, @Nullable GuiMessageTag tag, CallbackInfo ci) {
        daumchat$adding = false;
        Meta meta = Capture.take(content); // consume the classification for every message, added or not
        // Compared by identity: if addMessage inserted nothing, index 0 is still the object seen
        // at the head and Chats is not called; an empty list also skips the call.
        if (!allMessages.isEmpty() && allMessages.get(0) != daumchat$newest) Chats.added(allMessages, meta);
        // Drops the reference so no message is held between calls.
        daumchat$newest = null;
    }

    /** Draw the chat with the custom view instead of vanilla's. */
    @Inject(method = "extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/gui/Font;IIILnet/minecraft/client/gui/components/ChatComponent$DisplayMode;Z)V", at = @At("HEAD"), cancellable = true)
    private void daumchat$render(GuiGraphicsExtractor g, Font font, int tick, int mouseX, int mouseY, ChatComponent.DisplayMode mode, boolean insertions, CallbackInfo ci) {
        // Cancelling after the view draws means vanilla's chat drawing never runs.
        ChatView.render(allMessages, Canvases.of(g), mouseX, mouseY, mode.foreground);
        ci.cancel();
    }

    @Inject(method = "captureClickableText", at = @At("HEAD"), cancellable = true)
    private void daumchat$clickable(ActiveTextCollector out, int screenHeight, int tick, ChatComponent.DisplayMode mode, CallbackInfo ci) {
        // Cancelled before the type check, so collectors other than the clickable style finder get
        // no result at all.
        ci.cancel();
        if (!((Object) out instanceof ActiveTextCollector.ClickableStyleFinder)) return;
        ClickableStyleFinderAccessor f = (ClickableStyleFinderAccessor) out;
        Style style = ChatView.styleAt(f.daumchat$x(), f.daumchat$y());
        // A style is reported if it has a click event, or an insertion when the finder asks for
        // insertions; an insertion-only style with the flag off is not reported.
        if (style != null && (style.getClickEvent() != null || f.daumchat$insertions() && style.getInsertion() != null)) {
            f.daumchat$found(style);
        }
    }

    // Scrolling is handled by the custom view; scroll calls made while a message is being added
    // are ignored.
    @Inject(method = "scrollChat", at = @At("HEAD"), cancellable = true)
    private void daumchat$scroll(int lines, CallbackInfo ci) {
        // Vanilla scrolling is always cancelled; during addMessage the request is simply dropped.
        if (!daumchat$adding) ChatView.scroll(lines);
        ci.cancel();
    }

    @Inject(method = "resetChatScroll", at = @At("HEAD"))
    private void daumchat$resetScroll(CallbackInfo ci) {
        // Not cancelled, so vanilla also resets its own scroll after the view does.
        ChatView.resetScroll();
    }
}
