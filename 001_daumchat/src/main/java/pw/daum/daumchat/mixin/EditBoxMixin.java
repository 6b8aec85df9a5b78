package pw.daum.daumchat.mixin;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.PreeditEvent;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pw.daum.daumchat.chat.view.Composer;

@Mixin(EditBox.class)
abstract class EditBoxMixin {

    /**
     * Hands the IME pre-edit text and caret to the composer; when it takes them,
     * the field's own pre-edit handling is skipped.
     */
    @Inject(
            method = "preeditUpdated",
            at = @At("HEAD"),
            cancellable = true
    )
    private void daumchat$preedit(final @Nullable PreeditEvent event, final CallbackInfoReturnable<Boolean> cir) {
        // A null event is not dropped: the composer gets null text and caret 0.
        if (Composer.compose((EditBox) (Object) this,
                event == null ? null : event.fullText(), event == null ? 0 : event.caretPosition())) {
            // Setting a return value cancels the target at its head, so vanilla pre-edit handling
            // never runs for this event.
            cir.setReturnValue(true);
        }
    }
}
