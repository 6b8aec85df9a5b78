package pw.daum.daumchat.backend;

import net.minecraft.client.Minecraft;

import pw.daum.daumchat.chat.view.Composer;
import pw.daum.daumui.api.Type;

/** Keeps the input method's window with the composer's caret. */
public final class Imblocker {
    private Imblocker() {}

    /** The hidden box moved: tells the input method where the caret now is. */
    public static void boxMoved() {
        float[] caret = Composer.caret();
        // A caret-wide area one line high, in GUI pixels.
        Minecraft.getInstance().getWindow().setTextInputArea(
                Math.round(caret[0]), Math.round(caret[1]), 1, Math.round(Type.line()));
    }
}
