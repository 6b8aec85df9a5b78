/*
 * Catches TrueType font definitions as vanilla loads them. When the definition's location is in
 * the daumui namespace, the provider it produced is passed to Glyphs.loaded. Definitions in other
 * namespaces are ignored, and the return value is never replaced.
 */
package pw.daum.daumui.mixin;

import com.mojang.blaze3d.font.GlyphProvider;

import net.minecraft.client.gui.font.providers.TrueTypeGlyphProviderDefinition;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pw.daum.daumui.backend.Glyphs;

// Hands the glyph provider vanilla just built for a daumui font to the backend.
@Mixin(TrueTypeGlyphProviderDefinition.class)
abstract class TrueTypeGlyphProviderDefinitionMixin {

    @Shadow @Final private Identifier location;

    @Inject(method = "load", at = @At("RETURN"))
    private void daumui$loaded(ResourceManager resources, CallbackInfoReturnable<GlyphProvider> cir) {
        // At RETURN the provider already exists. The check compares only the namespace, so every
        // path under daumui matches.
        if (location.getNamespace().equals("daumui")) Glyphs.loaded(cir.getReturnValue());
    }
}
