package pw.daum.daumchat.mixin;

import net.minecraft.client.StringSplitter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reader for the private {@code WidthProvider} of a {@link StringSplitter}. */
@Mixin(StringSplitter.class)
public interface StringSplitterAccessor {

    /**
     * The string must match StringSplitter's private field name, or applying the mixin fails.
     */
    @Accessor("widthProvider")
    StringSplitter.WidthProvider daumchat$widths();
}
