import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The language chosen by keys, and the menu's Exit.
 */
public class ExitTest {
    /**
     * The exit test ends the MIDlet and JUnit fixes no test order, so the other tests only check
     * values caught here.
     */
    private static int stateAfterChoice;
    private static String playLabel;
    private static boolean secondColumnNamesFrench;

    @BeforeClass
    public static void startAndChooseByKeys() throws Exception {
        Emulator.start();
        JellyGame canvas = Emulator.canvas;
        Thread.sleep(1200);
        // Column 4 is read before langIndexes changes, then compared with column 1 after it.
        int[] french = column(4);
        // Only Deutsch and French found: they take the first two columns.
        Emulator.set("langIndexes", new int[] {1, 4, -1, -1, -1, -1});
        Emulator.set("langCount", 2);
        secondColumnNamesFrench = Arrays.equals(french, column(1));
        // LEFT steps to French, and again wraps back to Deutsch.
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        // This is read at once after FIRE, before the logo (state 8) moves on.
        stateAfterChoice = canvas.state;
        playLabel = GameScreen.labels[0];
    }

    /** The pixels of the language menu's column k, counted from the right. */
    private static int[] column(int k) {
        int[] pixels = new int[31 * 160];
        // Column k's 31 px strip starts at x 190 - 35k. For k 1 that is x 155 to 185, over rows 80
        // to 239.
        Emulator.paint().getRGB(pixels, 0, 31, 190 - 35 * k, 80, 31, 160);
        return pixels;
    }

    @Test
    public void leftAndFireLoadALanguageAmongThoseFoundAndShowLogo() {
        assertEquals(8, stateAfterChoice);
        assertEquals("Spielen", playLabel);
    }

    @Test
    public void languageColumnsNameTheLanguagesFound() {
        assertTrue(secondColumnNamesFrench);
    }

    @Test
    public void exitStopsTheTimerAndDestroysTheMidlet() throws Exception {
        JellyGame canvas = Emulator.canvas;
        Emulator.waitForMenu();
        // The position is set outright because the menu position left by start is not relied on.
        canvas.menuPos = 1;
        // RIGHT from the first entry wraps to Exit.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Emulator.waitForExit();
        assertNull(canvas.timer);
    }
}
