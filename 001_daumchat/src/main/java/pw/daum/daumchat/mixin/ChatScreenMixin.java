package pw.daum.daumchat.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pw.daum.daumchat.backend.Game;
import pw.daum.daumchat.chat.Chats;
import pw.daum.daumchat.chat.Outbox;
import pw.daum.daumchat.chat.view.ChatView;
import pw.daum.daumchat.chat.view.Composer;
import pw.daum.daumui.api.Canvas;
import pw.daum.daumui.api.Canvases;
import pw.daum.daumui.api.Popover;

@Mixin(ChatScreen.class)
abstract class ChatScreenMixin extends Screen {
    @Shadow protected EditBox input;
    @Shadow CommandSuggestions commandSuggestions;

    protected ChatScreenMixin(Component title) { super(title); }

    @Shadow public abstract void handleChatInput(String input, boolean addToRecentChats);
    @Shadow public abstract String normalizeChatMessage(String input);

    /** Replaces the chat screen's frame: the chat, the composer, the hidden vanilla field, flying
     *  cards, then command suggestions, popovers and the hover tooltip on top. */
    @Inject(method = "extractRenderState", at = @At("HEAD"), cancellable = true)
    private void daumchat$render(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Cancelled first, so no part of vanilla's frame is drawn.
        ci.cancel();
        // Drawn through the chat component, so ChatComponentMixin's render hook draws the custom
        // view.
        Game.chat().extractRenderState(g, font, Game.ticks(), mouseX, mouseY,
                ChatComponent.DisplayMode.FOREGROUND, false);
        Canvas canvas = Canvases.of(g);
        Composer.render(canvas, input, mouseX, mouseY);
        Composer.placeHidden(input);
        // The vanilla field is drawn clipped to nothing, so it stays hidden behind the composer.
        g.enableScissor(0, 0, 0, 0);
        input.extractRenderState(g, mouseX, mouseY, delta);
        g.disableScissor();
        ChatView.renderFlying(canvas);
        // Everything after this paints above the chat and the composer.
        g.nextStratum();
        commandSuggestions.extractRenderState(g, mouseX, mouseY);
        Popover.endFrame(Canvases.of(g));
        Style style = ChatView.styleAt(mouseX, mouseY);
        // A tooltip is drawn only when the hovered style carries a hover event.
        if (style == null || style.getHoverEvent() == null) return;
        ((GuiGraphicsExtractorAccessor) g).daumchat$hover(font, style, mouseX, mouseY);
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void daumchat$send(String message, boolean addToRecentChats, CallbackInfo ci) {
        String text = normalizeChatMessage(message);
        // Empty text after normalizing returns without cancelling, so vanilla handles it as usual.
        if (text.isEmpty()) return;
        Composer.press();
        String to = Composer.whisperTarget(text);
        // Non-command messages are recorded in the outbox before they are sent.
        if (!text.startsWith("/")) Composer.sent(Outbox.send(text, Composer.kindFor(text), to));
        // With no whisper target, vanilla sends the message as usual.
        if (to == null) return;
        // A whisper target turns the message into a /tell command.
        ci.cancel();
        // Added by hand because the vanilla path is cancelled; the history gets the text without
        // the command.
        if (addToRecentChats) Game.chat().addRecentChat(text);
        // For target x and text hi this sends the command "tell x hi".
        minecraft.player.connection.sendCommand("tell " + to + " " + text);
    }

    /** With the modifier held, key 43 cycles the conversation (Shift reverses); key 42 on an empty
     *  field clears the whisper target. */
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void daumchat$keys(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        int key = event.key();
        // The game's input is SDL's: scancode 43 is Tab and 42 Backspace; 0xc0 holds the left and
        // right Ctrl bits, 3 the left and right Shift bits.
        // Any bit set under a mask counts as that modifier being held.
        boolean ctrl = (event.modifiers() & 0xc0) != 0;
        boolean shift = (event.modifiers() & 3) != 0;
        if (key == 43 && ctrl) {
            Chats.cycle(shift ? -1 : 1);
            cir.setReturnValue(true);
        } else if (key == 42 && input.getValue().isEmpty() && Chats.target() != null) {
            Chats.target(null);
            cir.setReturnValue(true);
        }
    }

    /** Clicks with button 1 go to the command suggestions first, then the composer, then the
     *  chat view; other buttons are left to vanilla. */
    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void daumchat$click(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        double x = event.x();
        double y = event.y();
        // Button 1 is SDL's left button.
        // Other buttons return without a value and fall through to vanilla.
        if (event.button() != 1) return;
        if (commandSuggestions.mouseClicked(event)) { cir.setReturnValue(true); return; }
        switch (Composer.click(x, y)) {
            case SEND -> {
                // The shadowed call still runs through daumchat$send, so whispers and the outbox
                // apply; the screen then closes.
                handleChatInput(input.getValue(), true);
                minecraft.gui.setScreen(null);
                cir.setReturnValue(true);
            }
            case TAKEN -> cir.setReturnValue(true);
            case NONE -> {
                // A click the view doesn't take falls through to vanilla.
                if (ChatView.click(x, y)) cir.setReturnValue(true);
            }
        }
    }
}
