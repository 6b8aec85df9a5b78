/*
 * Runs scripted sessions through Play.frames, which starts the game in its own JVM and splits what
 * it prints into frames, then checks the drawn lines of those frames. Play.text asserts that a
 * text is drawn exactly once, Play.texts lists every match, and Play.at reads a line's x, y or
 * alpha. Each "frame" line in a script adds one frame, and get(0) or get(1) picks them in order.
 */
package pw.daum.daumchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pw.daum.daumchat.Play.at;
import static pw.daum.daumchat.Play.frames;
import static pw.daum.daumchat.Play.text;
import static pw.daum.daumchat.Play.texts;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on, each played through the loader and the stand-in game. */
class RulesTest {

    @Test
    void cardsWrapBesideTheLabelAndBreakLongWords() {
        String f = frames("""
                player Bob
                chat Bob one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen
                chat Bob %s
                wait 0.5
                frame
                """.formatted("a".repeat(110))).get(0);
        // Only the first line starts beside the label, and only it is measured short for that.
        assertEquals(30, at(text(f, "one two three four five six seven eight nine ten "), 0));
        // The second card line starts at the left edge, x 10, which is 20 left of the first line's
        // 30 beside the label.
        assertEquals(10, at(text(f, "eleven twelve thirteen fourteen fifteen sixteen"), 0));
        // The 110-letter word has no space to break at, so it is cut across lines.
        List<String> word = f.lines().filter(l -> l.startsWith("text \"aaa")).toList();
        assertEquals(3, word.size(), f);
        // Each line's text runs from index 6, just after the opening quote, to the next quote;
        // lengths summing to 110 show no letter is lost or repeated.
        assertEquals(110, word.stream().mapToInt(l -> l.indexOf('"', 6) - 6).sum());
    }

    @Test
    void fieldShowsFiveLinesAndScrollsWithTheCaret() {
        String typed = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen"
                + " fifteen sixteen seventeen eighteen nineteen twenty twentyone";
        // A chat width of 0.3 pushes the typed text past five lines; the first frame has the caret
        // at the end, and the second comes after home.
        List<String> f = frames("option chatWidth 0.3\nopen\ntype " + typed + "\nwait 0.5\nframe\nkey home\nwait 0.5\nframe\n");
        for (String frame : f) assertEquals(5, field(frame).size(), frame);
        // With the caret at the end, the visible lines join to a suffix of the typed text.
        assertTrue(typed.endsWith(String.join("", field(f.get(0)))));
        // Every code point lies on some line, spaces included.
        assertTrue(typed.startsWith(String.join("", field(f.get(1)))));
    }

    @Test
    void unreadCountsAndCyclingWrap() {
        List<String> f = frames("""
                player Steve
                player Cara
                whisper Steve a
                whisper Cara b
                open
                wait 0.5
                click 60 213
                chat Cara public
                wait 0.5
                frame
                key tab ctrl
                key tab ctrl
                wait 0.5
                frame
                """);
        // Public chat and Cara have news while Steve's tab is in front.
        assertEquals(2, dots(f.get(0)));
        // Steve's whisper is drawn once, so his conversation is the one shown.
        text(f.get(0), "a");
        // Through Cara and round to public chat: everything is read.
        assertEquals(0, dots(f.get(1)));
        text(f.get(1), "public");
    }

    @Test
    void aSenderGroupsOnlyWithinThreeMinutes() {
        // The 181-second wait puts early and late more than three minutes apart, so late starts a
        // new group while later joins it.
        String f = frames("""
                player Steve
                chat Steve early
                wait 181
                chat Steve late
                chat Steve later
                open
                wait 0.5
                frame
                """).get(0);
        // There are two labels: one above early and one above late and later.
        assertEquals(2, texts(f, "Steve").size());
        // An x of 10 is the left edge of a grouped line, not the 30 beside a label.
        assertEquals(10, at(text(f, "later"), 0), "grouped under the label above");
    }

    @Test
    void aRefusedSendShowsTheServersReason() {
        String f = frames("""
                disguised Eve hi there
                open
                wait 0.5
                click 14 204
                type are you there
                key enter
                wait 0.5
                open
                wait 0.5
                frame
                """).get(0);
        text(f, "Not sent: No player was found");
        // texts matches only lines that begin with the text, so the prefixed card line is not
        // counted here.
        assertTrue(texts(f, "No player was found").isEmpty(), "the reply shows only on the card");
    }

    @Test
    void elementsAreClippedToTheScissorAndReused() {
        StringBuilder script = new StringBuilder("player Steve\n");
        for (int i = 1; i <= 13; i++) script.append("chat Steve m").append(i).append('\n');
        // Thirteen messages and one scroll leave a scrolled list, and two frames are taken with
        // nothing changed between them.
        List<String> f = frames(script + "open\nwait 1\nscroll 1\nwait 1\nframe\nframe\n");
        assertTrue(f.get(0).contains("elem GUI 6,31 52x10 #80fcfaf6 scissor=0,31,427,209"), f.get(0));
        // Identical frames mean the second draw repeats the first exactly.
        assertEquals(f.get(0), f.get(1));
    }

    @Test
    void aLeavingLabelIsClippedAtTheTextBeside() {
        // The short wait after the click catches the label partway through its fade.
        String f = frames("""
                option chatScale 0.5
                player Bob
                whisper Bob psst there
                open
                wait 0.5
                click 30 200
                wait 0.05
                frame
                """).get(0);
        // Inside Bob's conversation the whisper needs no label: it fades, cut off where the words start.
        String label = text(f, "Whisper from Bob");
        // The values after "scissor=" are x, y, width and height, so clip[0] + clip[2] is the
        // right edge.
        String[] clip = label.substring(label.indexOf("scissor=") + 8).split(",");
        assertTrue(Integer.parseInt(clip[0]) + Integer.parseInt(clip[2]) <= at(text(f, "psst there"), 0), label);
        assertEquals("218", clip[3]);
    }

    @Test
    void aScaleChangeMeasuresTheVectorFaceAgain() {
        String words = "chat Bob hello there wide words\nwait 1\nframe\n";
        // Here the scale changes after the text was measured, and the second frame follows the
        // change.
        String rescaled = frames("player Bob\n" + words + "scale 1\nwait 1\nframe\n").get(1);
        String fresh = frames("scale 1\nplayer Bob\n" + words).get(0);
        // Frame times differ between runs, so they are stripped before comparing.
        assertEquals(fresh.replaceAll("frame t=[\\d.]+", ""), rescaled.replaceAll("frame t=[\\d.]+", ""));
    }

    private static List<String> field(String frame) {
        // Field lines are the ones whose scissor x is 6; each line's text lies between index 6 and
        // the last quote.
        return frame.lines().filter(l -> l.startsWith("text ") && l.contains("scissor=6,"))
                .map(l -> l.substring(6, l.lastIndexOf('"'))).collect(Collectors.toList());
    }

    private static long dots(String frame) {
        // Each unread dot is a 4x4 element in this colour.
        return frame.lines().filter(l -> l.endsWith(" 4x4 #fff59e0b")).count();
    }
}
