/*
 * Drives one emulated game through its play states. The class starts the MIDlet to its menu once
 * and shares that canvas, and before each test backToMenu brings it back to the menu, state 9,
 * with invincibility off. Tests tap Play, then move sprites and set private fields through
 * Emulator's reflection. Because the game's run loop works on its own thread, they wait on the
 * fields it changes instead of reading them at once. Helpers put a candy or obstacle on the jelly,
 * wait past the save after a game over, and read the two BestScore records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A run: flipping, candies, death and lives, pause, back to the menu, records and music.
 */
public class PlayTest {
    private static JellyGame canvas;

    @BeforeClass
    public static void startToMenu() throws Exception {
        Emulator.startToMenu();
        canvas = Emulator.canvas;
    }

    @Before
    public void backToMenu() throws Exception {
        // Any pause, the host's pause menu or a lost-life prompt is first cleared with *, which
        // the tests below show resumes the run or gives up the life, so the # that follows leaves
        // play for the menu.
        if (canvas.showPauseMenu || canvas.lifeLost || canvas.playerPaused) {
            canvas.keyPressed(Canvas.KEY_STAR);
        }
        if (canvas.state != 9) {
            canvas.keyPressed(Canvas.KEY_POUND);
        }
        Emulator.waitForState(9);
        // The rare-candy test leaves the jelly invincible, and later tests need obstacles to hit
        // it.
        Emulator.set("invincible", false);
    }

    /** Taps the menu's Play column. */
    private static Sprite play() throws Exception {
        // x 190 falls in the rightmost menu column, where Play sits, and state 1 is the run.
        canvas.pointerPressed(190, 80);
        assertEquals(1, canvas.state);
        return Emulator.get("jellySprite");
    }

