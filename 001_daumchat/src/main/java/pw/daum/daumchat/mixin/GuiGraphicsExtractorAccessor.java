/*
 * Exposes the private componentHoverEffect method of GuiGraphicsExtractor through a Mixin invoker,
 * so other code can apply a style's hover effect at a given position.
 */
package pw.daum.daumchat.mixin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for the private {@code GuiGraphicsExtractor#componentHoverEffect}.
 */
@Mixin(GuiGraphicsExtractor.class)
public interface GuiGraphicsExtractorAccessor {

    @Invoker("componentHoverEffect")
    void daumchat$hover(Font font, Style style, int x, int y);
}
