package pw.daum.daumchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pw.daum.daumchat.Play.at;
import static pw.daum.daumchat.Play.frames;
import static pw.daum.daumchat.Play.text;
import static pw.daum.daumchat.Play.texts;

import java.util.List;

import org.junit.jupiter.api.Test;

/** One short session a job, each played through the loader and the stand-in game. */
class JobsTest {

    @Test
    void feedShowsCardsThatGroupFadeAndHide() {
        List<String> f = frames("""
                player Steve
                chat Steve first
                chat Steve second
                wait 1
                frame
                wait 10
                frame
                option chatVisibility hidden
                system hello
                wait 1
                frame
                option chatVisibility full
                frame
                """);
        // Two cards, one name label over the group.
        assertEquals(1, texts(f.get(0), "Steve").size());
        assertTrue(at(text(f.get(0), "first"), 1) < at(text(f.get(0), "second"), 1));
        assertTrue(texts(f.get(1), "first").isEmpty(), "faded after ten seconds");
        assertTrue(texts(f.get(2), "hello").isEmpty(), "hidden chat draws none");
        text(f.get(3), "hello");
    }

    @Test
    void messageKindsLookTheirPart() {
        String f = frames("""
                player Steve
                chat Steve hi all
                whisper Steve psst
                system Server restarting
                disguised Dan yellow words :: color=#ffff55
                open
                type mine
                key enter
                open
                type /tell Steve back
                key enter
                wait 1
                open
                wait 1
                frame
                """).get(0);
        assertTrue(f.contains("text \"Steve\" 10.0,"), "another player's chat carries the name");
        text(f, "Whisper from Steve");
        text(f, "Whisper to Steve");
        // An incoming whisper has an accent bar; your own words sit right in your colour.
        assertTrue(f.contains("2x10 #fffaca79"), f);
        assertTrue(at(text(f, "mine"), 0) > 200);
        assertTrue(f.contains(" #fffaca79 scissor"), f);
        float event = at(text(f, "Server restarting"), 0);
        assertTrue(event > 100 && event < 200, "centred");
        // Yellow on a light card is darkened until it reads.
        assertTrue(text(f, "yellow words").contains("#ff777728"), f);
    }

    @Test
    void openChatRisesAndScrolls() {
        StringBuilder script = new StringBuilder("player Steve\n");
        for (int i = 1; i <= 13; i++) script.append("chat Steve m").append(i).append('\n');
        List<String> f = frames(script + """
                wait 1
                frame
                open
                wait 1
                frame
                scroll 5
                wait 1
                frame
                close
                open
                wait 1
                frame
                """);
        assertTrue(texts(f.get(0), "m2").isEmpty(), "the HUD shows what fits");
        assertTrue(at(text(f.get(1), "m13"), 1) > at(text(f.get(0), "m13"), 1), "the feed moves onto the composer");
        assertTrue(texts(f.get(1), "m1").isEmpty());
        text(f.get(2), "m1");
        assertEquals(at(text(f.get(1), "m13"), 1), at(text(f.get(3), "m13"), 1), "back at the bottom");
    }

    @Test
    void composerEditsWithCaretSelectionHintSuggestionAndPreedit() {
        List<String> f = frames("""
                open
                wait 0.5
                frame
                type hello world
                key left shift
                key left shift
                wait 0.2
                frame
                preedit xy 1
                frame
                preedit
                click 14 222
                frame
                click 40 222 1 shift
                frame
                close
                open
                type /t
                frame
                key backspace
                type me
                key home
                preedit xy 1
                frame
                """);
        text(f.get(0), "Say something");
        assertTrue(f.get(0).contains("ime 11,219 "), "the input method sits at the composer's caret");
        assertTrue(f.get(1).contains("input \"hello world\" cursor=9 highlight=11"), f.get(1));
        assertTrue(f.get(1).contains("#fffae3bb"), "the selection is drawn");
        text(f.get(2), "hello worxyld");
        // The pre-edit is underlined below the line.
        assertTrue(f.get(2).lines().anyMatch(l -> l.matches("elem GUI \\d+,227 \\d+x2 .*")), f.get(2));
        assertTrue(f.get(3).contains("cursor=1 highlight=1"), f.get(3));
        assertTrue(f.get(4).contains("cursor=7 highlight=1"), f.get(4));
        // The IME area follows the caret.
        assertNotEquals(f.get(3).lines().filter(l -> l.startsWith("ime")).findFirst(),
                f.get(4).lines().filter(l -> l.startsWith("ime")).findFirst());
        assertTrue(at(text(f.get(5), "ell"), 2) < 255, "the box's suggestion as ghost text");
        // The pre-edit takes the style of the command it is composed into.
        assertTrue(text(f.get(6), "xy/me").contains("#ff2a7f7f"), f.get(6));
    }

    @Test
    void sendingFliesAGhostUntilTheEchoTakesOver() {
        List<String> f = frames("""
                open
                wait 0.5
                click 318 224
                frame
                type on my way
                key enter
                wait 0.05
                frame
                wait 6
                frame
                """);
        assertTrue(f.get(0).contains("input \"\""), "a blank field's key does nothing");
        assertTrue(at(text(f.get(1), "on my way"), 1) > 200, "flying from the field");
        String landed = text(f.get(2), "on my way");
        assertTrue(at(landed, 1) < 200);
        assertTrue(texts(f.get(2), "Not sent").isEmpty());
    }

