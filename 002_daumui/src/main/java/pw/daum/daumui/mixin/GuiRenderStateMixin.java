package pw.daum.daumui.mixin;

import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumui.backend.Elements;

// Lets Elements reclaim its per-frame data whenever the GUI render state is reset.
@Mixin(GuiRenderState.class)
abstract class GuiRenderStateMixin {

    /**
     * Runs at HEAD so Elements reclaims before the render state clears itself.
     */
    @Inject(method = "reset", at = @At("HEAD"))
    private void daumui$reset(CallbackInfo ci) {
        Elements.reclaim();
    }
}
