/*
 * Lets each GuiGraphicsExtractor act as an Elements.Extractor by exposing its shadowed GUI render
 * state and a scissor stack. The stack is taken from Elements when the constructor finishes, so
 * Elements must already hold the stack recorded during construction.
 */
package pw.daum.daumui.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumui.backend.Elements;

@Mixin(GuiGraphicsExtractor.class)
abstract class GuiGraphicsExtractorMixin implements Elements.Extractor {

    @Shadow
    @Final private GuiRenderState guiRenderState;

    @Unique
    private Elements.Scissors daumui$scissors;

    // Picks up the scissor stack that Elements recorded while this extractor was being constructed.
    @Inject(method = "<init>*", at = @At("TAIL"))
    private void daumui$made(CallbackInfo ci) {
        // The null guard means a second pass of this injection on the same object keeps the first
        // stack rather than calling Elements.take again.
        if (daumui$scissors == null) daumui$scissors = Elements.take();
    }

    @Override
    public GuiRenderState daumui$state() { return guiRenderState; }

    @Override
    public Elements.Scissors daumui$scissors() { return daumui$scissors; }
}
