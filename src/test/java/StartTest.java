import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start, the language tap, the main menu and its help, sound and about pages.
 */
public class StartTest {
    private static int languages;
    private static int stateAfterTap;
    private static String playLabel;
    /**
     * Each distinct state seen from start to menu, in order, is recorded here.
     */
    private static List<Integer> states = new ArrayList<Integer>();

    @BeforeClass
    public static void startAndTapEnglish() throws Exception {
        Emulator.start();
        JellyGame canvas = Emulator.canvas;
        languages = Emulator.<Integer>get("langCount");
        // The first state, before the tap, is the language menu (11).
        states.add(canvas.state);
        // A second or more on the language menu, so the run loop is compiled before the tap.
        Thread.sleep(1200);
        canvas.pointerPressed(205, 160);
        // This is read at once after the tap, before the logo (8) moves on.
        stateAfterTap = canvas.state;
        playLabel = GameScreen.labels[0];
        long end = System.currentTimeMillis() + 15000;
        // Polling by hand, not waitFor, records each change. A state shorter than the 10 ms poll
        // could be missed.
        while (canvas.state != 9 && System.currentTimeMillis() < end) {
            if (canvas.state != states.get(states.size() - 1)) {
                states.add(canvas.state);
            }
            Thread.sleep(10);
        }
        // This adds the state at the end. After a timeout it shows where the start stopped.
        states.add(canvas.state);
        Emulator.waitForMenu();
    }

    @After
    public void backToMenu() throws Exception {
        if (Emulator.canvas.state != 9) {
            Emulator.canvas.keyPressed(Canvas.KEY_POUND);
        }
        Emulator.waitForState(9);
    }

    @Test
    public void startShowsSixLanguagesThenLogoTitleAndMenu() {
        assertEquals(6, languages);
        assertEquals("[11, 8, 10, 9]", states.toString());
        assertEquals("Best", GameScreen.labels[2]);
    }

    @Test
    public void tapOnLanguageLoadsItsLabelsAndShowsLogo() {
        assertEquals(8, stateAfterTap);
        assertEquals("Play", playLabel);
    }

    @Test
    public void menuKeysWrapAndFireOrTapOpensEachEntry() throws Exception {
        JellyGame canvas = Emulator.canvas;
        canvas.menuPos = 1;
        // 6 moves down and 4 up, wrapping between 1 and 5: 1 goes to 5, back to 1, then to entry
        // 2, which FIRE opens.
        canvas.keyPressed(Canvas.KEY_NUM6);
        assertEquals(5, canvas.menuPos);
        canvas.keyPressed(Canvas.KEY_NUM4);
        assertEquals(1, canvas.menuPos);
        canvas.keyPressed(Canvas.KEY_NUM4);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertEquals(2, canvas.state);
        backToMenu();
        // Columns run right to left, 35 px apart, from Play at x 175.
        for (int entry = 1; entry <= 4; entry++) {
            // Entries sit at x 190, 155, 120 and 85. Exit is not tapped, as it would end the
            // MIDlet.
            canvas.pointerPressed(190 - 35 * (entry - 1), 80);
            assertEquals(entry, canvas.state);
            backToMenu();
        }
    }

    @Test
    public void helpPageScrollsWithinItsLimitsAndGoesBack() throws Exception {
        // x 155 is the help column. Its text must run past one screen.
        int last = scrollTextPage(155);
        assertTrue(last > 0);
        Emulator.canvas.keyPressed(Canvas.KEY_NUM5);
        assertEquals(9, Emulator.canvas.state);
    }

    @Test
    public void aboutPageScrollsWithinItsLimitsAndGoesBackByTheBackButton() throws Exception {
        scrollTextPage(85);
        Emulator.canvas.pointerPressed(10, 310);
        assertEquals(9, Emulator.canvas.state);
    }

    /** Opens the page in the menu column at x, scrolls it both ways and returns its last line. */
    private static int scrollTextPage(int x) throws Exception {
        JellyGame canvas = Emulator.canvas;
        // The count is cleared so the wait below sees the new page's count, not the old one.
        Emulator.set("strLinesCount", 0);
        canvas.pointerPressed(x, 80);
        // The scroll limits come from the page's first paint, not the page before.
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emulator.<Integer>get("strLinesCount") > 1;
            }
        });
        int lines = Emulator.<Integer>get("strLinesCount");
        // The last first line is the line count less the lines shown, at least 0: 20 lines with 12
        // shown gives 8.
        int last = Math.max(0, lines - Emulator.<Integer>get("maxDisplay"));
        // A tap on the left middle acts as LEFT; the heading stays at the right edge.
        Emulator.onEventThread(new Runnable() {
            public void run() {
                Emulator.canvas.pointerPressed(10, 160);
            }
        });
        assertTrue(headingShown());
        // Pressing as many times as there are lines passes both ends, showing the scroll stops
        // there.
        scroll(Canvas.KEY_NUM4, lines);
        assertEquals(last, (int) Emulator.<Integer>get("firstDisplay"));
        scroll(Canvas.KEY_NUM6, lines);
        assertEquals(0, (int) Emulator.<Integer>get("firstDisplay"));
        return last;
    }

    /** Presses the key the times given on the event thread, so each reads a whole paint's limits. */
    private static void scroll(final int key, final int times) throws Exception {
        Emulator.onEventThread(new Runnable() {
            public void run() {
                for (int i = 0; i < times; i++) {
                    Emulator.canvas.keyPressed(key);
                }
            }
        });
    }

    /** The heading's white text in the strip right of the page's text. */
    private static boolean headingShown() {
        int[] strip = new int[24 * 120];
        // The strip is x 216 to 239 and y 100 to 219.
        Emulator.paint().getRGB(strip, 0, 24, 216, 100, 24, 120);
        for (int pixel : strip) {
            // The mask drops alpha, so only the colour is compared.
            if ((pixel & 0xffffff) == 0xffffff) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void soundPageMovesTheLevelWithinZeroToFive() throws Exception {
        JellyGame canvas = Emulator.canvas;
        canvas.pointerPressed(120, 80);
        assertEquals(3, canvas.state);
        // The level starts at 5, and 8 cannot raise it further.
        assertEquals(5, canvas.musicLevel);
        canvas.keyPressed(Canvas.KEY_NUM8);
        assertEquals(5, canvas.musicLevel);
        // Six presses take it from 5 past 0, checking the lower bound. At 0 music is off.
        for (int i = 0; i < 6; i++) {
            canvas.keyPressed(Canvas.KEY_NUM2);
        }
        assertEquals(0, canvas.musicLevel);
        assertFalse(Emulator.<Boolean>get("startMusic"));
        // The upper arrow lowers, the lower one raises.
        canvas.pointerPressed(120, 30);
        assertEquals(0, canvas.musicLevel);
        canvas.pointerPressed(120, 300);
        assertEquals(1, canvas.musicLevel);
        assertTrue(Emulator.<Boolean>get("startMusic"));
        // DOWN raises the level like the lower arrow: 1 plus 4 gives 5.
        for (int i = 0; i < 4; i++) {
            canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        }
        assertEquals(5, canvas.musicLevel);
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(9, canvas.state);
    }
}