    private static void waitForScore() throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A score above 0 shows the score clock is ticking again.
                return canvas.score > 0;
            }
        });
    }

    /** Puts candy 0 of the given kind (4 is the rare one) on the jelly, whose frame is not 0. */
    private static Sprite candyOnJelly(int kind) throws Exception {
        Sprite jelly = Emulator.get("jellySprite");
        Sprite candy = Emulator.<Sprite[]>get("candySprites")[0];
        Image image = Emulator.<Image[]>get("candyImages")[kind];
        // The rare kind's image holds three frames side by side, so its frame width is a third of
        // the image; every other kind is one frame.
        candy.setImage(image, kind == 4 ? image.getWidth() / 3 : image.getWidth(), image.getHeight());
        jelly.setFrame(2);
        candy.setVisible(true);
        // Five pixels inside the jelly's corner, so the two rectangles overlap.
        candy.setPosition(jelly.getX() + 5, jelly.getY() + 5);
        return candy;
    }

    /** Puts obstacle 0, of type 1, on the jelly. */
    private static void obstacleOnJelly() throws Exception {
        // A candy eaten in the same pass would put the eating sheet over the die sheet.
        for (Sprite candy : Emulator.<Sprite[]>get("candySprites")) {
            candy.setVisible(false);
        }
        Sprite jelly = Emulator.get("jellySprite");
        Sprite obstacle = Emulator.<Sprite[]>get("obstacleSprites")[0];
        // Type 1's image, cut into 68 by 68 frames.
        obstacle.setImage(Emulator.<Image[]>get("obstacleImages")[1], 68, 68);
        obstacle.setVisible(true);
        jelly.setFrame(2);
        // The game holds obstacle 0's draw place in these arrays as well as in the sprite, so both
        // are set to the jelly's corner.
        Emulator.<int[]>get("obstacleDrawX")[0] = jelly.getX();
        Emulator.<int[]>get("obstacleDrawY")[0] = jelly.getY();
        obstacle.setPosition(jelly.getX(), jelly.getY());
    }

    /** Waits for gameOver, then for the run loop to move on past the save that follows it. */
    private static void waitForGameOverAndSave() throws Exception {
        Emulator.waitUntil("gameOver", true);
        // The test writes this value; once tickCount reads anything else, the run loop has written
        // it since, so a pass after gameOver has run.
        Emulator.set("tickCount", -100);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emulator.<Integer>get("tickCount") != -100;
            }
        });
    }

    private static String[] storedRecords() throws Exception {
        RecordStore store = RecordStore.openRecordStore("BestScore", false);
        // Record 1 holds the best score and record 2 the lives, both as decimal text.
        String[] records = {new String(store.getRecord(1)), new String(store.getRecord(2))};
        store.closeRecordStore();
        return records;
    }

    @Test
    public void playStartsARunAndFlipsTheJellyBetweenTheWalls() throws Exception {
        Sprite jelly = play();
        // The run starts from 0; the clock's first tick, at once, may already have scored.
        assertTrue(canvas.score <= 1);
        assertNotNull(canvas.timer);
        // From the start, 5 flips the jelly to the right wall, facing left, and the tap between
        // the walls below flips it back to the left wall.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertTrue(Emulator.<Boolean>get("facingLeft"));
        assertEquals(Layout.rightWallX, jelly.getX() + jelly.getWidth());
        canvas.pointerPressed(120, 160);
        assertFalse(Emulator.<Boolean>get("facingLeft"));
        assertEquals(Layout.leftWallX, jelly.getX());
        // A tap outside the walls leaves the jelly where it is.
        canvas.pointerPressed(10, 100);
        assertFalse(Emulator.<Boolean>get("facingLeft"));
    }

    @Test
    public void scoreRisesAtAboutThreeASecond() throws Exception {
        play();
        Thread.sleep(1000);
        // At about three a second, one second gives near 3, and the bound of 30 still catches a
        // clock running ten times too fast.
        assertTrue(canvas.score < 30);
    }

    @Test
    public void hazardRespawnedBehindOneStillOnScreenStartsAtTheBottomEdge() throws Exception {
        play();
        // The sleep lets any pass already under way finish before the arrays are changed.
        canvas.paused = true;
        Thread.sleep(100);
        // With no obstacle showing, nothing can hit the jelly while the test waits for respawns.
        for (Sprite obstacle : Emulator.<Sprite[]>get("obstacleSprites")) {
            obstacle.setVisible(false);
        }
        int[] y = Emulator.get("hazardY");
        Arrays.fill(Emulator.<int[]>get("hazardHeight"), 10);
        Emulator.set("obstacleGap", 0);
        // Slots 0 and 2 leave the top while 3 and 1, which they follow in the ring, are on screen.
        y[0] = -50;
        y[1] = 100;
        y[2] = -50;
        y[3] = 100;
        // Two more respawns than now mean slots 0 and 2 have both come back.
        final int spawns = Emulator.get("spawnCount");
        canvas.paused = false;
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emulator.<Integer>get("spawnCount") >= spawns + 2;
            }
        });
        // One more pause lets the loop move the respawned hazards before their y is read; y above
        // 0 shows each came back inside the screen.
        Thread.sleep(100);
        assertTrue(y[0] > 0);
        assertTrue(y[2] > 0);
    }

    @Test
    public void eatenCandyCountsShowsTheEatingSheetAndPlaysTheEatSound() throws Exception {
        Sprite jelly = play();
        Sprite candy = candyOnJelly(0);
        Emulator.waitUntil("candiesEaten", 1);
        // Four frames show the jelly now draws the eating sheet.
        assertEquals(4, jelly.getFrameSequenceLength());
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !candy.isVisible();
            }
        });
        // STARTED shows the eat sound is playing on the voice player.
        assertEquals(Player.STARTED, canvas.voicePlayer.getState());
    }

    @Test
    public void rareCandyGivesInvincibilityThatStillHoldsASecondLater() throws Exception {
        play();
        candyOnJelly(4);
        Emulator.waitUntil("invincible", true);
        // Still invincible a second later, so the effect lasts longer than that.
        Thread.sleep(1000);
        assertTrue(Emulator.<Boolean>get("invincible"));
    }

    @Test
    public void moreCandiesThanTheStepGiveALifeUpToTen() throws Exception {
        play();
        Emulator.set("lives", 3);
        // With 50 eaten, one more candy crosses the step: difficultyStep rises to 100 and lives go
        // from 3 to 4.
        Emulator.set("candiesEaten", 50);
        candyOnJelly(0);
        Emulator.waitUntil("difficultyStep", 100);
        assertEquals(4, (int) Emulator.<Integer>get("lives"));
        // At 10 lives the next crossing raises the step to 200, but lives stay at 10.
        Emulator.set("lives", 10);
        Emulator.set("candiesEaten", 100);
        candyOnJelly(0);
        Emulator.waitUntil("difficultyStep", 200);
        assertEquals(10, (int) Emulator.<Integer>get("lives"));
    }

    @Test
    public void obstacleWithNoLivesLeftEndsTheRunWithTheDieSheetAndATapStartsAnother() throws Exception {
        Sprite jelly = play();
        // With no lives left, this hit ends the run instead of offering a life.
        Emulator.set("lives", 0);
        obstacleOnJelly();
        Emulator.waitUntil("running", false);
        Image shot = Image.createImage(240, 320);
        jelly.paint(shot.getGraphics());
        int[] shown = new int[1];
        int[] die = new int[1];
        // The jelly's centre pixel on screen is compared with die.png's first pixel to show the
        // die sheet is drawn.
        shot.getRGB(shown, 0, 1, jelly.getX() + jelly.getWidth() / 2, jelly.getY() + jelly.getHeight() / 2, 1, 1);
        Image.createImage("/die.png").getRGB(die, 0, 1, 0, 0, 1, 1);
        assertEquals(die[0], shown[0]);
        Emulator.waitUntil("gameOver", true);
        assertFalse(canvas.lifeLost);
        // A tap on the pause button's corner starts the run too, and it is not paused.
        canvas.pointerPressed(230, 310);
        assertFalse(canvas.gameOver);
        assertTrue(canvas.running);
        assertTrue(canvas.score <= 1);
        assertFalse(canvas.paused);
        // hazardY[0] dropping under 320 shows the hazards move again in the new run.
        int[] y = Emulator.get("hazardY");
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return y[0] < 320;
            }
        });
    }

    @Test
    public void deathWithLivesLeftOffersOneThatPoundUsesAndStarGivesUp() throws Exception {
        play();
        Emulator.set("lives", 2);
        obstacleOnJelly();
        Emulator.waitUntil("lifeLost", true);
        // # takes the offered life, 2 becoming 1, and the run goes on.
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(1, (int) Emulator.<Integer>get("lives"));
        assertTrue(canvas.running);
        assertFalse(canvas.lifeLost);
        obstacleOnJelly();
        Emulator.waitUntil("lifeLost", true);
        // * gives up instead: the run ends and the count stays at 1.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(canvas.gameOver);
        assertEquals(1, (int) Emulator.<Integer>get("lives"));
        // 5 on the game-over screen starts a new run.
        canvas.keyPressed(Canvas.KEY_NUM5);
        assertFalse(canvas.gameOver);
        assertTrue(canvas.running);
    }

    @Test
    public void tapAtTheLowerRightCornerPausesAndASecondTapResumesWithTheClock() throws Exception {
        play();
        Sprite pauseButton = canvas.pauseSpriteDown;
        canvas.pointerPressed(230, 310);
        assertTrue(canvas.playerPaused);
        assertTrue(canvas.paused);
        // The pause button shows frame 1 while paused and frame 0 while running.
        assertEquals(1, pauseButton.getFrame());
        assertNull(canvas.timer);
        canvas.pointerPressed(230, 310);
        assertFalse(canvas.playerPaused);
        assertFalse(canvas.paused);
        assertEquals(0, pauseButton.getFrame());
        waitForScore();
    }

    @Test
    public void scoreClockRestartsAfterStarPauseAndAfterHostPause() throws Exception {
        play();
        // The first * pauses and stops the timer; the second resumes, and the score must rise
        // again.
        canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(canvas.paused);
        assertNull(canvas.timer);
        canvas.keyPressed(Canvas.KEY_STAR);
        assertFalse(canvas.paused);
        waitForScore();
        // pauseApp raises the pause menu and stops the timer; * then closes the menu and the clock
        // must restart.
        Emulator.midlet.pauseApp();
        assertTrue(canvas.showPauseMenu);
        assertNull(canvas.timer);
        canvas.keyPressed(Canvas.KEY_STAR);
        assertFalse(canvas.showPauseMenu);
        waitForScore();
    }

    @Test
    public void poundDuringPlayGoesBackToTheMenu() throws Exception {
        play();
        // # leaves the run for the menu and stops its timer.
        canvas.keyPressed(Canvas.KEY_POUND);
        assertEquals(9, canvas.state);
        assertNull(canvas.timer);
        // Paused with * before going back, the next run starts unpaused and * pauses it.
        play();
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyPressed(Canvas.KEY_POUND);
        play();
        assertFalse(canvas.playerPaused);
        assertFalse(canvas.paused);
        canvas.keyPressed(Canvas.KEY_STAR);
        assertTrue(canvas.playerPaused);
        assertTrue(canvas.paused);
        assertNull(canvas.timer);
    }

    @Test
    public void deathSavesBestScoreAndLivesAndInitializeReadsThemBack() throws Exception {
        play();
        // A score of 40 before the death means the stored best must be at least 40.
        canvas.score = 40;
        Emulator.set("lives", 0);
        obstacleOnJelly();
        waitForGameOverAndSave();
        int best = canvas.bestScore;
        assertTrue(best >= 40);
        assertEquals(String.valueOf(best), storedRecords()[0]);
        assertEquals("0", storedRecords()[1]);
        // Clearing bestScore and setting lives to 5 before loadScore shows both values come back
        // from the store: the best, and 0 lives.
        canvas.bestScore = 0;
        Emulator.set("lives", 5);
        canvas.loadScore();
        assertEquals(best, canvas.bestScore);
        assertEquals(0, (int) Emulator.<Integer>get("lives"));
        // A second run with a lower score keeps the higher best.
        backToMenu();
        play();
        obstacleOnJelly();
        waitForGameOverAndSave();
        assertEquals(String.valueOf(best), storedRecords()[0]);
    }

    @Test
    public void musicPlaysInTheMenuStopsOnPauseAndStaysOffAtLevelZero() throws Exception {
        // Music must be playing in the menu before the run starts.
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return canvas.musicPlayer.getState() == Player.STARTED;
            }
        });
        play();
        canvas.keyPressed(Canvas.KEY_STAR);
        // PREFETCHED means the music is stopped but stays ready to play.
        assertEquals(Player.PREFETCHED, canvas.musicPlayer.getState());
        backToMenu();
        // Five presses of 2 take the level from 5 to 0.
        pressFiveTimesOnTheSoundPage(Canvas.KEY_NUM2);
        play();
        canvas.keyPressed(Canvas.KEY_STAR);
        canvas.keyPressed(Canvas.KEY_STAR);
        // The sleep gives the resumed music time to start if it would; PREFETCHED shows it stays
        // off at level 0.
        Thread.sleep(300);
        assertEquals(Player.PREFETCHED, canvas.musicPlayer.getState());
        backToMenu();
        // Five presses of 8 bring the level back to 5 for later tests.
        pressFiveTimesOnTheSoundPage(Canvas.KEY_NUM8);
    }

    private static void pressFiveTimesOnTheSoundPage(int key) {
        // x 120 opens the Sound page; # after the presses returns to the menu.
        canvas.pointerPressed(120, 80);
        for (int i = 0; i < 5; i++) {
            canvas.keyPressed(key);
        }
        canvas.keyPressed(Canvas.KEY_POUND);
    }
}