    @Test
    void failedSendShowsNotSentAndGoesBackOnClick() {
        List<String> f = frames("""
                drop
                open
                type lost words
                key enter
                wait 6
                open
                wait 0.5
                frame
                click 300 206
                wait 0.5
                frame
                """);
        text(f.get(0), "Not sent");
        assertTrue(f.get(1).contains("input \"lost words\""), f.get(1));
        assertTrue(texts(f.get(1), "Not sent").isEmpty(), "forgotten");
    }

    @Test
    void whisperConversationsHaveTabsAndTheirOwnFeed() {
        List<String> f = frames("""
                player Steve
                player Cara
                whisper Steve hey there
                whisper Cara yo
                chat Steve public words
                open
                wait 1
                frame
                click 60 213
                wait 1
                frame
                type hi back
                key enter
                wait 0.5
                open
                wait 1
                frame
                key tab ctrl
                wait 1
                frame
                key tab ctrl shift
                key backspace
                wait 1
                frame
                """);
        text(f.get(0), "Public");
        // Each conversation's tab carries an unread dot.
        assertEquals(2, f.get(0).lines().filter(l -> l.endsWith(" 4x4 #fff59e0b")).count());
        text(f.get(1), "hey there");
        assertTrue(texts(f.get(1), "yo").isEmpty() && texts(f.get(1), "public words").isEmpty());
        text(f.get(1), "Whisper something");
        text(f.get(2), "hi back");
        text(f.get(3), "yo");
        assertTrue(texts(f.get(3), "hey there").isEmpty());
        text(f.get(4), "public words");
    }

    @Test
    void clickableAndHoverableSpansWork() {
        List<String> f = frames("""
                disguised Dan vote here :: hover=Click to vote click=/help
                open
                wait 0.5
                move 40 202
                frame
                click 40 202
                wait 0.5
                frame
                """);
        assertTrue(f.get(0).contains("tooltip \"Click to vote\""), f.get(0));
        assertTrue(f.get(1).contains("Commands: /help"), f.get(1));
    }

    @Test
    void hoveredCardShowsItsTime() {
        String f = frames("""
                player Eve
                chat Eve hi there
                open
                wait 0.5
                move 20 204
                wait 0.3
                frame
                """).get(0);
        text(f, "22:13");
    }

    @Test
    void commandSuggestionsAndUsageShowAsPopovers() {
        List<String> f = frames("""
                open
                type /
                wait 0.3
                frame
                move 20 150
                wait 0.1
                frame
                key backspace
                wait 0.1
                frame
                type /me\s
                wait 0.3
                frame
                """);
        assertTrue(at(text(f.get(0), "w"), 1) < 210, "above the composer");
        text(f.get(0), "msg");
        assertTrue(f.get(1).contains("tooltip \"Lists the players online\""), f.get(1));
        assertTrue(f.get(1).contains("input \"/\""));
        // A popover no longer listed fades out.
        float fading = at(text(f.get(2), "list"), 2);
        assertTrue(fading > 0 && fading < 255, f.get(2));
        text(f.get(3), "<action>");
        // The box's formatter colours the command.
        assertTrue(!text(f.get(3), "/me ").contains("#ff44403c"), f.get(3));
    }

    @Test
    void loginClearsConversations() {
        List<String> f = frames("""
                whisper Steve hey
                open
                wait 0.5
                frame
                join
                open
                wait 0.5
                frame
                """);
        text(f.get(0), "Steve");
        assertTrue(texts(f.get(1), "Steve").isEmpty() && texts(f.get(1), "Public").isEmpty(), f.get(1));
    }

    @Test
    void vectorTextUsesTenPixelLinesAndFollowsTheGuiScale() {
        String words = "hello there this is a long message that wraps onto a second line of its card";
        List<String> f = frames("player Bob\nchat Bob " + words + "\nwait 0.5\nframe\nscale 1\nwait 1\nframe\n"
                + "setting vectorFont false\nscale 2\nwait 1\nframe\n");
        assertEquals(10, lineGap(f.get(0)), 0.01);
        assertEquals(9, lineGap(f.get(2)), 0.01);
        // Rasterized and measured again at the new scale: the card's width changes.
        assertNotEquals(card(f.get(0)), card(f.get(1)));
    }

    @Test
    void reducedMotionSnapsAnimations() {
        String script = """
                player Bob
                chat Bob one
                wait 1
                open
                wait 0.05
                frame
                wait 1
                frame
                """;
        List<String> full = frames(script), reduced = frames("setting fullMotion false\n" + script);
        assertNotEquals(text(full.get(0), "one"), text(full.get(1), "one"), "still moving");
        assertEquals(text(reduced.get(0), "one"), text(reduced.get(1), "one"), "already in place");
    }

    private static float lineGap(String frame) {
        List<Float> ys = frame.lines().filter(l -> l.startsWith("text ") && !l.startsWith("text \"Bob\""))
                .map(l -> at(l, 1)).toList();
        return ys.get(1) - ys.get(0);
    }

    private static String card(String frame) {
        return frame.lines().filter(l -> l.endsWith("#fffcfaf6")).findFirst().orElseThrow().split(" ")[3];
    }
}
