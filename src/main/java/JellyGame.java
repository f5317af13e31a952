/*
 * Runs one round of a game on a sideways 320 by 240 field, where candies, black hazard blocks and
 * animated obstacle sprites scroll up past a jelly that clings to the left or right wall. The
 * jelly rides or clings to hazards, flips walls on the 5 or FIRE key or a tap, eats candies for
 * extra lives and invincibility, and dies on touching an obstacle. loadImages builds all sprites
 * in the constructor, and resetGame lays out hazards and obstacles and starts a 100 ms timer.
 * update moves hazards and handles landing, eating and deaths, while renderGame draws everything
 * and also scrolls and recycles the candies; the two share tickCount, the parallel hazard and
 * obstacle arrays indexed 0 to 3, and the static wall and anchor values in Layout. saveScore and
 * loadScore keep the best score and remaining lives as two records in the BestScore store.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

/** 
 * JellyGame — tela principal do jogo: desenha e atualiza a geleia, os doces e os obstáculos e responde às ações do usuário.
 */
public final class JellyGame extends GameScreen {

    // MIDlet que hospeda o jogo.
    private EMidlet midlet;
    /**
     * Fixed at 320 and used as the length of the play field along which everything scrolls;
     * hazards respawn at y of at least screenWidth, just past the lower edge, because the art is
     * rotated 90 degrees.
     */
    private int screenWidth;
    /**
     * Fixed at 240 and used for horizontal placement: obstacles start at x = 240, and the HUD text
     * and power bar are aligned to it.
     */
    private int screenHeight;

    // Imagens em jogo
    private Image eatingImage = null;
    /**
     * Normal jelly sheet of 5 frames; resetGame, useLife and several branches of update switch the
     * sprite back to it after the eating, power, stop or die sheets.
     */
    private Image jellyImage;
    /**
     * Rotated candy icon for the HUD; its height also positions the candy and score text beside
     * it.
     */
    private Image candiesImage = null;
    /**
     * Rotated lives icon; the lives count is drawn just below its height.
     */
    private Image lifeImage;
    /**
     * Shown centred while lifeLost is set, together with the remaining lives and two labels.
     */
    private Image saveLifeImage = null;

    // Sprites e imagens relacionadas.
    private Sprite backSprite;
    /**
     * Built from the same bg.png image as backSprite; both are painted every frame at their
     * current positions before anything else.
     */
    private Sprite frontSprite;
    /**
     * Stays null if loadImages fails before it is built, which is why most methods test it before
     * use.
     */
    private Sprite jellySprite = null;
    /**
     * Five obstacle sheets; the index is the obstacle type chosen in placeObstacle.
     */
    private Image[] obstacleImages = new Image[5];
    /**
     * Indices 0 to 3 are single-frame candies; index 4 is cut into 3 frames, and update treats any
     * candy sprite with more than one frame as the power candy that grants invincibility.
     */
    private Image[] candyImages = new Image[5];
    /**
     * Four obstacle sprites, each paired by index with the hazard arrays; placeObstacle changes
     * their sheet, side and position.
     */
    private Sprite[] obstacleSprites = new Sprite[4];
    /**
     * Eight candies that renderGame scrolls and recycles; indices 0 to 3 start on the left wall
     * and 4 to 7 on the right.
     */
    private Sprite[] candySprites = new Sprite[8];
    private Random random;
    /**
     * Cleared when the jelly hits an obstacle or is carried off the top; update then runs only the
     * death animation and skips collisions, and both flip inputs are ignored.
     */
    boolean running;
    /**
     * When true the jelly clings to the right wall: the anchor is rightWallX and the sprite is
     * mirrored and drawn one sprite width to its left.
     */
    private boolean facingLeft;
    /**
     * True while the jelly is not riding a hazard top: it sinks 1 px per update toward jellyStartY
     * and can cling to a hazard's side. False while it rides a hazard up at scrollSpeed.
     */
    private boolean atStart;
    /**
     * Switched on when hazard 0 respawns after spawnCount exceeds spawnThreshold; from then on
     * hazards alternate walls, are all active, and obstacles sit below them.
     */
    private boolean endlessMode;
    /**
     * Set by eating a power candy; it disables obstacle deaths and the landing test on hazard
     * tops, and update clears it once powerTimer passes 20.
     */
    boolean invincible;
    /**
     * Only active hazards are drawn as blocks and take part in the landing and clinging tests; in
     * normal mode an inactive hazard shows its obstacle sprite instead.
     */
    private boolean[] hazardActive;
    /**
     * Left edge of each hazard, either leftWallX or rightWallX minus its width; several checks
     * compare against exactly these two values to tell the side.
     */
    private int[] hazardX;
    private int[] hazardY;
    private int[] hazardWidth;
    /**
     * Vertical span of each hazard; in normal mode placeObstacle replaces it with the obstacle
     * sprite's height when the hazard is inactive.
     */
    private int[] hazardHeight;

    // Propriedades dos obstáculos.
    private int[] obstacleFrameWidths;
    /**
     * Obstacle positions kept apart from the sprites: update scrolls and slides these values, and
     * renderGame copies them into the sprites before painting.
     */
    private int[] obstacleDrawY;
    private int[] obstacleDrawX;

    /**
     * Counts placeObstacle calls since the last reset; it picks the obstacle types and, beyond
     * spawnThreshold, triggers the tall last hazard and then endless mode.
     */
    private int spawnCount;
    /**
     * Chooses the speed and spacing tier in update, and saveScore folds it into the best score.
     */
    int score;
    /**
     * Minimum distance from one hazard's bottom to the next hazard's top in normal mode; resetGame
     * sets it to 160, and each respawn of hazard 0 lowers it by 5 while it is above two jelly
     * widths.
     */
    private int obstacleGap;
    /**
     * Width of the random range added on top of obstacleGap when a hazard is placed, and the bound
     * for a respawned hazard's height; update narrows it as the score grows.
     */
    private int obstacleSpacing;
    /**
     * Pixels that hazards, obstacles, candies and a riding jelly move up per step.
     */
    private int scrollSpeed;
    int timerTicks;
    /**
     * Rerolled to 2..5 when candy 0 is recycled; a recycled candy goes to the right wall only when
     * its index exceeds twice this value.
     */
    private int candyColumns;
    /**
     * Set to 100 by resetGame; once spawnCount passes it, normal mode ends.
     */
    private int spawnThreshold;
    /**
     * Invincibility clock: it sets how full the power bar is and ends invincibility once it
     * exceeds 20. Each power candy resets it to 0.
     */
    int powerTimer = 0;
    /**
     * Counts renderGame calls since update or renderGame last cleared it; update uses it to
     * throttle animation and the riding movement.
     */
    private int tickCount;
    /**
     * Candies eaten since the last extra life; compared with difficultyStep.
     */
    private int candiesEaten;
    /**
     * Remaining lives, read back by loadScore, capped at 10 when gained and lowered by useLife.
     */
    private int lives;
    /**
     * Candies needed for the next extra life; it doubles each time a life is awarded.
     */
    private int difficultyStep;
    /**
     * Obstacle whose touch switched the jelly to the die sheet; it is hidden when that animation
     * ends and a life is lost.
     */
    private int deadObstacleIndex;

    /** 
    * Construtor JellyGame.
    */
    public JellyGame(EMidlet midlet) {
        this.midlet = midlet;

        // The field size is fixed rather than read from the canvas; getWidth() and getHeight() are
        // used separately where the real canvas size matters.
        this.screenWidth = 320;
        this.screenHeight = 240;
        this.random = new Random();
        this.running = true;
        this.atStart = true;
        this.endlessMode = false;
        this.invincible = false;
        this.hazardActive = new boolean[4];
        this.hazardX = new int[4];
        this.hazardY = new int[4];
        this.hazardWidth = new int[4];
        this.hazardHeight = new int[4];
        this.obstacleFrameWidths = new int[]{41, 68, 40, 60, 50};
        this.obstacleDrawY = new int[4];
        this.obstacleDrawX = new int[4];
        this.spawnCount = 0;
        this.score = 0;
        // This first gap is replaced by half the field when resetGame runs.
        this.obstacleGap = screenWidth;
        this.obstacleSpacing = 200;
        this.timerTicks = 0;
        this.difficultyStep = 50;
        this.deadObstacleIndex = 0;

        // placeObstacle uses the obstacle sprites without a null check, so images must be loaded
        // before the first resetGame.
        loadImages(); // Carrega imagens no construtor
        super.gameRunning = 2;

    }

