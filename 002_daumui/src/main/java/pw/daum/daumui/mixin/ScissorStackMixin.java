/*
 * Connects vanilla's nested scissor stack to Elements. Each stack hands itself to Elements.made as
 * construction ends, where GuiGraphicsExtractorMixin later collects it through Elements.take.
 * Backend code then reads the active clip rectangle through daumui$scissor.
 */
package pw.daum.daumui.mixin;

import net.minecraft.client.gui.navigation.ScreenRectangle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumui.backend.Elements;

// Registers each new scissor stack with Elements and exposes its current top rectangle.
@Mixin(targets = "net.minecraft.client.gui.GuiGraphicsExtractor$ScissorStack")
abstract class ScissorStackMixin implements Elements.Scissors {

    @Shadow public abstract ScreenRectangle peek();

    @Inject(method = "<init>", at = @At("TAIL"))
    private void daumui$made(CallbackInfo ci) {
        // Registering at TAIL means Elements only ever receives a fully constructed stack.
        Elements.made(this);
    }

    @Override
    public ScreenRectangle daumui$scissor() {
        return peek();
    }
}
