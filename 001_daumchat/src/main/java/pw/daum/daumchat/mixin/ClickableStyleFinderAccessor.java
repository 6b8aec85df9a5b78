package pw.daum.daumchat.mixin;

import net.minecraft.client.gui.ActiveTextCollector;
import net.minecraft.network.chat.Style;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the clickable style finder's private fields: the test point, the insertion flag
 *  and the result. */
@Mixin(ActiveTextCollector.ClickableStyleFinder.class)
public interface ClickableStyleFinderAccessor {
    @Accessor("testX")
    int daumchat$x();

    @Accessor("testY")
    int daumchat$y();

    @Accessor("includeInsertions")
    boolean daumchat$insertions();

    /**
     * A void accessor with one parameter is a setter, so this writes the result field.
     */
    @Accessor("result")
    void daumchat$found(Style style);
}
