import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The language chosen by keys, and the menu's Exit.
 */
public class ExitTest {
    private static int stateAfterChoice;
    private static String playLabel;

    @BeforeClass
    public static void startAndChooseByKeys() throws Exception {
        Emulator.start();
        JellyGame canvas = Emulator.canvas;
        Thread.sleep(1200);
        // LEFT steps from English to Deutsch.
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        stateAfterChoice = canvas.state;
        playLabel = GameScreen.labels[0];
    }

    @Test
    public void leftAndFireLoadTheNextLanguageAndShowLogo() {
        assertEquals(8, stateAfterChoice);
        assertEquals("Spielen", playLabel);
    }

    @Test
    public void exitStopsTheTimerAndDestroysTheMidlet() throws Exception {
        JellyGame canvas = Emulator.canvas;
        Emulator.waitForMenu();
        canvas.menuPos = 1;
        // RIGHT from the first entry wraps to Exit.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Emulator.waitForExit();
        assertNull(canvas.timer);
    }
}
