/*
 * Accessor interface that reads Minecraft's private fontManager field when a Minecraft instance is
 * cast to it.
 */
package pw.daum.daumui.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Minecraft.class)
public interface MinecraftAccessor {

    @Accessor("fontManager")
    FontManager daumui$fonts();
}
