/*
 * Starts the game at its menu, taps Play to enter state 1, then calls the MIDlet's pauseApp as the
 * host would. It checks that the run pauses, raises its pause menu, stops its timer and stores the
 * best score, and that # on that menu ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The host's pause during play, and quitting from its pause menu.
 */
public class HostPauseTest {
    @Test
    public void hostPauseSavesAndRaisesThePauseMenuWhosePoundQuits() throws Exception {
        Emulator.startToMenu();
        JellyGame canvas = Emulator.canvas;
        canvas.pointerPressed(190, 80);
        assertEquals(1, canvas.state);
        Emulator.midlet.pauseApp();
        assertTrue(canvas.paused);
        assertTrue(canvas.showPauseMenu);
        assertNull(canvas.timer);
        // With false, the open throws if no such store exists instead of creating an empty one, so
        // the read below sees what the game saved.
        RecordStore store = RecordStore.openRecordStore("BestScore", false);
        assertEquals(String.valueOf(canvas.bestScore), new String(store.getRecord(1)));
        store.closeRecordStore();
        canvas.keyPressed(Canvas.KEY_POUND);
        Emulator.waitForExit();
    }
}
