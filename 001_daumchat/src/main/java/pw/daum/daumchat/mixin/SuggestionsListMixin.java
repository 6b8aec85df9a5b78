/*
 * Takes over the command-suggestion list's drawing and mouse handling while the chat screen is
 * open. It builds the visible slice of rows starting at offset, then sizes and moves the shared
 * rect using Composer's field geometry. On mouse movement it selects the hovered row, then draws
 * the slice through Popover.list. Last, it sets the current suggestion's tooltip when the pointer
 * is over a row. The rect is written here, so later hit-testing on the same list uses the
 * popover's bounds instead of the vanilla ones.
 */
package pw.daum.daumchat.mixin;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pw.daum.daumchat.chat.view.Composer;
import pw.daum.daumui.api.Canvases;
import pw.daum.daumui.api.Face;
import pw.daum.daumui.api.Popover;
import pw.daum.daumui.api.Text;
import pw.daum.daumui.api.Type;

/**
 * Renders and hit-tests the command suggestion rows as a popover above the chat
 * field. {@code CommandSuggestions.SuggestionsList} is not public, so the target
 * is given as a string.
 */
@Mixin(targets = "net.minecraft.client.gui.components.CommandSuggestions$SuggestionsList")
abstract class SuggestionsListMixin {

    @Shadow
    @Final
    private Rect2i rect;
    @Shadow
    @Final
    private List<Suggestion> suggestionList;
    @Shadow
    private int offset;
    @Shadow
    private int current;
    @Shadow
    private Vec2 lastMouse;

    @Shadow
    public abstract void select(int i);

    @Inject(
            method = "extractRenderState",
            at = @At("HEAD"),
            cancellable = true
    )
    private void daumchat$render(final GuiGraphicsExtractor g, final int mouseX, final int mouseY, final CallbackInfo ci) {
        final Minecraft mc = Minecraft.getInstance();
        final Screen screen = mc.gui.screen();
        if (!(screen instanceof ChatScreen)) {
            // Outside the chat screen the vanilla list renders unchanged.
            return;
        }
        // Cancelling skips the vanilla drawing completely, so everything below replaces it.
        ci.cancel();

        // Rows are 12 pixels tall, and at least one row is shown even when the rect is shorter
        // than that; for example, a height of 60 gives 5 rows.
        final int shown = Math.max(1, rect.getHeight() / 12);
        final List<Text> rows = new ArrayList<>(shown);
        // The loop stops at the end of the list, so near the tail there are fewer rows than shown;
        // for example, 7 suggestions at offset 4 with 5 shown gives 3 rows.
        for (int i = 0; i < shown && i + offset < suggestionList.size(); i++) {
            rows.add(Type.plain(suggestionList.get(i + offset).getText(), Face.BODY));
        }

        // The width grows to fit the widest row but never drops below the vanilla rect width.
        final int w = Math.max(rect.getWidth(), (int) Math.ceil(Popover.width(rows)));
        // Clamped between the text start and the field's right edge.
        // The rect is set too, so hit-testing below reads it.
        final int x = Math.max(
                Math.round(Composer.textLeft()) - 1,
                Math.min(rect.getX(), Math.round(Composer.fieldRight() - 3.0F) - w));
        // Rows stack upward from 3 pixels above Composer.popoverBottom(); with a bottom of 200 and
        // 3 rows, y is 200 - 3 - 36 = 161.
        final float y = Composer.popoverBottom() - 3.0F - rows.size() * 12.0F;
        rect.setPosition(x, Math.round(y));
        rect.setWidth(w);

        // The selection follows the mouse only when the pointer actually moved, so a resting
        // cursor does not override a keyboard selection.
        final boolean moved = lastMouse.x != mouseX || lastMouse.y != mouseY;
        if (moved) {
            lastMouse = new Vec2(mouseX, mouseY);
        }
        boolean over = false;
        for (int i = 0; i < rows.size(); i++) {
            // The comparisons are strict, so a pointer exactly on a row edge or the rect border
            // counts as over no row.
            if (mouseX > rect.getX() && mouseX < rect.getX() + rect.getWidth()
                    && mouseY > rect.getY() + 12 * i && mouseY < rect.getY() + 12 * i + 12) {
                if (moved) {
                    select(i + offset);
                }
                over = true;
            }
        }

        // The rows are already the visible slice, so the selection is passed relative to it.
        Popover.list(Canvases.of(g), screen, x, y, w, rows,
                offset, current - offset,
                offset > 0,
                suggestionList.size() > offset + shown);

        if (over) {
            // current is an absolute index into suggestionList, so the tooltip belongs to the
            // selected suggestion.
            final Message tip = suggestionList.get(current).getTooltip();
            if (tip != null) {
                g.setTooltipForNextFrame(mc.font, ComponentUtils.fromMessage(tip), mouseX, mouseY);
            }
        }
    }
}
