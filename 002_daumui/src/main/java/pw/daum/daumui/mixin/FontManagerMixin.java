/*
 * Empty mixin targeting FontManager; it declares no members or injections.
 */
package pw.daum.daumui.mixin;

import net.minecraft.client.gui.font.FontManager;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(FontManager.class)
abstract class FontManagerMixin {
}
