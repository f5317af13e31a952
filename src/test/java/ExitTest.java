import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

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
        Emulator.waitForState(9);
        Emulator.waitUntil("menuItemCount", 5);
        canvas.menuPos = 1;
        // RIGHT from the first entry wraps to Exit.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() == null;
            }
        });
        assertNull(canvas.timer);
    }
}