    /**
     * Creates a looping music player and a one-shot eat sound player from MIDI resources under
     * /sound/. A failure in either is printed and leaves that player field as it was, and update
     * starts the eat sound only when voicePlayer is not null.
     */
    public final void loadSounds() {
        String musicFile = "menu.mid";
        InputStream midi = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(musicFile).toString());
        try {
            musicPlayer  = Manager.createPlayer(midi, "audio/midi");
            musicPlayer.realize();
            // A loop count of -1 makes the music repeat until it is stopped.
            musicPlayer.setLoopCount(-1);
            musicVolume = (VolumeControl)musicPlayer.getControl("VolumeControl");
            // Each musicLevel step adds 10 to the level; VolumeControl clamps values outside 0 to
            // 100.
            musicVolume.setLevel(musicLevel*10);
        }
        catch (MediaException me) {
            me.printStackTrace();
        }
        catch (Exception e) {
           e.printStackTrace();
        }
        String eatMusicFile = "eat.mid";
        InputStream eatMidi = getClass().getResourceAsStream(new StringBuffer().append("/sound/").append(eatMusicFile).toString());
        try {
            voicePlayer  = Manager.createPlayer(eatMidi, "audio/midi");
            voicePlayer.realize();
            voiceVolume = (VolumeControl)voicePlayer.getControl("VolumeControl");
            // The eat sound uses twice the music step, so it reaches the clamped maximum of 100 at
            // musicLevel 5.
            voiceVolume.setLevel(musicLevel*20);

        }
        catch (MediaException me) {
            me.printStackTrace();
        }
        catch (Exception e) {
           e.printStackTrace();
        }
    }

    /** 
    * Método Reset Game.
    */
    public final void resetGame() {
        // phase stays 1 while the layout is rebuilt, so update, which acts only in phase 0, does
        // nothing until phase returns to 0 at the end.
        super.phase = 1;
        // The first gap is half the field: 320 / 2 = 160 px.
        obstacleGap = screenWidth / 2;
        obstacleSpacing = 200;
        spawnThreshold = 100;
        // Starting speed; update raises it by 1 per step up to the cap for the current score tier.
        scrollSpeed = 3;
        spawnCount = 0;
        score = 0;
        difficultyStep = 50; // Reiniciar
        candiesEaten = 0;
        int[] colors = new int[]{3355647, 3381759, 52428};
        Math.abs(random.nextInt() % colors.length);
        facingLeft = false;
        // jellyAnchorX is the x of the wall the jelly clings to. Collisions and key handling move
        // it between leftWallX and rightWallX.
        Layout.jellyAnchorX = Layout.leftWallX;
        // Rest line that the falling jelly sinks toward and is clamped to.
        Layout.jellyStartY = 40;
        if (jellySprite != null) {
            // Restores the normal sheet in case the die, stop, eating or power sheet was left on
            // the sprite.
            jellySprite.setImage(jellyImage, jellyImage.getWidth() / 5, jellyImage.getHeight());
            jellySprite.setPosition(Layout.jellyAnchorX, Layout.jellyStartY);
            jellySprite.setVisible(true);
        }

        atStart = true;
        endlessMode = false;

        // Sizes every hazard with a width of 20..69 and a height of 100..199, because Math.abs of
        // a remainder by n lies in 0..n-1.
        for(int i = 0; i < hazardHeight.length; ++i) {
            hazardWidth[i] = 20 + Math.abs(random.nextInt() % 50);
            hazardHeight[i] = 100 + Math.abs(random.nextInt() % 100);
        }

        // A hazard on the right wall is aligned by subtracting its width.
        hazardX[0] = Layout.rightWallX - hazardWidth[0];
        hazardX[1] = Layout.leftWallX;
        hazardX[2] = Layout.rightWallX - hazardWidth[2];
        hazardX[3] = Layout.leftWallX;
        // Hazard 0 starts at y = 320, just beyond the field, and it is the only hazard forced
        // active.
        hazardY[0] = screenWidth;
        hazardActive[0] = true;

        for(int i = 1; i < hazardHeight.length; ++i) {
            // Each later hazard starts after the previous one's bottom plus the gap, offset
            // randomly within obstacleSpacing. Example: hazard 0 at 320 with height 150 and a gap
            // of 160 gives start 630 and end 830, so y falls in 630..829.
            int start = hazardY[i - 1] + hazardHeight[i - 1] + obstacleGap;
            int end = start + obstacleSpacing;
            hazardY[i] = Math.abs(random.nextInt() % (end - start)) + start;
            // The side is a coin flip; a right-wall hazard is shifted left by its width so that it
            // touches rightWallX.
            if(Math.abs(random.nextInt() % 2) == 0) {
                hazardX[i] = Layout.rightWallX - hazardWidth[i];
            }
            else {
                hazardX[i] = Layout.leftWallX;
            }

            // An even roll makes the hazard inactive, so about half of hazards 1 to 3 start as
            // obstacle sprites instead of blocks.
            if(Math.abs(random.nextInt() % 10) % 2 == 0) {
                hazardActive[i] = false;
            }
            else {
                hazardActive[i] = true;
            }
        }

        // Hazard 0's side is chosen on its own, after the others.
        if(Math.abs(random.nextInt() % 2) == 0) {
            hazardX[0] = Layout.rightWallX - hazardWidth[0];
        }
        else {
            hazardX[0] = Layout.leftWallX;
        }

        // Each call gives an obstacle a sheet and position matching its hazard, and bumps
        // spawnCount.
        for(int i = 0; i < obstacleSprites.length; ++i) {
            placeObstacle(i);
        }

        // Cleared again so the four initial placements do not count toward the obstacle tiers, the
        // hint or spawnThreshold.
        spawnCount = 0;
        gameOver = false;
        lifeLost = false;
        playerPaused = false;
        running = true;
        phase = 0;
        // startTimer cancels any earlier timer before scheduling a new one.
        startTimer();
    }

    /**
     * Loads every image and builds the background, jelly, obstacle and candy sprites. All of it
     * sits in one try block whose catch is empty, so a missing resource stops loading at that
     * point and leaves the later fields null.
     */
    private void loadImages() {
        try {
            Image backImage = Image.createImage("/bg.png");
            this.backSprite = new Sprite(backImage);
            this.frontSprite = new Sprite(backImage);
            this.jellyImage = Image.createImage("/jelly.png");
            this.eatingImage = Image.createImage("/eating.png");
        
            /* Candies */
            this.candiesImage = Image.createImage(Image.createImage("/candies.png"), 0, 0, Image.createImage("/candies.png").getWidth(), Image.createImage("/candies.png").getHeight(), Sprite.TRANS_ROT90);
                        
            /* Life */
            this.lifeImage = Image.createImage(Image.createImage("/life.png"), 0, 0, Image.createImage("/life.png").getWidth(), Image.createImage("/life.png").getHeight(), Sprite.TRANS_ROT90);
            this.saveLifeImage = Image.createImage(Image.createImage("/savelife.png"), 0, 0, Image.createImage("/savelife.png").getWidth(), Image.createImage("/savelife.png").getHeight(), Sprite.TRANS_ROT90);
        
            /* Jelly */
            // The jelly sheet holds 5 frames side by side. All art is drawn rotated 90 degrees to
            // suit the sideways screen.
            this.jellySprite = new Sprite(this.jellyImage, this.jellyImage.getWidth() / 5, this.jellyImage.getHeight());
            this.jellySprite.setTransform(Sprite.TRANS_ROT90);
        
            /* Obstacles */
            this.obstacleImages[0] = Image.createImage("/obs0.png");
            this.obstacleImages[1] = Image.createImage("/obs1.png");
            this.obstacleImages[2] = Image.createImage("/obs2.png");
            this.obstacleImages[3] = Image.createImage("/obs3.png");
            this.obstacleImages[4] = Image.createImage("/obs4.png");

            // Every obstacle starts with sheet 0 cut into 3 by 2 frames, at x = 240 and at y =
            // 320, 640, 960 and 1280, off the field until resetGame places them.
            for(int i = 0; i < this.obstacleSprites.length; ++i) {
                this.obstacleSprites[i] = new Sprite(this.obstacleImages[0], this.obstacleImages[0].getWidth() / 3, this.obstacleImages[0].getHeight() / 2);
                this.obstacleDrawX[i] = this.screenHeight;
                this.obstacleDrawY[i] = this.screenWidth + i * this.screenWidth;
                this.obstacleSprites[i].setPosition(this.obstacleDrawX[i], this.obstacleDrawY[i]);
                this.obstacleSprites[i].setTransform(Sprite.TRANS_ROT90);
            }
        
            /* Candies Sprites */
            this.candyImages[0] = Image.createImage("/c0.png");
            this.candyImages[1] = Image.createImage("/c1.png");
            this.candyImages[2] = Image.createImage("/c2.png");
            this.candyImages[3] = Image.createImage("/c3.png");
            this.candyImages[4] = Image.createImage("/c4.png");

            // Starting candies are picked from indices 0..3 only, so no power candy appears before
            // the first recycle.
            for(int i = 0; i < this.candySprites.length; ++i) {
                int imageIndex = Math.abs(this.random.nextInt() % 4);
                this.candySprites[i] = new Sprite(this.candyImages[imageIndex]);
                int x;
                // Candies 4 to 7 go on the right wall, shifted left by their own width.
                if(i >= 4) {
                    x = Layout.rightWallX - this.candySprites[i].getWidth();
                }
                else {
                    x = Layout.leftWallX;
                }

                if(i < 4) {
                    // Left candies stack down from y = 50 and right ones from 150, each offset by
                    // index times height; with 20 px candies, the left ones sit at 50, 70, 90 and
                    // 110 and the right ones at 230, 250, 270 and 290.
                    this.candySprites[i].setPosition(x, 50 + i * this.candySprites[i].getHeight());
                }
                else {
                    this.candySprites[i].setPosition(x, 150 + i * this.candySprites[i].getHeight());
                }
            }
        } catch(Exception e) {
        }
    }

    /**
     * Brings the jelly back after a lost life: normal sheet, visible sprite, play resumed and one
     * life spent.
     */
    public final void useLife() {
        if(jellySprite != null) {
            jellySprite.setImage(this.jellyImage, this.jellyImage.getWidth() / 5, this.jellyImage.getHeight());
            jellySprite.setVisible(true);
        }

        running = true;
        lifeLost = false;
        // Play restarts slowly; update adds 1 per step up to the current tier cap.
        scrollSpeed = 1;
        // No lower bound is checked here; at a death, update ends the game instead of setting
        // lifeLost when lives is 0 or less.
        --lives;
    }

    /**
     * Draws a frame in layer order: clear, the two background sprites, the wall lines, the HUD,
     * the first-play hint, the power bar, the jelly, the candies, the obstacles and hazards, the
     * life-lost overlay, the pause button, and the game-over or pause screens. It also moves and
     * recycles the candies, so candy speed follows the render rate, and it raises tickCount for
     * update.
     */
    public final void renderGame(Graphics graphics) {
        try {
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            if(this.backSprite != null) {
                this.backSprite.paint(graphics);
            }

            if(this.frontSprite != null) {
                this.frontSprite.paint(graphics);
            }

            graphics.setColor(16777215);
            graphics.drawLine(Layout.leftWallX, 0, Layout.leftWallX, this.getHeight());
            graphics.drawLine(Layout.rightWallX, 0, Layout.rightWallX, this.getHeight());
            // The HUD is drawn only while play is not interrupted by a lost life or a pause.
            if(!lifeLost && !paused) {
                graphics.drawImage(this.candiesImage, screenHeight - this.candiesImage.getWidth(), 0, Graphics.TOP | Graphics.LEFT);
                // Text is drawn into an off-screen image and copied rotated 90 degrees so that it
                // reads along the sideways screen; only the left 160 px of the 320 px image are
                // copied.
                Image lImage = Image.createImage(this.screenWidth, 24);
                Graphics lGraphics = lImage.getGraphics();
                lGraphics.setColor(0);
                lGraphics.fillRect(0, 0, this.screenWidth / 2, 24);
                lGraphics.setColor(16777215);
                // Shows the candies eaten, a gap, label 14 and the score.
                drawWrappedText(lGraphics, new StringBuffer().append(this.candiesEaten).append("      ").append(labels[14]).append(this.score).toString(), this.smallfont, 0, 12 - this.smallfont.getHeight() / 2, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                // Placed at x = 240 - 24 = 216 on the right edge, starting a third of the candy
                // icon's height down.
                graphics.drawRegion(lImage, 0, 0, this.screenWidth / 2, 24, Sprite.TRANS_ROT90, screenHeight - 24, this.candiesImage.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
                // The lives text uses the same rotate-and-copy approach and is drawn at the left
                // edge, below the life icon.
                Image livesImage = Image.createImage(screenWidth / 2, 20);
                Graphics livesGraphics = livesImage.getGraphics();

                livesGraphics.setColor(0);
                livesGraphics.fillRect(0, 0, this.screenWidth / 2, 20);
                livesGraphics.setColor(16777215);
                drawWrappedText(livesGraphics, new StringBuffer().append(" x ").append(this.lives).toString(), this.smallfont, 0, 0, 0, 16777215, Graphics.TOP | Graphics.LEFT);
                graphics.drawRegion(livesImage, 0, 0, this.screenWidth / 2, 20, Sprite.TRANS_ROT90, 0, this.lifeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.lifeImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            // Dica exibida no início da partida enquanto o recorde for menor que 20
            if(bestScore < 20 && spawnCount <= 2 && !paused) {
                Image hintImage = Image.createImage(screenWidth, 60);
                Graphics hintGraphics = hintImage.getGraphics();
                hintGraphics.setColor(46335);
                hintGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                hintGraphics.setColor(16777215);
                drawWrappedText(hintGraphics, GameScreen.labels[9], this.smallfont, 160, this.smallfont.getHeight(), 10, 16777215, Graphics.TOP | Graphics.HCENTER);
                // The hint image is rotated and centred on the canvas.
                graphics.drawImage(Image.createImage(hintImage, 0, 0, hintImage.getWidth(), hintImage.getHeight(), Sprite.TRANS_ROT90), this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
            }

            // Barra do tempo restante da geleia invencível
            if(invincible) {
                graphics.setColor(0);
                // The outline sits at x = 230, y = 190 and is 10 by 80; the fill shrinks by 4 px
                // per powerTimer unit, so powerTimer 5 leaves 80 - 20 = 60 px.
                graphics.drawRect(this.screenHeight - 10, this.screenWidth - 130, 10, 80);
                graphics.setColor(16777215);
                graphics.fillRect(this.screenHeight - 10, this.screenWidth - 130, 10, 80 - 4 * this.powerTimer);
            }

            if(this.jellySprite != null) {
                // The jelly is placed from the shared anchor each frame, so anchor changes made in
                // update or by input take effect here; when mirrored it ends at the anchor,
                // otherwise it starts there.
                if(this.facingLeft) {
                    this.jellySprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                    this.jellySprite.setPosition(Layout.jellyAnchorX - this.jellySprite.getWidth(), this.jellySprite.getY());
                }
                else {
                    this.jellySprite.setPosition(Layout.jellyAnchorX, this.jellySprite.getY());
                    this.jellySprite.setTransform(Sprite.TRANS_ROT90);
                }
                this.jellySprite.paint(graphics);
            }

            for(int i = 0; i < this.candySprites.length; ++i) {
                if(this.candySprites[i] != null) {
                    // Candies move only while play runs and is neither paused nor over, but they
                    // are painted in every case.
                    if(this.running && !paused && !gameOver) {
                        this.candySprites[i].setPosition(this.candySprites[i].getX(), this.candySprites[i].getY() - this.scrollSpeed);
                        // Doce que saiu da tela volta por baixo
                        if(this.candySprites[i].getY() < -this.candySprites[i].getHeight()) {
                            // A recycled candy gets a random plain image; a roll of exactly 70 out
                            // of 0..99 (1 in 100) turns it into the power candy unless the jelly
                            // is already invincible.
                            int imageIndex = Math.abs(this.random.nextInt() % 4);
                            if(Math.abs(this.random.nextInt() % 100) == 70 && !this.invincible) {
                                imageIndex = 4;
                            }

                            // The power sheet is split into 3 frames, which is how update
                            // recognises it; a plain candy is reset to one frame only if it had
                            // been the power candy.
                            if(imageIndex == 4) {
                                this.candySprites[i].setImage(this.candyImages[imageIndex], this.candyImages[imageIndex].getWidth() / 3, this.candyImages[imageIndex].getHeight());
                            }
                            else if(this.candySprites[i].getFrameSequenceLength() > 1) {
                                this.candySprites[i].setImage(this.candyImages[imageIndex], this.candyImages[imageIndex].getWidth(), this.candyImages[imageIndex].getHeight());
                            }

                            int x = Layout.rightWallX;
                            // Recycling candy 0 rerolls candyColumns to a value from 2 to 5.
                            if(i == 0) {
                                this.candyColumns = Math.abs(this.random.nextInt() % 4) + 2;
                            }

                            // With candyColumns 2, only indices 5 to 7 go right; with 4 or 5 the
                            // threshold is 8 or 10, above the highest index 7, so every recycled
                            // candy goes left.
                            if(i > this.candyColumns << 1) {
                                x -= this.candySprites[i].getWidth();
                            }
                            else {
                                x = Layout.leftWallX;
                            }

                            // The candy is queued behind the one before it: at that candy's bottom
                            // if it is still at or beyond the field edge, otherwise at 330. Candy
                            // 0 follows candy 7, so the eight candies form one continuous chain.
                            this.candySprites[i].setPosition(x, this.screenWidth);
                            if(i != 0) {
                                int previousBottom = this.candySprites[i - 1].getY() + this.candySprites[i - 1].getHeight();
                                if(previousBottom >= this.screenWidth) {
                                    this.candySprites[i].setPosition(x, previousBottom);
                                }
                                else {
                                    this.candySprites[i].setPosition(x, this.screenWidth + 10);
                                }
                            }
                            else {
                                int lastBottom = this.candySprites[this.candySprites.length - 1].getY() + this.candySprites[this.candySprites.length - 1].getHeight();
                                if(lastBottom >= this.screenWidth) {
                                    this.candySprites[i].setPosition(x, lastBottom);
                                }
                                else {
                                    this.candySprites[i].setPosition(x, this.screenWidth + 10);
                                }
                            }

                            // Eaten candies were hidden, so recycling shows them again.
                            this.candySprites[i].setVisible(true);
                        }
                    }
                    this.candySprites[i].paint(graphics);
                }
            }

            // renderGame and update share tickCount. This reset, together with the increment at the
            // end of renderGame, throttles the animation steps in update.
            if(running && tickCount > 1) {
                tickCount = 0;
            }

            for(int i = 0; i < hazardHeight.length; ++i) {
                if(this.obstacleSprites[i] != null) {
                    // Sprites are positioned from the draw arrays each frame, so update's obstacle
                    // movement shows only after this copy.
                    this.obstacleSprites[i].setPosition(this.obstacleDrawX[i], this.obstacleDrawY[i]);
                    this.obstacleSprites[i].paint(graphics);
                }

                // Active hazards are drawn as filled blocks over their obstacle slot.
                if(this.hazardActive[i]) {
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(this.hazardX[i], this.hazardY[i], this.hazardWidth[i], this.hazardHeight[i]);
                    graphics.fillRect(this.hazardX[i], this.hazardY[i], this.hazardWidth[i], this.hazardHeight[i]);
                }
            }

            // While lifeLost is set, the overlay offers to continue: the save-life image is
            // centred, the remaining lives sit to its lower left, and labels 12 and 13 are rotated
            // into the bottom-left and top-left corners.
            if(lifeLost) {
                graphics.drawImage(saveLifeImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                Image livesBadgeImage = Image.createImage(50, 30);
                Graphics badgeGraphics = livesBadgeImage.getGraphics();
                badgeGraphics.setColor(1587057); // blue
                badgeGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                badgeGraphics.setColor(16777215); // white
                drawWrappedText(badgeGraphics, new StringBuffer().append(" x ").append(lives).toString(), this.smallfont, 30, this.smallfont.getHeight() / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(Image.createImage(livesBadgeImage, 0, 0, livesBadgeImage.getWidth(), livesBadgeImage.getHeight(), Sprite.TRANS_ROT90), this.getWidth() / 2 - 5, this.getHeight() / 2 + saveLifeImage.getHeight() / 2 - 10, Graphics.BOTTOM | Graphics.RIGHT);
                Image bottomLabelImage = Image.createImage(screenWidth / 2, 30);
                Graphics bottomLabelGraphics = bottomLabelImage.getGraphics();
                bottomLabelGraphics.setColor(0);
                bottomLabelGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                bottomLabelGraphics.setColor(16777215);
                drawWrappedText(bottomLabelGraphics, GameScreen.labels[12], this.smallBoldfont, screenWidth / 4, this.smallBoldfont.getHeight() / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);

                graphics.drawImage(Image.createImage(bottomLabelImage, 0, 0, bottomLabelImage.getWidth(), bottomLabelImage.getHeight(), Sprite.TRANS_ROT90), 0, this.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                Image topLabelImage = Image.createImage(screenWidth / 2, 30);
                Graphics topLabelGraphics = topLabelImage.getGraphics();
                topLabelGraphics.setColor(0);
                topLabelGraphics.fillRect(0, 0, this.getHeight(), this.getWidth());
                topLabelGraphics.setColor(16777215);
                drawWrappedText(topLabelGraphics, GameScreen.labels[13], this.smallBoldfont, screenWidth / 4, this.smallBoldfont.getHeight() / 2, 0, 16777215, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(Image.createImage(topLabelImage, 0, 0, topLabelImage.getWidth(), topLabelImage.getHeight(), Sprite.TRANS_ROT90), 0, 0, Graphics.TOP | Graphics.LEFT);
            }

            if(!gameOver) {
                // The pause button is hidden while the player pause panel is shown.
                if(!playerPaused && this.pauseSpriteDown != null) {
                    this.pauseSpriteDown.setPosition(this.getWidth() - this.pauseSpriteDown.getWidth(), this.getHeight() - this.pauseSpriteDown.getWidth());
                    this.pauseSpriteDown.paint(graphics);
                }

                if(!paused) {
                    // bcIMG is drawn rotated in the lower-left corner while the game is not
                    // paused.
                    graphics.drawImage(Image.createImage(this.bcIMG, 0, 0, this.bcIMG.getWidth(), this.bcIMG.getHeight(), Sprite.TRANS_ROT90), 0, this.getHeight() - this.bcIMG.getWidth(), Graphics.TOP | Graphics.LEFT);
                }
            }

            // Game over is drawn only when no pause screen would cover it.
            if(this.gameOver && !this.paused && !this.playerPaused) {
                this.drawGameOver(graphics);
            }
        }
        catch(Exception e) {
        }

        // These calls sit outside the try, so the pause menu or panel and the tickCount step still
        // happen if drawing above throws.
        if(showPauseMenu && paused && !playerPaused) {
            this.drawPauseMenu(graphics);
        }
        else if(playerPaused) {
            this.drawPausedPanel(graphics);
        }

        ++this.tickCount;
    }

    /** 
     * Método Place da Obstacle
     * @param number 
     */
    private void placeObstacle(int number) {
        // Each placement advances the spawn count that selects the obstacle types.
        ++spawnCount;
        int selectedIndex = 0;
        int maxIndex = 0;

        // Types are drawn from selectedIndex up to maxIndex - 1: placements 1 to 6 give type 0, 7
        // to 20 type 1, 21 to 34 type 2, 35 to 48 type 3 and 49 to 62 type 4; from 63 on, any of
        // 0..4 can appear, or 0..3 in endless mode.
        if(this.spawnCount < 7) {
            selectedIndex = 0;
            maxIndex = 1;
        }
        else if(this.spawnCount < 21) {
            selectedIndex = 1;
            maxIndex = 2;
        }
        else if(this.spawnCount < 35) {
            selectedIndex = 2;
            maxIndex = 3;
        }
        else if(this.spawnCount < 49) {
            selectedIndex = 3;
            maxIndex = 4;
        }
        else if(this.spawnCount < 63) {
            selectedIndex = 4;
            maxIndex = 5;
        }
        else if(this.spawnCount >= 84) {
            if(!this.endlessMode) {
                selectedIndex = 0;
                maxIndex = 5;
            }
            else {
                selectedIndex = 0;
                maxIndex = 4;
            }
        }
        else if(!this.endlessMode) {
            maxIndex = 5;
            selectedIndex = 0;
        }
        else {
            selectedIndex = 0;
            maxIndex = 4;
        }

        int obstacleType = 0;
        int column = 0;
        int row = 0;
        obstacleType = Math.abs(this.random.nextInt() % (maxIndex - selectedIndex)) + selectedIndex;
        column = 1;
        row = 1;
        // Frame grid per sheet: types 0 and 1 are 3 by 2, type 2 is 3 by 3, and types 3 and 4 are
        // 4 by 2.
        if(obstacleType == 0 || obstacleType == 1) {
            column = 3;
            row = 2;
        }
        else if(obstacleType == 2) {
            column = 3;
            row = 3;
        }
        else if(obstacleType == 3) {
            column = 4;
            row = 2;
        }
        else if(obstacleType == 4) {
            column = 4;
            row = 2;
        }

        // Changing the sheet changes the sprite's width, which the rest of the code compares with
        // obstacleFrameWidths to learn the type.
        this.obstacleSprites[number].setImage(this.obstacleImages[obstacleType], this.obstacleImages[obstacleType].getWidth() / column, this.obstacleImages[obstacleType].getHeight() / row);
        // In endless mode every obstacle is shown, sits directly below its hazard's bottom and is
        // moved to the hazard's wall; for a type-3 obstacle, the hazard is moved to the right
        // wall.
        if(this.endlessMode) {
            if(this.obstacleSprites[number].getWidth() == this.obstacleFrameWidths[3] && this.hazardX[number] != Layout.rightWallX) {
                this.hazardX[number] = Layout.rightWallX - this.hazardWidth[number];
                this.obstacleDrawX[number] = Layout.rightWallX - this.obstacleSprites[number].getWidth();
            }

            if(this.hazardX[number] == Layout.rightWallX - this.hazardWidth[number]) {
                this.obstacleDrawX[number] = Layout.rightWallX - this.obstacleSprites[number].getWidth();
            }

            if(this.hazardX[number] == Layout.leftWallX) {
                this.obstacleDrawX[number] = Layout.leftWallX;
            }

            this.obstacleSprites[number].setVisible(true);
            this.obstacleDrawY[number] = this.hazardY[number] + this.hazardHeight[number];
        }
        else {
            // In normal mode an active hazard replaces its obstacle, which is hidden. An inactive
            // hazard shows the sprite and takes the sprite's height, so candy avoidance and
            // respawn use the sprite's span.
            if(this.hazardActive[number]) {
                this.obstacleSprites[number].setVisible(false);
            }
            else {
                if(this.obstacleSprites[number] != null && this.obstacleSprites[number].getWidth() == this.obstacleFrameWidths[3]) {
                    this.hazardX[number] = Layout.rightWallX - this.hazardWidth[number];
                    this.obstacleDrawX[number] = Layout.rightWallX - this.obstacleSprites[number].getWidth();
                }
                
                this.obstacleSprites[number].setVisible(true);
                this.hazardHeight[number] = this.obstacleSprites[number].getHeight();
            }

            this.obstacleDrawY[number] = this.hazardY[number];
        }

        // The sprite is aligned with its hazard's wall: on the right it ends at rightWallX and is
        // mirrored, on the left it starts at leftWallX. A type-3 sprite keeps the transform it
        // already had.
        if(this.hazardX[number] == Layout.rightWallX - this.hazardWidth[number]) {
            this.obstacleDrawX[number] = Layout.rightWallX - this.obstacleSprites[number].getWidth();
            if(this.obstacleSprites[number].getWidth() != this.obstacleFrameWidths[3]) {
                this.obstacleSprites[number].setTransform(Sprite.TRANS_MIRROR_ROT270);
            }
        }
        else {
            this.obstacleDrawX[number] = Layout.leftWallX;
            if(this.obstacleSprites[number].getWidth() != this.obstacleFrameWidths[3]) {
                this.obstacleSprites[number].setTransform(Sprite.TRANS_ROT90);
            }
        }

        this.obstacleSprites[number].setPosition(this.obstacleDrawX[number], this.obstacleDrawY[number]);
    }

    /**
     * Advances one game step, only in phase 0 and before game over. When not running it plays the
     * death animation; otherwise it handles invincibility expiry, extra lives, jelly movement,
     * speed tiers, hazard scrolling and respawn, landing and clinging, then candy and obstacle
     * collisions.
     */
    public final void update() {
        if(phase == 0 && !gameOver) {
            if(!running) {
                // Animação de morte
                if(this.tickCount <= 2 || lifeLost) {
                    return;
                }

                for(int i = 0; i < this.obstacleSprites.length; ++i) {
                    // Type 0 at frame 3 or later and type 2 at frame 6 or later are in the death
                    // frames set by the collision code; they play on while the jelly is hidden.
                    if(this.obstacleSprites[i] != null && this.obstacleSprites[i].getWidth() == this.obstacleFrameWidths[0] && this.obstacleSprites[i].getFrame() >= 3 || this.obstacleSprites[i].getWidth() == this.obstacleFrameWidths[2] && this.obstacleSprites[i].getFrame() >= 6) {
                        this.obstacleSprites[i].nextFrame();
                        this.jellySprite.setVisible(false);
                        // At the last frame the run ends: game over if no lives remain, otherwise
                        // the obstacle is hidden and lifeLost brings up the overlay. Either way,
                        // the score is saved.
                        if(this.obstacleSprites[i].getFrame() == this.obstacleSprites[i].getFrameSequenceLength() - 1) {
                            if(lives <= 0) {
                                gameOver = true;
                                this.saveScore();
                            }
                            else {
                                this.obstacleSprites[i].setVisible(false);
                                lifeLost = true;
                                this.saveScore();
                            }
                        }
                    }
                }

                // This runs only for the die sheet, because the obstacle-specific deaths above
                // hide the jelly.
                if(this.jellySprite != null && this.jellySprite.isVisible()) {
                    this.jellySprite.nextFrame();
                    if(this.jellySprite.getFrame() == this.jellySprite.getFrameSequenceLength() - 1) {
                        if(lives <= 0) {
                            gameOver = true;
                            this.saveScore();
                        }
                        else {
                            this.obstacleSprites[this.deadObstacleIndex].setVisible(false);
                            lifeLost = true;
                            this.saveScore();
                        }
                    }
                }

                this.tickCount = 0;
                return;
            }

            // Invincibility lasts while powerTimer is 20 or less. The bar in renderGame is 80 - 4 *
            // powerTimer px tall, so it is empty at 20.
            if(this.powerTimer > 20 && this.jellySprite != null) {
                if(jellySprite.getFrameSequenceLength() != 5) {
                    this.jellySprite.setImage(this.jellyImage, this.jellyImage.getWidth() / 5, this.jellyImage.getHeight());
                }
                
                this.invincible = false;
                this.powerTimer = 0;
            }

            // Eating more than difficultyStep candies gives a life, up to 10. Example: on the 51st
            // candy the step becomes 100, so the next life needs 101 more candies.
            if(this.candiesEaten > difficultyStep) {
                difficultyStep = 2 * difficultyStep;
                if(lives < 10) {
                    ++lives;
                }

                this.candiesEaten = 0;
            }

            if(jellySprite != null) {
                int frameOffset = jellySprite.getFrameSequenceLength() == 10 ? 22 : 0;
                if(facingLeft) {
                    jellySprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                    jellySprite.setPosition(Layout.jellyAnchorX - jellySprite.getWidth() + frameOffset, jellySprite.getY());
                }
                else {
                    jellySprite.setPosition(Layout.jellyAnchorX + frameOffset, jellySprite.getY());
                    jellySprite.setTransform(Sprite.TRANS_ROT90);
                }

                // Keeps the jelly from sinking below its rest line.
                if(jellySprite.getY() >= Layout.jellyStartY) {
                    jellySprite.setPosition(jellySprite.getX(), Layout.jellyStartY);
                }

                if(!atStart) {
                    // A riding jelly rises with the hazards, but only once renderGame has run
                    // since tickCount was last cleared.
                    if(tickCount > 0) {
                        jellySprite.setPosition(jellySprite.getX(), jellySprite.getY() - scrollSpeed);
                    }
                    
                    // Once carried past the top, the game ends, or a life is lost and the jelly is
                    // moved back to its rest line; running false then halts play until useLife.
                    if(running && jellySprite.getY() < -jellySprite.getHeight()) {
                        if(lives <= 0) {
                            gameOver = true;
                            saveScore();
                        }
                        else {
                            jellySprite.setPosition(jellySprite.getX(), Layout.jellyStartY);
                            lifeLost = true;
                            saveScore();
                        }

                        atStart = true;
                        running = false;
                    }
                }
                else if(running && jellySprite.getY() < Layout.jellyStartY) {
                    jellySprite.setPosition(jellySprite.getX(), jellySprite.getY() + 1);
                }

                // Speed and spacing move one step per update toward the limits of the score tier.
                // Example: at score 120 speed climbs to 10 and spacing falls to 100; from 500,
                // spacing is fixed at 1.5 jelly widths and speed caps at 15. This block never
                // lowers speed.
                if(score < 50) {
                    if(scrollSpeed < 7) {
                        ++scrollSpeed;
                    }

                    obstacleSpacing = 200;
                }
                else if(score < 100) {
                    if(scrollSpeed < 9) {
                        ++scrollSpeed;
                    }

                    if(obstacleSpacing > 150) {
                        --obstacleSpacing;
                    }
                }
                else if(score < 150) {
                    if(scrollSpeed < 10) {
                        ++scrollSpeed;
                    }

                    if(obstacleSpacing > 100) {
                        --obstacleSpacing;
                    }
                }
                else if(score < 200) {
                    if(scrollSpeed < 12) {
                        ++scrollSpeed;
                    }

                    if(obstacleSpacing > 60) {
                        --obstacleSpacing;
                    }
                }
                else if(score < 250) {
                    if(scrollSpeed < 12) {
                        ++scrollSpeed;
                    }

                    if(obstacleSpacing > 40) {
                        --obstacleSpacing;
                    }
                }
                else if(score < 500) {
                    if(scrollSpeed < 12) {
                        ++scrollSpeed;
                    }

                    if(obstacleSpacing > 40) {
                        --obstacleSpacing;
                    }
                }
                else {
                    if(scrollSpeed < 15) {
                        ++scrollSpeed;
                    }

                    obstacleSpacing = 3 * jellySprite.getWidth() / 2;
                }
            }

            for(int i = 0; i < hazardHeight.length; ++i) {
                // Hazards and obstacles move up together; renderGame passes obstacleDrawY on to
                // the sprites.
                hazardY[i] -= scrollSpeed;
                obstacleDrawY[i] -= scrollSpeed;
                if(obstacleSprites[i] != null) {
                    // tickCount is raised by renderGame and cleared there, so obstacle animation
                    // advances about once every few frames instead of on every update.
                    if(tickCount > 1) {
                        // Type 0 loops frames 0 to 2, keeping frame 3 onward for its death
                        // animation.
                        if(obstacleSprites[i].getWidth() == obstacleFrameWidths[0]) {
                            if(obstacleSprites[i].getFrame() < 2) {
                                obstacleSprites[i].nextFrame();
                            }
                            else {
                                obstacleSprites[i].setFrame(0);
                            }
                        }
                        
                        // Types 1 and 4 cycle through all their frames, since Sprite.nextFrame
                        // wraps to the first.
                        if(obstacleSprites[i].getWidth() == obstacleFrameWidths[1]) {
                            obstacleSprites[i].nextFrame();
                        }
                        
                        // Type 2 loops frames 0 to 5; frames 6 onward are its death animation.
                        if(obstacleSprites[i].getWidth() == obstacleFrameWidths[2]) {
                            if(obstacleSprites[i].getFrame() < 5) {
                                obstacleSprites[i].nextFrame();
                            }
                            else {
                                obstacleSprites[i].setFrame(0);
                            }
                        }

                        if(obstacleSprites[i].getWidth() == obstacleFrameWidths[4]) {
                            obstacleSprites[i].nextFrame();
                        }

                        // Type 3 loops frames 0 to 5 while it is away from the left wall, and
                        // frames 5 to 7 once it is there.
                        if(obstacleSprites[i].getWidth() == obstacleFrameWidths[3]) {
                            if(obstacleSprites[i].getX() > Layout.leftWallX) {
                                if (obstacleSprites[i].getFrame() < 5) {
                                    obstacleSprites[i].nextFrame();
                                }
                                else {
                                    obstacleSprites[i].setFrame(0);
                                }
                            }
                            else {
                                if (obstacleSprites[i].getFrame() < 7) {
                                    obstacleSprites[i].nextFrame();
                                }
                                else {
                                    obstacleSprites[i].setFrame(5);
                                }
                            }
                        }
                    }
                        
                    // Type 3 slides left 5 px per step once it is on the field, until it reaches
                    // leftWallX; only the drawn x moves, not its hazard.
                    if(obstacleSprites[i].getWidth() == obstacleFrameWidths[3] && obstacleSprites[i].getY() < screenWidth && obstacleSprites[i].getX() > Layout.leftWallX) {
                        obstacleDrawX[i] -= 5;
                    }
                }

                // After spawnThreshold placements in normal mode, the last hazard is made 200 tall
                // with its sprite hidden, on every step until endless mode starts.
                if(spawnCount > spawnThreshold && i == hazardY.length - 1 && !endlessMode) {
                    hazardHeight[i] = 200;
                    if(obstacleSprites[i] != null) {
                        obstacleSprites[i].setVisible(false);
                    }
                }

                // Obstáculo que saiu da tela é reposicionado abaixo dos demais
                if(obstacleSprites[i] != null && !endlessMode && hazardY[i] <= -hazardHeight[i] || endlessMode && obstacleSprites[i].getY() < -obstacleSprites[i].getHeight() && obstacleSprites[i].isVisible() || hazardY[i] <= -hazardHeight[i] && !obstacleSprites[i].isVisible()) {
                    // Only hazard 0's respawn tightens the gap by 5 and can switch on endless
                    // mode.
                    if(i == 0) {
                        if(obstacleGap > 2 * jellySprite.getWidth()) {
                            obstacleGap -= 5;
                        }

                        if(spawnCount > spawnThreshold && !endlessMode) {
                            endlessMode = true;
                        }
                    }

                    if(!endlessMode) {
                        int spacing = obstacleSpacing;
                        // Widths range from 20 to maxWidth - 1, roughly a fifth of the canvas
                        // height: a 320 px canvas gives maxWidth 64 and widths 20..63. Heights
                        // range from 50 to obstacleSpacing - 1.
                        int maxWidth = 3 * (getHeight() / 5) / 3;
                        int width = 20 + Math.abs(random.nextInt() % (maxWidth - 20));
                        int height = 50 + Math.abs(random.nextInt() % (spacing - 50));
                        hazardWidth[i] = width;
                        hazardHeight[i] = height;
                        // The new hazard follows the previous one, with hazard 0 following hazard
                        // 3, and is pushed to at least y = 320 so that it appears beyond the
                        // field.
                        if(i != 0) {
                            int start = hazardY[i - 1] + hazardHeight[i - 1] + obstacleGap;
                            int end = start + obstacleSpacing;
                            int y = Math.abs(random.nextInt() % (end - start)) + start;
                            if(y >= screenWidth) {
                                hazardY[i] = y;
                            }
                            else {
                                hazardY[i] = screenWidth;
                            }
                        }
                        else {
                            int start = hazardY[hazardY.length - 1] + hazardHeight[hazardHeight.length - 1] + obstacleGap;
                            int end = start + obstacleSpacing;
                            int y = Math.abs(random.nextInt() % (end - start)) + start;
                            if(y >= screenWidth) {
                                hazardY[i] = y;
                            }
                            else {
                                hazardY[i] = screenWidth;
                            }
                        }

                        // One roll of 0..11 sets both side and state: the right wall for 0, 3, 6
                        // and 9 (a third of rolls), and active for odd values (half).
                        int roll = Math.abs(random.nextInt() % 12);
                        if(roll % 3 == 0) {
                            hazardX[i] = Layout.rightWallX - hazardWidth[i];
                        }
                        else {
                            hazardX[i] = Layout.leftWallX;
                        }

                        if(roll % 2 == 0) {
                            hazardActive[i] = false;
                        }
                        else {
                            hazardActive[i] = true;
                        }
                    }
                    else {
                        // Endless hazards are 10..39 wide, always active, and placed on the wall
                        // opposite the previous hazard's.
                        int width = Math.abs(random.nextInt() % 30) + 10;
                        if(i != 0) {
                            int gapFactor = 4;
                            if(spawnCount >= spawnThreshold && spawnCount < spawnThreshold + 50) {
                                gapFactor = 4;
                            }
                            else if(spawnCount >= spawnThreshold + 50) {
                                gapFactor = 2;
                            }

                            // gapFactor is 4 until spawnCount reaches spawnThreshold + 50, then 2.
                            // Height is the previous sprite's height plus gapFactor jelly heights,
                            // and the hazard starts gapFactor / 2 jelly heights before the
                            // previous bottom. Example: a 30 px jelly, gapFactor 4, and a previous
                            // hazard at 400 that is 200 tall give y = 400 + 200 - 60 = 540.
                            int height = obstacleSprites[i - 1].getHeight() + gapFactor * jellySprite.getHeight();
                            hazardHeight[i] = height;
                            hazardWidth[i] = width;
                            if(hazardX[i - 1] == Layout.leftWallX) {
                                hazardX[i] = Layout.rightWallX - hazardWidth[i];
                            }
                            else {
                                hazardX[i] = Layout.leftWallX;
                            }

                            hazardY[i] = hazardY[i - 1] + hazardHeight[i - 1] - gapFactor / 2 * jellySprite.getHeight();
                        }
                        else {
                            int gapFactor = 4;
                            if(spawnCount >= spawnThreshold && spawnCount < spawnThreshold + 50) {
                                gapFactor = 4;
                            }
                            else if(spawnCount >= spawnThreshold + 50) {
                                gapFactor = 2;
                            }

                            int height = obstacleSprites[hazardX.length - 1].getHeight() + gapFactor * jellySprite.getHeight();
                            hazardHeight[i] = height;
                            hazardWidth[i] = width;
                            if(hazardX[hazardX.length - 1] == Layout.leftWallX) {
                                hazardX[i] = Layout.rightWallX - hazardWidth[i];
                            }
                            else {
                                hazardX[i] = Layout.leftWallX;
                            }

                            hazardY[i] = hazardY[hazardY.length - 1] + hazardHeight[hazardY.length - 1] - gapFactor / 2 * jellySprite.getHeight();
                        }

                        hazardActive[i] = true;
                    }

                    // The obstacle is placed after its hazard so that it follows the new size,
                    // side and y.
                    placeObstacle(i);
                }
            }

            // The jelly animates every few renders; the 4-frame eating sheet returns to the normal
            // sheet at its last frame, while the 4-frame power sheet is kept during invincibility.
            if(tickCount > 1 && jellySprite != null) {
                jellySprite.nextFrame();
                if(jellySprite.getFrameSequenceLength() == 4 && jellySprite.getFrame() == 3 && !invincible) {
                    jellySprite.setImage(jellyImage, jellyImage.getWidth() / 5, jellyImage.getHeight());
                }
            }

            // Counts the hazards that the jelly neither lands on nor clings to.
            int missed = 0;
            for(int i = 0; i < hazardX.length; ++i) {
                // Landing: the jelly's bottom lies within scrollSpeed + 5 px below an active
                // hazard's top on the jelly's wall. A landing while falling switches to riding
                // with the 3-frame stop sheet; if that image fails to load, the old sheet stays.
                if(!invincible && jellySprite != null && jellySprite.getY() + jellySprite.getHeight() >= hazardY[i] && jellySprite.getY() + jellySprite.getHeight() <= hazardY[i] + scrollSpeed + 5 && (!facingLeft && hazardX[i] == Layout.leftWallX || facingLeft && hazardX[i] == Layout.rightWallX - hazardWidth[i]) && hazardActive[i]) {
                    if(atStart) {
                        atStart = false;

                        try {
                            Image stopImage = Image.createImage("/Stop.png");
                            jellySprite.setImage(stopImage, stopImage.getWidth() / 3, stopImage.getHeight());
                        }
                        catch(Exception e) {
                        }
                    }

                    // On landing, the anchor is the wall itself.
                    if(!facingLeft) {
                        Layout.jellyAnchorX = Layout.leftWallX;
                    }
                    else {
                        Layout.jellyAnchorX = Layout.rightWallX;
                    }
                }
                else if(jellySprite != null && jellySprite.getY() + jellySprite.getHeight() >= hazardY[i] + scrollSpeed + 2 && jellySprite.getY() <= hazardY[i] + hazardHeight[i] && (!facingLeft && hazardX[i] == Layout.leftWallX || facingLeft && hazardX[i] == Layout.rightWallX - hazardWidth[i]) && atStart && hazardActive[i]) {
                    int frameOffset = jellySprite.getFrameSequenceLength() == 10 ? 22 : 0;
                    if(!facingLeft) {
                        Layout.jellyAnchorX = hazardX[i] + hazardWidth[i];
                        jellySprite.setPosition(Layout.jellyAnchorX + frameOffset, jellySprite.getY());
                    }
                    else {
                        Layout.jellyAnchorX = hazardX[i];
                        jellySprite.setPosition(Layout.jellyAnchorX - jellySprite.getWidth() + frameOffset, jellySprite.getY());
                    }
                }
                else {
                    ++missed;
                }
            }

            // Touching no hazard sends the anchor back to the wall and, if the jelly was riding,
            // ends the ride with the normal sheet and speed 3.
            if(missed >= hazardX.length) {
                if(!facingLeft) {
                    Layout.jellyAnchorX = Layout.leftWallX;
                }
                else {
                    Layout.jellyAnchorX = Layout.rightWallX;
                }

                if(jellySprite != null && !atStart) {
                    jellySprite.setImage(jellyImage, jellyImage.getWidth() / 5, jellyImage.getHeight());
                    atStart = true;
                    scrollSpeed = 3;
                }
            }

            // A death detected above stops collision handling for this step.
            if(!running) {
                return;
            }

            for(int i = 0; i < candySprites.length; ++i) {
                // Eating uses pixel-level collision with a visible candy.
                if(candySprites[i] != null && candySprites[i].collidesWith(jellySprite, true) && candySprites[i].isVisible()) {
                    if(jellySprite.getFrameSequenceLength() != 4 && !invincible) {
                        jellySprite.setImage(eatingImage, eatingImage.getWidth() / 4, eatingImage.getHeight());
                    }

                    // A multi-frame candy is the power candy: the 4-frame power sheet is loaded
                    // and the timer restarted. When the jelly is not yet invincible, a failed load
                    // leaves invincibility off.
                    if(candySprites[i].getFrameSequenceLength() > 1) {
                        try {
                            if(!invincible) {
                                Image powerImage = Image.createImage("/powerjelly.png");
                                jellySprite.setImage(powerImage, powerImage.getWidth() / 4, powerImage.getHeight());
                            }

                            invincible = true;
                            powerTimer = 0;
                        }
                        catch(Exception e) {
                        }
                    }

                    ++candiesEaten;
                    if(voicePlayer != null) {
                        try {
                            voicePlayer.start();
                        }
                        catch(MediaException me) {
                            me.printStackTrace();
                        }
                    }
                    // The candy stays hidden until renderGame recycles it past the top.
                    candySprites[i].setVisible(false);
                }

                // This obstacle loop is nested in the candy loop, so the jelly-obstacle test below
                // runs once per candy slot on each step.
                for(int j = 0; j < obstacleSprites.length; ++j) {
                    if(obstacleSprites[j] != null) {
                        // A candy that overlaps a hazard's span is moved away from it: in normal
                        // mode to the opposite wall, and in endless mode against the hazard's
                        // inner edge.
                        if(candySprites[i].getY() >= hazardY[j] && candySprites[i].getY() <= hazardY[j] + hazardHeight[j] || candySprites[i].getY() <= hazardY[j] && candySprites[i].getY() + candySprites[i].getHeight() >= hazardY[j]) {
                            if(!endlessMode) {
                                if(hazardX[j] != Layout.rightWallX - hazardWidth[j]) {
                                    candySprites[i].setPosition(Layout.rightWallX - candySprites[i].getWidth(), candySprites[i].getY());
                                }
                                else {
                                    candySprites[i].setPosition(Layout.leftWallX, candySprites[i].getY());
                                }
                            }
                            else if(hazardX[j] == Layout.rightWallX - hazardWidth[j]) {
                                candySprites[i].setPosition(hazardX[j] - candySprites[i].getWidth(), candySprites[i].getY());
                            }
                            else {
                                candySprites[i].setPosition(hazardX[j] + hazardWidth[j], candySprites[i].getY());
                            }
                        }

                        // Bounding-box overlap with an obstacle hides the candy.
                        if(candySprites[i].collidesWith(obstacleSprites[j], false)) {
                            candySprites[i].setVisible(false);
                        }

                        // A pixel-level hit while not invincible kills the jelly: types 0 and 2
                        // jump to their own death frames, while others switch the jelly to the
                        // 5-frame die sheet and record the obstacle. If die.png fails to load,
                        // play continues.
                        if(jellySprite.collidesWith(obstacleSprites[j], true) && !invincible) {
                            if(obstacleSprites[j].getWidth() == obstacleFrameWidths[0]) {
                                obstacleSprites[j].setFrame(3);
                                running = false;
                            }
                            else if(obstacleSprites[j].getWidth() == obstacleFrameWidths[2]) {
                                obstacleSprites[j].setFrame(6);
                                running = false;
                            }
                            else {
                                try {
                                    Image dieImage = Image.createImage("/die.png");
                                    jellySprite.setImage(dieImage, dieImage.getWidth() / 5, dieImage.getHeight());
                                    deadObstacleIndex = j;
                                    running = false;
                                }
                                catch(Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Método Key Pressed: troca o lado da geleia ou reinicia após o fim de jogo.
     */
    public final void handleKeyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        // The 5 key or FIRE flips the jelly to the other wall, only while it is alive and not
        // paused.
        if(!paused && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) && jellySprite != null && running) {
            facingLeft = !facingLeft;
            if(jellySprite != null) {
                // While the jelly is falling, the sprite jumps to frame 3 of its current sheet.
                if(atStart) {
                    jellySprite.setFrame(3);
                }
                
                // The anchor moves to the new wall at once, and the sprite is repositioned the
                // same way renderGame does it.
                if(facingLeft) {
                    Layout.jellyAnchorX = Layout.rightWallX;
                }
                else {
                    Layout.jellyAnchorX = Layout.leftWallX;
                }
                
                if(facingLeft) {
                    jellySprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                    jellySprite.setPosition(Layout.jellyAnchorX - jellySprite.getWidth(), jellySprite.getY());
                }
                else {
                    jellySprite.setPosition(Layout.jellyAnchorX, jellySprite.getY());
                    jellySprite.setTransform(Sprite.TRANS_ROT90);
                }
            }
        }
        
        // After game over, FIRE or 5 starts a new round; this check does not depend on pause.
        if(gameOver && (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)) {
            resetGame();
        }
    }

    /**
     * Método Key Released.
     */
    public final void handleKeyReleased(int keyCode) {
    }

    /**
     * Método Key Repeated.
     */
    public final void handleKeyRepeated(int keyCode) {
    }

    /**
     * Método Start Timer.
     */
    public final void startTimer() {
        // Cancelling first keeps a single timer. The task is scheduled every 100 ms.
        stopTimer();
        // stopTimer nulls the field, so every call creates a new Timer and a GameTimerTask given
        // this screen; a delay of 0 runs the first task immediately.
        if(timer == null) {
            timer = new Timer();
            timerTask = new GameTimerTask(this);
            timer.schedule(timerTask, 0L, 100L);
        }
    }

    /**
     * Método Stop Timer.
     */
    public final void stopTimer() {
        // A cancelled Timer cannot be rescheduled, so the field is nulled to let startTimer build
        // a fresh one.
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Método Save Score. Salva o recorde e as vidas restantes.
     */
    public final void saveScore() {
        int value;
        // Keeps the larger of the best score so far and this round's score.
        if (bestScore < score) bestScore = score;
        
        // Reads the stored list to get the stored best, then deletes the store so that it can be
        // rewritten from scratch.
        records.open("BestScore");
        scores = records.readAll();
        records.close();
        
        value = 0;
        if (scores.size() > 0) {value = Integer.parseInt(scores.elementAt(0).toString());}
        if (scores.size() > 0) {
            // listRecordStores returns null when the MIDlet suite owns no stores, so deletion is
            // attempted only when some store exists.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore("BestScore");
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            scores.removeAllElements();
        }
        
        // Example: 30 in memory and 45 stored writes 45 back.
        if (bestScore < value) bestScore = value;
        
        // Writes two records in order, best score then lives, which loadScore reads by position.
        records.open("BestScore");
        records.add(String.valueOf(bestScore));
        records.add(String.valueOf(lives));
        records.close();
    }

    /**
     * Método Load Score.
     */
    public final void loadScore() {
        // Reloads the best score and lives from entries 0 and 1; with an empty store, both keep
        // their current values.
        if(scores.size() > 0) {
            scores.removeAllElements();
        }

        records.open("BestScore");
        scores = records.readAll();
        records.close();
        if(scores.size() > 0) {
            bestScore = Integer.parseInt(scores.elementAt(0).toString());
            lives = Integer.parseInt(scores.elementAt(1).toString());
        }
    }

    public final void exitMidlet() {
        try {
            // Errors from destroyApp are printed so that notifyDestroyed still runs.
            midlet.destroyApp(false);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Método On Pointer X: um toque entre as paredes troca o lado da geleia.
     * @param pointerX
     */
    public final void handlePointer(int pointerX) {
        // Only a tap strictly between the two walls flips the jelly, under the same conditions as
        // the 5 or FIRE key.
        if(!this.paused && pointerX < Layout.rightWallX && pointerX > Layout.leftWallX && this.jellySprite != null && this.running) {
            this.facingLeft = !this.facingLeft;
            if(this.jellySprite != null) {
                if(this.atStart) {
                    this.jellySprite.setFrame(3);
                }

                if(this.facingLeft) {
                    Layout.jellyAnchorX = Layout.rightWallX;
                }
                else {
                    Layout.jellyAnchorX = Layout.leftWallX;
                }

                if(this.facingLeft) {
                    this.jellySprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
                    this.jellySprite.setPosition(Layout.jellyAnchorX - this.jellySprite.getWidth(), this.jellySprite.getY());
                }
                else {
                    this.jellySprite.setPosition(Layout.jellyAnchorX, this.jellySprite.getY());
                    this.jellySprite.setTransform(Sprite.TRANS_ROT90);
                }
            }
        }
        // After game over, any tap restarts the round, wherever it lands.
        if(this.gameOver) {
            this.resetGame();
        }
    }
}
