// Plain stand-in for the game class net.minecraft.client.Options: the player's chat and GUI options.
package net.minecraft.client;

import net.minecraft.world.entity.player.ChatVisiblity;

public class Options {
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);
    private final OptionInstance<Double> chatOpacity = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightFocused = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>(0.5);
    /**
     * The game's default GUI scale is 0, meaning automatic; here it starts at 2, and no option is
     * read from a file.
     */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(2);

    public OptionInstance<ChatVisiblity> chatVisibility() {
        return chatVisibility;
    }

    public OptionInstance<Double> chatOpacity() {
        return chatOpacity;
    }

    public OptionInstance<Double> chatScale() {
        return chatScale;
    }

    public OptionInstance<Double> chatWidth() {
        return chatWidth;
    }

    public OptionInstance<Double> chatHeightFocused() {
        return chatHeightFocused;
    }

    public OptionInstance<Double> chatHeightUnfocused() {
        return chatHeightUnfocused;
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
