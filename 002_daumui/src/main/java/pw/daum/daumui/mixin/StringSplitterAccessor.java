/*
 * Accessor interface that reads the private widthProvider field of a StringSplitter cast to it.
 */
package pw.daum.daumui.mixin;

import net.minecraft.client.StringSplitter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(StringSplitter.class)
public interface StringSplitterAccessor {

    @Accessor("widthProvider")
    StringSplitter.WidthProvider daumui$widths();
}
