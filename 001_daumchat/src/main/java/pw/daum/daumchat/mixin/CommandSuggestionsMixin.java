/*
 * Fits vanilla's command suggestion and usage popups to the custom composer when the owning screen
 * is a ChatScreen; for any other screen each hook returns vanilla's value or does nothing. It
 * replaces the edit box's x position, its inner width and the screen height used for placement
 * with Composer's values, and draws the usage text as a Popover list. A flag cleared at the head
 * of updateUsageInfo and set when fillNodeUsage returns lets the later clamp hook in the same call
 * tell node usage from other usage.
 */
package pw.daum.daumchat.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.suggestion.Suggestions;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pw.daum.daumchat.backend.Texts;
import pw.daum.daumchat.chat.view.Composer;
import pw.daum.daumui.api.Canvases;
import pw.daum.daumui.api.Face;
import pw.daum.daumui.api.Popover;
import pw.daum.daumui.api.Text;
import pw.daum.daumui.api.Type;

@Mixin(CommandSuggestions.class)
abstract class CommandSuggestionsMixin {
    @Shadow @Final private Screen screen;
    @Shadow @Final private List<FormattedCharSequence> commandUsage;

    /** In the chat screen, the popup follows the cursor's position in the composer and uses the
     *  composer's text width. */
    @WrapOperation(method = {"showSuggestions", "updateUsageInfo"}, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/EditBox;getScreenX(I)I"))
    private int daumchat$x(EditBox box, int index, Operation<Integer> original) {
        // Applies in both showSuggestions and updateUsageInfo; original.call keeps vanilla's
        // position for other screens.
        return (Object) screen instanceof ChatScreen ? Composer.screenX(box, index) : original.call(box, index);
    }

    @ModifyExpressionValue(method = {"showSuggestions", "updateUsageInfo"},
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/EditBox;getInnerWidth()I"))
    private int daumchat$room(int room) {
        // This width is what the popup is sized and placed against.
        return (Object) screen instanceof ChatScreen ? Composer.textWidth() : room;
    }

    /**
     * Read below as the preferred left x of the usage panel.
     */
    @Shadow private int commandUsagePosition;
    /** Whether the last usage info came from a non-empty node usage list. */
    @Unique private boolean daumchat$nodeUsage;

    @Inject(method = "updateUsageInfo", at = @At("HEAD"))
    private void daumchat$usageStart(ParseResults<?> parse, Suggestions suggestions, CallbackInfo ci) {
        // Cleared on each update so a value from an earlier call does not carry over.
        daumchat$nodeUsage = false;
    }

    @Inject(method = "fillNodeUsage", at = @At("RETURN"))
    private void daumchat$nodeUsage(SuggestionContext<?> context, Style style,
            CallbackInfoReturnable<List<FormattedCharSequence>> cir) {
        // If fillNodeUsage runs more than once in one update, the last return decides.
        daumchat$nodeUsage = !cir.getReturnValue().isEmpty();
    }

    /** In the chat screen, usage that isn't node usage starts at x 0; node usage keeps vanilla's
     *  position. */
    @ModifyExpressionValue(method = "updateUsageInfo", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/util/Mth;clamp(III)I"))
    private int daumchat$usageX(int x) {
        // Replaces the result of every Mth.clamp(III) call inside updateUsageInfo.
        return (Object) screen instanceof ChatScreen && !daumchat$nodeUsage ? 0 : x;
    }

    /** Place the popup above the composer. */
    @ModifyExpressionValue(method = "showSuggestions",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/gui/screens/Screen;height:I", opcode = Opcodes.GETFIELD))
    private int daumchat$above(int height) {
        // Example: a popoverBottom of 200.4 gives round(197.4) = 197, plus 15 = 212.
        return (Object) screen instanceof ChatScreen ? Math.round(Composer.popoverBottom() - 3) + 15 : height;
    }

    /** Draw the usage hint as a popover list above the composer. */
    @Inject(method = "extractUsage", at = @At("HEAD"), cancellable = true)
    private void daumchat$usage(GuiGraphicsExtractor g, CallbackInfo ci) {
        // Returns without cancelling, so vanilla draws the usage in other screens; an empty list
        // is left to vanilla too.
        if (!((Object) screen instanceof ChatScreen) || commandUsage.isEmpty()) return;
        ci.cancel();
        // Each row is rebuilt as body text on a fixed ARGB surface.
        List<Text> rows = commandUsage.stream()
                .map(r -> Text.of(Type.restyle(Texts.component(r), 0xFFFCFAF6, Face.BODY))).toList();
        // Rows stack upward at 12 each from popoverBottom minus 3; with a popoverBottom of 200 and
        // 3 rows, y = 161.
        float y = Composer.popoverBottom() - 3 - rows.size() * 12f;
        // Keep the panel between the text's left edge and the field's right edge.
        float w = Popover.width(rows);
        // Example: with textLeft 10, fieldRight 300, w 120 and position 250, min(250, 177) = 177
        // and max(9, 177) = 177. If the panel is wider than the room, the left bound wins.
        float x = Math.max(Composer.textLeft() - 1,
                Math.min(commandUsagePosition, Composer.fieldRight() - 3 - w));
        Popover.list(Canvases.of(g), this, x, y, w, rows, -1, false, false);
    }
}
