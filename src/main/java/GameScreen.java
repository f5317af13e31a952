/*
 * Runs a sideways game shell on a MIDP GameCanvas. A background thread, started by the
 * constructor, steps through the logo, title and menu states, and in state 1 it drives the
 * subclass's update and renderGame. Meanwhile paint draws whichever screen the int state selects.
 * Key and pointer handlers change the state, menu position, scroll offset, volume and pause flags,
 * which the thread and paint then read. All text comes from the shared labels array and is drawn
 * into off-screen images rotated 90 degrees, so text lines are measured against the physical
 * screen height. Subclasses supply game logic, timing, sounds, scores and exit through the
 * abstract methods.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameScreen extends GameCanvas implements Runnable 
{
	/**
	 * Cached at construction. drawWrappedText uses screenHeight as the line width and screenWidth
	 * to bound the visible window, because text reaches the screen rotated.
	 */
	private int screenHeight;
	private int screenWidth;

	// language---------
	protected final static String[] labels = new String[16];
	
	/**
	 * Resource paths of the language files. A position here is also the position of the matching
	 * display name in drawLanguageMenu, so both lists must keep the same order.
	 */
	private static String[] langPaths = { "/lan/lang.en", "/lan/lang.de", "/lan/lang.es", "/lan/lang.pt", "/lan/lang.fr", "/lan/lang.it" };

	/**
	 * The first langCount entries hold the langPaths positions of the files that were found, in
	 * langPaths order; the rest stay -1. Example: if only the English and French files exist, this
	 * becomes {0, 4, -1, -1, -1, -1} with langCount 2.
	 */
	private int[] langIndexes = { -1, -1, -1, -1,-1,-1 };

	private int langCount = 0;
//---------------
	public int state;

	/**
	 * Both players are only null-checked in this class; updateMusic and stopMusic leave a null
	 * musicPlayer alone.
	 */
	Player musicPlayer = null;
	Player voicePlayer = null;

	Timer timer;
	TimerTask timerTask;

	/**
	 * The volume screen draws volIcon in full, then draws acVolIcon over it through a clip whose
	 * length grows with musicLevel.
	 */
	private Image volIcon;
	private Image acVolIcon;
	/**
	 * A 1-based cursor on the main menu. Its value becomes state when chosen, so the entry order
	 * in paint case 9 must match the state numbers 1 to 5.
	 */
	int menuPos;

	/**
	 * The x of the first column in a column menu. drawLanguageMenu and paint case 9 each reset it,
	 * and pointerPressed hit-tests against whatever value the last paint left.
	 */
	private int menuLeft = 172;
	/**
	 * The step between menu columns, matching the 35-pixel bands tested in pointerPressed.
	 */
	private int menuItemWidth = 35;

	/**
	 * Volume step from 0 to 5; reaching 0 also clears startMusic.
	 */
	int musicLevel = 5;
	/**
	 * Set to 5 by paint case 9 and 0 before that screen is first painted. The wrap-around of the
	 * main-menu cursor in keyPressed depends on it.
	 */
	private int menuItemCount = 0;
	/**
	 * When false, updateMusic stops the music instead of starting it.
	 */
	private boolean startMusic = true;
	/**
	 * Set only by the user's pause toggle (STAR or the pause corner). paused is also set by
	 * hideNotify and by leaving for the menu. The second toggle press needs playerPaused to be
	 * true.
	 */
	boolean playerPaused;
	/**
	 * While true, the run loop skips the logo, title and menu steps and stops game updates, but
	 * renderGame still runs in state 1.
	 */
	boolean paused;
	/**
	 * Set by hideNotify. While true, key and touch input can only resume or quit.
	 */
	boolean showPauseMenu;
	boolean gameOver;
	/**
	 * Volatile because quitGame clears it on the event thread while run loops on its own thread.
	 */
	private volatile boolean running = true;
	VolumeControl musicVolume;

	VolumeControl voiceVolume;

	/**
	 * 0 means the music should be started on the next menu paint or game pass; 1 stops those
	 * places from calling updateMusic again. stopMusic, hideNotify, the title screen and resuming
	 * by touch all reset it to 0.
	 */
	private int musicPlaying;

	int bestScore;

	int gameRunning = 0;

	int phase;

	/**
	 * While true, input can only end the game (STAR or a top-left touch) or call useLife (POUND or
	 * a bottom-left touch).
	 */
	boolean lifeLost = false;

	RecordManager records;

	Vector scores;

	Font smallBoldfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,Font.SIZE_MEDIUM);

	Font smallfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * Toggles between 0 and 1 in the run loop, so work happens on alternate passes.
	 */
	private int frameCounter = 0;

	/**
	 * The back-button image. Its size also defines the back-button and volume-arrow touch areas.
	 */
	Image bcIMG;

	/**
	 * Holds two frames, each half the image width. Frame 1 shows while the player has paused and
	 * frame 0 after resuming. Its getHeight sizes most corner touch zones, at three halves of that
	 * value.
	 */
	Sprite pauseSpriteDown = null;
	/**
	 * Cursor in the language menu, counted over the available languages (0 to langCount-1), not
	 * over langPaths.
	 */
	private int index;
	/**
	 * These fields hold the lines and count from the most recent drawWrappedText call. In states 2
	 * and 4 the body text is wrapped last, so these describe it when drawScrollArrows and the
	 * scroll keys read them.
	 */
	private String[] strLines;
	private int strLinesCount;
	/**
	 * Scroll position in whole lines, where 0 shows the top. It is reset to 0 whenever a text
	 * screen is entered or left.
	 */
	private int firstDisplay;
	private int maxDisplay;

	/**
	 * The order matters: strings, images, sounds and the score are all loaded before the thread
	 * starts, because run begins stepping states at once. With exactly one language,
	 * detectLanguages has already loaded its strings, so the language menu (state 11) is skipped
	 * in favour of the logo (state 8).
	 */
	public GameScreen() {
		// false keeps key events flowing to keyPressed and the other key callbacks instead of
		// suppressing them for getKeyStates.
		super(false);

		setFullScreenMode(true);
		records = new RecordManager();
		scores = new Vector();
		screenHeight = getHeight();
		screenWidth = getWidth();
		detectLanguages();
		if (langCount == 1) {
			state = 8;
		} else {
			state = 11;
		}
		// A failed image load is only printed; any image not yet loaded stays null.
		try {
			volIcon = Image.createImage("/vol0.png");
			acVolIcon = Image.createImage("/vol1.png");

			Image img = Image.createImage("/pause.png");

			// The frame width is half the image width, so the strip holds two frames side by side.
			pauseSpriteDown = new Sprite(img, img.getWidth() / 2, img.getHeight());
			pauseSpriteDown.setTransform(Sprite.TRANS_ROT90);

			bcIMG = Image.createImage("/back.png");
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadSounds();

		loadScore();

		menuPos = 1;

		Thread t = new Thread(this);
		t.start();

	}

	/**
	 * Reads exactly labels.length (16) strings with readUTF, each stored with a byte-length
	 * prefix, into the shared labels array. Any failure, including a missing resource, is
	 * swallowed, so entries not reached keep their earlier values (null before the first load).
	 * Indices read here: 0, 1, 3, 4 and 5 are menu entries, 2 is the best-score prefix, 6, 12 and
	 * 13 are the pause menu, 7 is the paused panel, 8 and 15 are game over, and 10 and 11 are the
	 * body text of states 2 and 4.
	 */
	private void loadStrings(String path) {
		InputStream data = null;
		try {
			data = getClass().getResourceAsStream(path);

			DataInputStream ds = new DataInputStream(data);

			for (int i = 0; i < labels.length; i++) {
				labels[i] = ds.readUTF();
			}

		
		} catch (Exception e) {
		} finally {
			// data is null when the resource is missing, and the exception from close in that case
			// is swallowed as well.
			try {
				data.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A file counts as present if it can be opened and one byte read. getResourceAsStream returns
	 * null for a missing file, and the exception that follows skips that language.
	 */
	private void detectLanguages() {
		for (int i = 0; i < langPaths.length; i++) {
			try {
				InputStream is = getClass().getResourceAsStream(langPaths[i]);
				is.read();
				is.close();
		
			} catch (Exception e) {
				continue;
			}
			langIndexes[langCount] = i;
			langCount++;
		}

		// A single language needs no menu, so its strings are loaded now.
		if (langCount == 1) {
			loadStrings(langPaths[langIndexes[0]]);
		}
	}

	/**
	 * Draws one vertical column per available language, right to left from menuLeft. Each name is
	 * centered in a (height/2) x 31 image, which is rotated into a 31-pixel-wide column and
	 * centered vertically. Example on a 240-wide screen: menuLeft = 240-35-15 = 190, so the
	 * columns start at x 190, 155 and 120. pointerPressed tests the same bands.
	 */
	private void drawLanguageMenu(Graphics g) {
		try {
			// Display names in langPaths order, reached through langIndexes.
			String[] languages = new String[] { "English", "Deutsch", "Espa\u00f1ol", "portugu\u00eas",
					"Fran\u00e7ais", "Italiano" };

			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			g.setColor(0xffffff);
			
			int range =  getHeight();
			
			menuLeft = getWidth() - menuItemWidth - 15;
			for(int i=0; i< langCount; i++){
				Image menuImage = Image.createImage((getHeight() / 2), 31);
				Graphics extraGfx = menuImage.getGraphics();
				extraGfx.setColor(0xffb70f);
				extraGfx.fillRect(0, 0, getHeight(), getWidth());
				extraGfx.setColor(0xffffff);
				// Centers one line of the bold font within the 31-pixel strip.
				int y = 15 - (smallBoldfont.getHeight() / 2);
				drawWrappedText(extraGfx, languages[langIndexes[i]], smallBoldfont, 85, y, 0,
						0xffffff, Graphics.HCENTER | Graphics.TOP);
				Image snpImg5 = Image.createImage(menuImage, 0, 0,
						menuImage.getWidth(), menuImage.getHeight(),
						Sprite.TRANS_ROT90);
				g.drawImage(snpImg5, menuLeft - (menuItemWidth*i), getHeight()/2, Graphics.LEFT | Graphics.VCENTER);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Splits theStr into lines no wider than screenHeight minus gap and stores them in strLines.
	 * It then draws the lines that fall inside the window from y to screenWidth - 50, shifted by
	 * the scroll offset. Spaces are break points and '&' forces a break. A single word wider than
	 * the line is cut and hyphenated.
	 */
	public final void drawWrappedText(Graphics g, String theStr,
			Font theFont, int x, int y, int gap, int color, int alignment) {
		int start, sep, posn, max;
		int len, lineidx, left, nextSep;
		boolean carryover;

		// Width is measured against the screen height because the finished image is rotated onto
		// the screen sideways.
		int longestText = screenHeight;
		longestText = longestText - gap;
		String str = theStr;
		Font fnt = theFont;

		len = str.length();
		// Sets the starting size of the line array: three slots per full line width, at least 5.
		// Example: text 900 pixels wide with a 300-pixel limit gives 9, while text 200 wide gives
		// 0, which is raised to 5. The array doubles later if this is too small.
		max = (fnt.stringWidth(str) / longestText) * 3;
		if (max < 5) {
			max = 5;
		}
		String[] chunks = new String[max];
		lineidx = 0;

		start = sep = nextSep = 0;
	
		// '&' forces a line break
		posn = str.indexOf('&');
		// posn is the next forced break. With no '&' it is len, so the end of the string acts as a
		// final forced break that emits the last line.
		if (-1 == posn) {
			posn = len;
		}
		do {
			// sep is the candidate break (the next space, or the end) and nextSep is the one after
			// it, so the loop can test whether the following word would still fit.
			sep = str.indexOf(' ', sep + 1);
			if (-1 == sep) {
				sep = len;
			} else {
				nextSep = str.indexOf(' ', sep + 1);
				if (-1 == nextSep) {
					nextSep = len;
				}
				if (posn != len) {
					int nextBreak = str.indexOf('&', sep + 1);
					if (nextBreak < nextSep) {
						nextSep = nextBreak;
					}
				}
			} // end else
			// Reaching a forced break (an '&' or the end of the string) ends the current line
			// there, and posn moves on to the next '&'.
			if (posn <= sep) {
				carryover = true;
				sep = posn;
				posn = str.indexOf('&', posn + 1);
				if (-1 == posn) {
					posn = len;
				}
			} else {
				carryover = false;
			}
			// A line is emitted when a break is forced or when adding the next word would
			// overflow. Otherwise the loop only moves sep to the next space, and the line keeps
			// growing.
			if ((true == carryover) || (longestText < fnt.substringWidth(str,
					start, nextSep - start))) {

				carryover = false;

				// If even start..sep is too wide, it is one long word. sep walks back until the
				// piece fits 10 pixels under the limit, leaving room for the hyphen. The extra
				// sep-- cancels the sep++ below, so the next line restarts exactly at the cut.
				if (longestText < fnt.substringWidth(str, start, sep - start)) {
					sep--;
					left = longestText - 10;
					while (left < fnt.substringWidth(str, start, sep - start))
						sep--;
					chunks[lineidx] = str.substring(start, sep) + "-";
					sep--;
				} else {
					chunks[lineidx] = str.substring(start, sep);
				}

				lineidx++;
				// When the array is full, it is copied to a temporary, max is doubled and the
				// lines are copied back, so lines beyond the estimate are kept.
				if (lineidx >= max) {
					String[] newChunk = new String[max];
					System.arraycopy(chunks, 0, newChunk, 0, max);
					max = max * 2;
					chunks = new String[max];
					System.arraycopy(newChunk, 0, chunks, 0, newChunk.length);
				}

				// Skips the space or '&' that ended the line, so the next line begins with the
				// following text.
				sep++;
				start = sep;
			}

		} while (sep < len);
		// Trims the array to the lines actually produced, so strLinesCount is the true line count.
		String[] newChunk1 = new String[lineidx];
		System.arraycopy(chunks, 0, newChunk1, 0, lineidx);
		chunks = newChunk1;
		String[] nwStrLines = chunks;
		strLines = nwStrLines;
		strLinesCount = nwStrLines.length;
		// Counts how many rows of this font fit between y and 50 pixels short of the screen width.
		// Example: screenWidth 240, y 60 and a 16-pixel font give (240-60-50)/16 = 8.
		maxDisplay = (screenWidth - y - 50) / theFont.getHeight();
		// This is the scroll offset in pixels. The row step matches drawLines (font height + 1),
		// so firstDisplay counts whole lines. Only a text longer than its window scrolls, so
		// headings and labels stay in place.
		int cY = nwStrLines.length > maxDisplay ? firstDisplay * (theFont.getHeight() + 1) : 0;

		g.setFont(theFont);
		g.setColor(0xffffff);
		drawLines(g, y, screenWidth - 50, theFont, nwStrLines, x, y - cY,
				alignment);

	}

	/**
	 * Places each line one font height plus one pixel below the previous one, but draws it only
	 * when its top y lies in [ddtStart, ddtEnd). Lines scrolled above the start or past the end
	 * are skipped. Returns the y just below the last line. The "" + turns a null entry into the
	 * text null instead of passing null to drawString.
	 */
	private static int drawLines(Graphics g, int ddtStart, int ddtEnd,
			Font fnt, String[] strLine, int x, int y, int anchor) {
		int ydelta = fnt.getHeight() + 1;
		g.setFont(fnt);
		for (int i = 0; i < strLine.length; i++) {
			if ((ddtStart <= y) && (y < ddtEnd)) {
				g.drawString("" + strLine[i], x, y, anchor);
			}
			y += ydelta;
		}
		return y;
	}

	/**
	 * The arrows follow the rotated layout. The right-edge arrow shows when firstDisplay > 0
	 * (earlier lines exist), and the left-edge arrow shows while lines remain past the window,
	 * matching the RIGHT/6 and LEFT/4 scroll keys. Both tests read strLinesCount and maxDisplay
	 * from the last drawWrappedText call.
	 */
	private void drawScrollArrows(Graphics g, int ddtWidth, int dy,
			int ddtHeight, int count) {
		try {
			Image scImg = Image.createImage("/right.png");
			Image scImg1 = Image.createImage("/left.png");
			if (firstDisplay > 0) {

				Image snpImg = Image.createImage(scImg, 0, 0,
						scImg.getWidth(), scImg.getHeight(), Sprite.TRANS_NONE);
				g.drawImage(snpImg, getWidth()-30,
						getHeight() / 2, Graphics.RIGHT | Graphics.VCENTER);
			}
			if (firstDisplay < strLinesCount - maxDisplay) {

				Image snpImg1 = Image.createImage(scImg1, 0, 0,
						scImg1.getWidth(), scImg1.getHeight(), Sprite.TRANS_NONE);
				g.drawImage(snpImg1, 0, getHeight() / 2,
						Graphics.LEFT | Graphics.VCENTER);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Applies startMusic to musicPlayer: stop when music is switched off, otherwise start; a null
	 * player is left alone. Callers set musicPlaying to 1 afterwards, so this runs once per start.
	 */
	private void updateMusic() {
		try {
			if (startMusic == false) {
				if (musicPlayer != null) {
					musicPlayer.stop();
				}
			} else {

				if (musicPlayer == null) {

				} else {
					musicPlayer.start();
				}
			}

		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Clearing musicPlaying lets the next menu paint or game pass start the music again.
	 */
	private void stopMusic() {

		try {
			if (musicPlayer != null) {
				musicPlayer.stop();
			}
		} catch (MediaException me) {
			me.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		musicPlaying = 0;
	}

	/**
	 * Called when a game starts from the menu. stopTimer is called whenever play is paused, left
	 * or quit.
	 */
	public abstract void startTimer();

	/**
	 * Dispatches on state: 1 game, 2 and 4 scrolling text, 3 volume, 5 quit, 8 logo, 9 main menu,
	 * 10 title, 11 language choice. Most screens draw their text into off-screen images and rotate
	 * them 90 degrees.
	 */
	public void paint(Graphics g) {
		switch (state) {
		case 1:

			renderGame(g);

			break;
		case 8:

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {

				// The logo is loaded from the resource on every paint; run leaves this state after
				// 3 seconds.
				Image img = Image.createImage("/logo.png");
				g.drawImage(img, getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 11:
			drawLanguageMenu(g);
			break;
		case 10:

			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {
				Image drImg = Image.createImage("/splash_bg.png");
				g.drawImage(drImg, 0, 0, 0);
				Image logImge = Image.createImage("/title.png");

				Image scImg1 = Image.createImage(logImge, 0, 0,
						logImge.getWidth(), logImge.getHeight(),
						Sprite.TRANS_ROT90);
				g.drawImage(scImg1, getWidth() / 2, 10, Graphics.HCENTER
						| Graphics.TOP);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing musicPlaying here lets the main menu that follows start the music.
			musicPlaying = 0;
			break;
		case 9:

			try {
				g.setColor(0);
				g.fillRect(0, 0, getWidth(), getHeight());
				// Entries are in state order: entry n sets state n when chosen, so this list and
				// the case numbers must stay aligned.
				String strmenuItems[] = { labels[0],
						labels[1], labels[3],
						labels[4], labels[5] };

				g.fillRect(0, 0, getWidth(), getHeight());

				Image drImg = Image.createImage("/splash_bg.png");

				g.drawImage(drImg, getWidth() / 2, getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);
				menuItemCount = strmenuItems.length;
				menuItemWidth = 35;

				// Columns are laid out right to left from menuLeft = 5 * 35 = 175, so entry 1 sits
				// at x 175 and entry 5 at x 35. pointerPressed case 9 tests the same bands.
				menuLeft = strmenuItems.length * menuItemWidth;
				g.setColor(0xffffff);
				for(int i=0; i< strmenuItems.length; i++){
					Image menuImage = Image.createImage(170, 31);
					Graphics extraGfx = menuImage.getGraphics();
					extraGfx.setColor(0xffb70f);
					extraGfx.fillRect(0, 0, getHeight(), getWidth());
					extraGfx.setColor(0xffffff);
					drawWrappedText(extraGfx, strmenuItems[i], smallBoldfont, 85, 0, 0,
							0xffffff, Graphics.HCENTER | Graphics.TOP);
					Image snpImg5 = Image.createImage(menuImage, 0, 0,
							menuImage.getWidth(), menuImage.getHeight(),
							Sprite.TRANS_ROT90);
					g.drawImage(snpImg5, menuLeft - (menuItemWidth*i), 0,
							Graphics.TOP | Graphics.LEFT);
				}

				// The best-score bar is a strip as wide as the screen height, rotated into a
				// 31-pixel column along the left edge.
				Image back = Image.createImage(getHeight(), 31);
				Graphics extraGfx = back.getGraphics();
				extraGfx.setColor(0x00b4ff);
				extraGfx.fillRect(0, 0, getHeight(), getWidth());
				extraGfx.setColor(0xffffff);
				
				drawWrappedText(extraGfx, labels[2] + ":" + bestScore, smallBoldfont, getHeight()/2, (smallBoldfont.getHeight() / 2),
						0, 0xffffff, Graphics.HCENTER | Graphics.TOP);

				Image snpImg5 = Image.createImage(back, 0, 0, back.getWidth(),
						back.getHeight(), Sprite.TRANS_ROT90);

				g.drawImage(snpImg5, 0,getHeight(),	(Graphics.LEFT | Graphics.BOTTOM));

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Starts the music once per menu visit while sound is on; musicPlaying blocks repeat
			// calls on later repaints.
			if (startMusic && musicPlaying == 0) {
				updateMusic();
				musicPlaying = 1;
			}

			
			break;
		case 4:
			g.setColor(0, 180, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			// The heading labels[4] is rotated onto the right edge. The body below is wrapped into
			// a height x (width-30) image, which drawRegion rotates onto the screen.
			Image hlImg1 = Image.createImage(170, 30);
			Graphics cg1 = hlImg1.getGraphics();
			cg1.setColor(0, 180, 255);
			cg1.fillRect(0, 0, getHeight(), getWidth());
			cg1.setColor(0xffffff);
			drawWrappedText(cg1, labels[4], smallBoldfont, 85, 0, 0,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
			Image snpImg15 = Image.createImage(hlImg1, 0, 0, hlImg1.getWidth(),
					hlImg1.getHeight(), Sprite.TRANS_ROT90);
			g.drawImage(snpImg15, (getWidth()-(15)),
					getHeight() / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			try {


				Font f = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				Image scImg = Image.createImage(getHeight(), getWidth() - 30);
				Graphics ig = scImg.getGraphics();
				ig.setColor(0, 180, 255);

				ig.fillRect(0, 0, getHeight(), getWidth() - 30);
				// This must stay the last drawWrappedText call before drawScrollArrows, so that
				// strLines and strLinesCount hold the body text. A gap of 30 narrows the lines by
				// 30 pixels.
				drawWrappedText(ig, labels[11], f, 10, 60, 30, 0xffffff,
						Graphics.LEFT | Graphics.TOP);

				g.setColor(0x4a2306);
				g.drawRegion(scImg, 0, 0, getHeight(), getWidth() - 30,
						Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);

				Image snpImg = Image.createImage(bcIMG, 0, 0,
						bcIMG.getWidth(), bcIMG.getHeight(), Sprite.TRANS_ROT90);

			
				g.drawImage(snpImg, 0, getHeight() -  bcIMG.getWidth(), Graphics.TOP | Graphics.LEFT);

			} catch (Exception e) {

			}

			drawScrollArrows(g, screenWidth - 100, firstDisplay * maxDisplay,
					firstDisplay * maxDisplay + maxDisplay - 1, strLinesCount);

			break;
		case 2:

			g.setColor(0, 180, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {

				Image hlImg = Image.createImage(170, 31);
				Graphics cg = hlImg.getGraphics();
				cg.setColor(0, 180, 255);
				cg.fillRect(0, 0, getHeight(), getWidth());
				cg.setColor(0xffffff);
				drawWrappedText(cg, labels[1], smallBoldfont, 85, 0, 0,
						0xffffff, Graphics.HCENTER | Graphics.TOP);
				Image snpImg1 = Image.createImage(hlImg, 0, 0, hlImg.getWidth(),
						hlImg.getHeight(), Sprite.TRANS_ROT90);

				g.drawImage(snpImg1, (getWidth()-(15)), getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);

				Image snpImg = Image.createImage(bcIMG, 0, 0,
						bcIMG.getWidth(), bcIMG.getHeight(), Sprite.TRANS_ROT90);

			
				g.drawImage(snpImg, 0, getHeight() -  bcIMG.getWidth(), Graphics.TOP | Graphics.LEFT);

				Font f = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				Image scImg = Image.createImage(getHeight(), getWidth() - 30);
				Graphics ig = scImg.getGraphics();
				ig.setColor(0, 180, 255);

				ig.fillRect(0, 0, getHeight(), getWidth() - 30);
				// Same layout as state 4 but with labels[10]. It is wrapped last, so the scroll
				// state describes it.
				drawWrappedText(ig, labels[10], f, 10, 60, 30, 0xffffff,
						Graphics.LEFT | Graphics.TOP);

				g.setColor(0x4a2306);
				g.drawRegion(scImg, 0, 0, getHeight(), getWidth() - 30,
						Sprite.TRANS_ROT90, 0, 0, Graphics.LEFT | Graphics.TOP);

				Image snpImgBack = Image.createImage(bcIMG, 0, 0,
						bcIMG.getWidth(), bcIMG.getHeight(), Sprite.TRANS_ROT90);

				g.drawImage(snpImgBack, 0, getHeight() -  bcIMG.getWidth(), Graphics.TOP | Graphics.LEFT);

			} catch (Exception e) {

			}

			drawScrollArrows(g, screenWidth - 100, firstDisplay * maxDisplay,
					firstDisplay * maxDisplay + maxDisplay - 1, strLinesCount);

			break;
		case 3:

			g.setColor(0, 180, 255);
			g.fillRect(0, 0, getWidth(), getHeight());

			try {
				
				g.setColor(0xffffff);
				g.setColor(0xffffff);

				Image snpImg =Image.createImage(bcIMG, 0, 0,
						bcIMG.getWidth(), bcIMG.getHeight(), Sprite.TRANS_ROT90);

				g.drawImage(snpImg, 0, getHeight() -  bcIMG.getWidth(), Graphics.TOP | Graphics.LEFT);

				Image hlImg = Image.createImage((getHeight() / 2), 31);
				Graphics cg = hlImg.getGraphics();
				cg.setColor(0, 180, 255);
				cg.fillRect(0, 0, getHeight(), getWidth());
				cg.setColor(0xffffff);
				drawWrappedText(cg, labels[3], smallBoldfont, getHeight()/4, smallBoldfont.getHeight()/2, 0,
						0xffffff, Graphics.HCENTER | Graphics.TOP);
				Image snpImg10 = Image.createImage(hlImg, 0, 0, hlImg.getWidth(),
						hlImg.getHeight(), Sprite.TRANS_ROT90);
				g.drawImage(snpImg10, (getWidth()-(20)),
						getHeight() / 2,
						Graphics.HCENTER | Graphics.VCENTER);

				// The same left arrow, rotated two ways, marks the top (volume down) and bottom
				// (volume up) touch zones handled in pointerPressed.
				Image largow = Image.createImage("/left.png");

				Image snpImg2 = Image.createImage(largow, 0, 0,
						largow.getWidth(), largow.getHeight(), Sprite.TRANS_ROT90);
				g.drawImage(snpImg2, (getWidth() / 2),
						0,
						Graphics.HCENTER | Graphics.TOP);

				Image snpImg3 = Image.createImage(largow, 0, 0,
						largow.getWidth(), largow.getHeight(),
						Sprite.TRANS_MIRROR_ROT90);
				g.drawImage(snpImg3, (getWidth()/2),
						getHeight(), Graphics.HCENTER | Graphics.BOTTOM);

				Image volimg = Image.createImage("/vol.png");

				Image snpImg6 = Image.createImage(volimg, 0, 0,
						volimg.getWidth(), volimg.getHeight(), Sprite.TRANS_ROT90);
				g
						.drawImage(snpImg6,
								(getWidth()/2), (getWidth() / 2)
										- snpImg6.getWidth(),
								Graphics.TOP | Graphics.LEFT);

				Image snpImg4 = Image.createImage(volIcon, 0, 0,
						volIcon.getWidth(), volIcon.getHeight(), Sprite.TRANS_ROT90);
				g
						.drawImage(
								snpImg4,
								(getWidth()/2)
										+ (volIcon.getWidth() / 3),
								(getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);

				// The clip length grows 16 pixels per level, so only that much of the active icon
				// shows: level 3 reveals 48 pixels and level 5 reveals 80.
				g
						.setClip(
								(getWidth() / 2) - 25,
								(getHeight()/2)
										- (volIcon.getHeight()) + 5, 80,
								16 * musicLevel);

				
				Image snpImg7 = Image.createImage(acVolIcon, 0, 0,
						acVolIcon.getWidth(), acVolIcon.getHeight(), Sprite.TRANS_ROT90);
				g.drawImage(snpImg7,
						(getWidth()/2)
								+ (volIcon.getWidth() / 3),
						(getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
				// Requests another paint from inside paint, so this screen keeps repainting while
				// it is shown.
				repaint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;
		case 5:

			// Choosing the fifth menu entry lands here and ends the MIDlet.
			quitGame();
			break;
		}

	}

	/**
	 * Called both when a game starts from the menu and whenever play resumes from any pause.
	 */
	abstract void resetGame();

	/**
	 * The panel is a 2-pixel rounded border around a box covering the middle three fifths of the
	 * width and eight tenths of the height. The labels[6] title sits in the center, labels[13] in
	 * the top-left corner and labels[12] in the bottom-left corner. Those corners match the
	 * pointerPressed zones that resume (top half) and quit (bottom half) while showPauseMenu is
	 * true.
	 */
	public final void drawPauseMenu(Graphics g) {
		try {

			g.setColor(0xffffff);
			g.setColor(0xf2ae15);
			g.fillRoundRect(( getWidth()/5) - 2, (getHeight()/10) - 2,(3* (getWidth()/5)) + 4,
					(8 * getHeight()/10) + 4, 8, 16);

			g.setColor(0x2e83);
			g
					.fillRect(( getWidth()/5), ( getHeight()/10),
							(3* (getWidth()/5)), (8 * getHeight()/10));
			
			Image img6 = Image.createImage(200, 30);
			Graphics g2 = img6.getGraphics();
			g2.setColor(0x2e83);
			g2.fillRect(0, 0, getHeight(), getWidth());
			g2.setColor(0xffffff);
			drawWrappedText(g2, labels[6], smallBoldfont, 100, smallBoldfont.getHeight()/2, 0,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
			Image snpImg5 = Image.createImage(img6, 0, 0, img6.getWidth(),
					img6.getHeight(), Sprite.TRANS_ROT90);
			g.drawImage(snpImg5, getWidth()/2,  getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);

			Image img5 = Image.createImage((getHeight() / 2), 30);
			Graphics g1 = img5.getGraphics();
			g1.setColor(0 ,0 , 0);
			g1.fillRect(0, 0, getHeight(), getWidth());
			g1.setColor(0xffffff);
			drawWrappedText(g1, labels[12], smallBoldfont, (getHeight()/4), smallBoldfont.getHeight()/2,
			0 ,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
			Image Img5 = Image.createImage(img5, 0, 0, img5.getWidth(),
					img5.getHeight(), Sprite.TRANS_ROT90);
			g.drawImage(Img5, 0, getHeight(), (Graphics.LEFT | Graphics.BOTTOM));

			Image img2 = Image.createImage(getHeight() / 2, 30);
			Graphics g3 = img2.getGraphics();
			g3.setColor(0 ,0 , 0);
			g3.fillRect(0, 0, getHeight(), getWidth());
			g3.setColor(0xffffff);
			drawWrappedText(g3, labels[13], smallBoldfont, (getHeight()/4), smallBoldfont.getHeight()/2,
			0 ,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
			Image Img2 = Image.createImage(img2, 0, 0, img2.getWidth(),
					img2.getHeight(), Sprite.TRANS_ROT90);
			g.drawImage(Img2, 0, 0,
					Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same panel as drawPauseMenu, with only the labels[7] title and no corner labels.
	 */
	public final void drawPausedPanel(Graphics g) {

		g.setColor(0xffffff);
		try {
			g.setColor(0xf2ae15);
			g.fillRoundRect(( getWidth()/5) - 2, (getHeight()/10) - 2,(3* (getWidth()/5)) + 4,
					(8 * getHeight()/10) + 4, 8, 16);

			g.setColor(0x2e83);
			g
					.fillRect(( getWidth()/5), ( getHeight()/10),
							(3* (getWidth()/5)), (8 * getHeight()/10));
			
			Image img6 = Image.createImage(200, 30);
			Graphics g2 = img6.getGraphics();
			g2.setColor(0x2e83);
			g2.fillRect(0, 0, getHeight(), getWidth());
			g2.setColor(0xffffff);
			drawWrappedText(g2, labels[7], smallBoldfont, 100, smallBoldfont.getHeight()/2, 0,
					0xffffff, Graphics.HCENTER | Graphics.TOP);
			Image snpImg5 = Image.createImage(img6, 0, 0, img6.getWidth(),
					img6.getHeight(), Sprite.TRANS_ROT90);
			g.drawImage(snpImg5, getWidth()/2,  getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);

		} catch (Exception ex) {

		}

	}

	/**
	 * Called once from the constructor, before the thread starts.
	 */
	abstract void loadScore();

	/**
	 * Draws nothing while paused. Otherwise the panel holds labels[8] 30 pixels right of center
	 * and labels[15], in small type, 30 pixels left of it.
	 */
	public final void drawGameOver(Graphics g) {
		try {

			if (!paused) {
				g.setColor(0xf2ae15);
				g.fillRoundRect(((getWidth()/5)) - 2, (getHeight()/10) - 2,
						(3 * ((getWidth()/5))) + 4,
						(8 * getHeight()/10) + 4, 8, 16);

				g.setColor(0x2e83);
				g.fillRect(getWidth()/5, (getHeight()/10),
						(3 * (getWidth()/5)),
						(8 * getHeight()/10));

				g.setColor(0xffffff);

				Image img6 = Image.createImage(170, 60);
				Graphics g2 = img6.getGraphics();
				g2.setColor(0x2e83);
				g2.fillRect(0, 0, getHeight(), getWidth());
				g2.setColor(0xffffff);
				drawWrappedText(g2, labels[8], smallBoldfont, 85, smallBoldfont.getHeight()/2, 0,
						0xffffff, Graphics.HCENTER | Graphics.TOP);
				Image snpImg5 = Image.createImage(img6, 0, 0, img6.getWidth(),
						img6.getHeight(), Sprite.TRANS_ROT90);
				g.drawImage(snpImg5, (getWidth()/2) + 30, (getHeight()/2),
						 (Graphics.HCENTER | Graphics.VCENTER));

				Image img5 = Image.createImage((getHeight() * 8 / 10),
						60);
				Graphics g1 = img5.getGraphics();
				g1.setColor(0x2e83);
				g1.fillRect(0, 0, getHeight(), getWidth());
				g1.setColor(0xffffff);
				// The gap narrows the wrap width. On a 320-pixel-high screen it is 320/10 + 20 =
				// 52, so lines wrap at 268 pixels.
				drawWrappedText(g1, labels[15], smallfont, ((getHeight() * 8) / 10)/2, (smallfont.getHeight()/2), getHeight()/10+20, 0xffffff,
						Graphics.HCENTER | Graphics.TOP);
				Image Img5 = Image.createImage(img5, 0, 0, img5.getWidth(),
						img5.getHeight(), Sprite.TRANS_ROT90);
				g.drawImage(Img5, (getWidth()/2) - 30, (getHeight()/2),
						(Graphics.HCENTER | Graphics.VCENTER));

			}
		} catch (Exception ex) {

		}
	}

	abstract void stopTimer();

	/**
	 * Called from paint in state 1, and from the run loop with the canvas's own Graphics, followed
	 * by flushGraphics.
	 */
	abstract void renderGame(Graphics g);

	/**
	 * Music stops, the timer stops, the run loop is told to end, and the MIDlet is destroyed even
	 * if stopping the timer threw.
	 */
	private void quitGame() {

		stopMusic();
		try {
			stopTimer();

			running = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		exitMidlet();

	}

	abstract void exitMidlet();

	/**
	 * Called when the canvas is hidden during play and when POUND leaves play for the menu.
	 */
	abstract void saveScore();

	/**
	 * Called from the constructor after the images load and before loadScore.
	 */
	abstract void loadSounds();
	
	/**
	 * Runs when the canvas leaves the screen. A running game is paused with the pause menu raised,
	 * its score saved and its timer stopped. Music stops in every state, and musicPlaying is
	 * cleared so it can restart later.
	 */
	public void hideNotify() {
		
		try {

			if (state == 1) {
				paused = true;

				showPauseMenu = true;
				saveScore();
				stopTimer();
			}

			
			stopMusic();

			musicPlaying = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by POUND or a bottom-left touch while lifeLost is true.
	 */
	abstract void useLife();

	/**
	 * Handles the language menu first, then exactly one of three modes: pause menu, lost life, or
	 * normal play. In normal play, the STAR and POUND handling runs before a per-state switch. In
	 * state 1, every key that does not return early, including STAR after it toggles pause, also
	 * reaches handleKeyPressed. pointerPressed reuses this method by passing key codes for
	 * touches.
	 */
	public void keyPressed(int keyCode) {

		int gameAction = this.getGameAction(keyCode);
		try {
			if(state == 11){
				// language selection
		           if(gameAction == Canvas.LEFT){
		        	   System.out.println("count:::"+index);
		           // LEFT moves forward with wrap-around: with langCount 3, index 2 goes back to
		           // 0. RIGHT moves backward, wrapping from 0 to langCount - 1.
		           if(index > ( langCount -2)){
		           index = 0;
		           }
		           else{
		           index = index + 1;
		           }
		           }
		           if(gameAction == Canvas.RIGHT){
		           index = index - 1;
		           if(index < 0){
		           index = langCount -1;
		           }
		           }
		           if(gameAction == Canvas.FIRE){
		           // Loads the chosen language and moves to the logo screen, which run then
		           // advances.
		           loadStrings(langPaths[langIndexes[index]]);
		           state = 8;
		           }
		        repaint();
			}
			// STAR resumes through resetGame and clears all three pause flags; POUND quits.
			if (showPauseMenu) {
				if (state == 1 && keyCode == Canvas.KEY_STAR && paused) {
					resetGame();
					paused = false;
					playerPaused = false;
					showPauseMenu = false;
					return;
				}

				if (keyCode == Canvas.KEY_POUND) {
					quitGame();

					return;
				}
			} else if (lifeLost) {
				if (state == 1 && keyCode == Canvas.KEY_STAR && !paused) {

					gameOver = true;
					lifeLost = false;
					return;
				}

				if (keyCode == Canvas.KEY_POUND) {
					useLife();

					return;
				}
			} else {

				// STAR toggles pause. The first press sets playerPaused and paused and stops the
				// music; the second press resets and resumes.
				if (!paused && !playerPaused && state == 1
						&& keyCode == Canvas.KEY_STAR && !gameOver) {
					playerPaused = true;

					paused = true;
					stopMusic();

					stopTimer();

					repaint();

				} else if (playerPaused && keyCode == Canvas.KEY_STAR
						&& state == 1 && !gameOver) {
					resetGame();
					playerPaused = false;
					paused = false;

				} else if (keyCode == Canvas.KEY_POUND && state == 1) {
					try {
						if (state == 1) {
							if (!gameOver) {
								this.paused = true;
							}
							saveScore();

							stopTimer();
						}
						state = 9;
						repaint();

					} catch (Exception e) {

					}
				}
				switch (state) {

				case 1:

					handleKeyPressed(keyCode);

					break;
				case 2:
					if ((gameAction == Canvas.FIRE)
							|| (keyCode == Canvas.KEY_NUM5)
							|| (keyCode == Canvas.KEY_POUND)) {
						// Resets the scroll, so the text screen opens at the top next time.
						firstDisplay = 0;
						state = 9;
						repaint();
					}

					// Scrolling stays within 0..strLinesCount - maxDisplay. Example: with 12 lines
					// and 8 visible, firstDisplay stays between 0 and 4.
					if (((gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6))
							&& (firstDisplay * maxDisplay) > 0) {
						firstDisplay--;
					} else if (((gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4))
							&& (firstDisplay < (strLinesCount - maxDisplay))) {
						firstDisplay++;
					}
					repaint();

					break;

				case 3:
					if ((gameAction == Canvas.FIRE)
							|| (keyCode == Canvas.KEY_POUND)) {
						state = 9;
						repaint();

					}

					if (gameAction == Canvas.DOWN || (keyCode == Canvas.KEY_NUM8)) {

						// DOWN raises the level in the rotated frame. musicLevel stays within
						// 0..5. Music volume is level * 10 (0..50) and voice volume is level * 20
						// (0..100); example: level 3 gives 30 and 60. musicVolume and voiceVolume
						// must be set whenever their players are non-null.
						if (musicLevel < 5) {
							startMusic = true;
							musicLevel++;
							if (musicPlayer != null) {
								musicVolume.setLevel(musicLevel * 10);
							}
							if (voicePlayer != null) {
								voiceVolume.setLevel(musicLevel * 20);
							}
						}
						state = 3;
						repaint();
					}

					else if (gameAction == Canvas.UP || (keyCode == Canvas.KEY_NUM2)) {

						if (musicLevel > 0) {

							musicLevel--;

							if (musicPlayer != null) {
								musicVolume.setLevel(musicLevel * 10);
							}
							if (voicePlayer != null) {
								voiceVolume.setLevel(musicLevel * 20);
							}
						}
						if (musicLevel == 0) {
							startMusic = false;
						}
						state = 3;
						repaint();
					}

					break;
				case 4:
					if ((gameAction == Canvas.FIRE)
							|| (keyCode == Canvas.KEY_NUM5)
							|| (keyCode == Canvas.KEY_POUND)) {
						firstDisplay = 0;
						state = 9;
						repaint();
					}

					if (((gameAction == Canvas.RIGHT) || (keyCode == Canvas.KEY_NUM6))
							&& (firstDisplay * maxDisplay) > 0) {
						firstDisplay--;
					} else if (((gameAction == Canvas.LEFT) || (keyCode == Canvas.KEY_NUM4))
							&& (firstDisplay < (strLinesCount - maxDisplay))) {
						firstDisplay++;
					}
					repaint();

					break;

				case 9:

					// LEFT advances and RIGHT goes back, wrapping over 1..menuItemCount: with 5
					// entries, 5 wraps to 1 and 1 wraps to 5.
					if (gameAction == Canvas.LEFT || (keyCode == Canvas.KEY_NUM4)) {

						if (menuPos > ((menuItemCount - 1))) {
							menuPos = 1;
						} else {
							menuPos++;
						}

						repaint();

					}

					if (gameAction == Canvas.RIGHT || (keyCode == Canvas.KEY_NUM6)) {
						menuPos--;

						if (menuPos <= 0) {
							menuPos = menuItemCount;
						}

						repaint();
					}

					if ((gameAction == Canvas.FIRE)
							|| (keyCode == Canvas.KEY_NUM5)) {
						{

							firstDisplay = 0;
							// Choosing entry 1 starts a fresh game: unpause, reset, mark
							// gameRunning, then call startTimer.
							state = menuPos;
							if ((state == 1)) {
								if (paused) {
									paused = false;
								}
								resetGame();
								gameRunning = 1;
								startTimer();
								state = 1;

							}

							repaint();
						}
					}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps touches to the same actions as keys, mostly by hit-testing corner and edge bands sized
	 * from pauseSpriteDown or bcIMG. Several zones call keyPressed with a key code, so touch and
	 * keys share one path. The language-menu test runs first, then the same three modes as in
	 * keyPressed.
	 */
	protected void pointerPressed(int x, int y) {

		boolean val = false;
		try {
			if(state == 11){

			// The band h = height/2 is centered vertically, matching the column height drawn by
			// drawLanguageMenu. Each 35-pixel band, right to left from menuLeft, selects the next
			// language index. A touch outside every band sets val, so nothing is loaded.
			int h = (getHeight() / 2);
			int row = (getHeight() / 2) - (h / 2);
			if (y >= row && y <= (row + h)) {
				if (x >= menuLeft && x <= (menuLeft + 35)) {
					index = 0;
					val = false;
				} else if (x >= menuLeft-35 && x <= (menuLeft)) {
					index = 1;
					val = false;
				} else if (x >=  menuLeft-70 && x <= (menuLeft-35)) {
					index = 2;
					val = false;
				} else if (x >= menuLeft-105 && x <= (menuLeft-70)) {
					index = 3;
					val = false;
				} else if (x >= menuLeft-140 && x <= (menuLeft-105)) {
					index = 4;
					val = false;
				} else if (x >= menuLeft-175 && x <= (menuLeft-140)) {
					index = 5;
					val = false;
				} else {
					val = true;
				}
			} else {
				val = true;
			}
			// With fewer than six languages, a band can name an index that has none; only an index
			// below langCount loads strings.
			if (index >= 0 && index < langCount) {
				if (!val) {
					loadStrings(langPaths[langIndexes[index]]);
				state = 8;
				}
			}

           repaint();
			}
			if (showPauseMenu) {
				if (state == 1) {

					// Pause-menu zones lie in a left strip 1.5 sprite heights wide. The top half
					// resumes, but only in a paused game; the bottom half quits.
					if (x >= 0
							&& x <= ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y < (getHeight() / 2) && paused) {
						resetGame();
						paused = false;
						playerPaused = false;
						showPauseMenu = false;
						repaint();
						return;
					}
				}
				if (x >= 0 && x <= ((3 * pauseSpriteDown.getHeight()) / 2)
						&& y > (getHeight() / 2)) {

					quitGame();
					repaint();
					return;
				}

			} else if (lifeLost) {
				// Uses the same left strip: the top half ends the game and the bottom half spends
				// a life.
				if (state == 1) {
					if (x >= 0
							&& x <= ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y <= (getHeight() / 2) && !paused) {

						gameOver = true;
						lifeLost = false;
						return;
					}
				}

				if (x >= 0 && x <= ((3 * pauseSpriteDown.getHeight()) / 2)
						&& y >= (getHeight() / 2)) {

					useLife();

					return;
				}

			} else {
				// Check if pause is on

				if (!paused && !playerPaused && state == 1 && !gameOver
						&& x > getWidth()
								- (3 * pauseSpriteDown.getHeight()) / 2
						&& y > getHeight()
								- (3 * pauseSpriteDown.getHeight()) / 2) {
					pauseSpriteDown.setFrame(1);

					stopTimer();

					playerPaused = true;

					paused = true;
					stopMusic();

				} else if (playerPaused
						&& x > getWidth()
								- (3 * pauseSpriteDown.getHeight()) / 2
						&& y > getHeight()
								- (3 * pauseSpriteDown.getHeight()) / 2
						&& state == 1) {

					pauseSpriteDown.setFrame(0);

					musicPlaying = 0;

					playerPaused = false;
					paused = false;

					resetGame();
				} else if (x < (3 * pauseSpriteDown.getHeight()) / 2
						&& y > getHeight() - (3 * pauseSpriteDown.getHeight()) / 2) {
					try {
						if (state == 1 && !gameOver && !paused) {
							if (state == 1) {
								if (!gameOver) {
									paused = true;
								}

								stopTimer();
							}
							state = 9;
							repaint();

						}

					} catch (Exception e) {

					}
				}
				switch (state) {
				case 1:

					handlePointer(x);

					break;

				case 2:

					// The middle band on the left edge scrolls forward (as key 4) and the one on
					// the right edge scrolls back (as key 6). Each works only when that direction
					// has more lines.
					if (x < ((3 * pauseSpriteDown.getWidth()) / 2)
							&& y > (getHeight() / 2)
									- ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y < ((getHeight() / 2))
									+ ((3 * pauseSpriteDown.getHeight()) / 2)
							&& firstDisplay < (strLinesCount - maxDisplay)) {

						keyPressed(Canvas.KEY_NUM4);
					} else if (x > getWidth()
							- ((3 * pauseSpriteDown.getWidth()) / 2)
							&& x < getWidth()
							&& y > (getHeight() / 2)
									- ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y < ((getHeight() / 2))
									+ ((3 * pauseSpriteDown.getHeight()) / 2)
							&& (firstDisplay * maxDisplay) > 0) {
						keyPressed(Canvas.KEY_NUM6);
					}
					// The back button in the bottom-left corner spans 1.5 times the image size.
					// keyPressed(POUND) already returns to state 9 and resets the scroll.
					if (x >= 0 && x <= 3 * bcIMG.getWidth() / 2
							&& y >= getHeight() - 3 * bcIMG.getHeight() / 2
							&& y <= getHeight()) {
						keyPressed(Canvas.KEY_POUND);
						state = 9;
					}
					repaint();
					break;

				case 3:

					if (x >= 0 && x <= 3 * bcIMG.getWidth() / 2
							&& y >= getHeight() - 3 * bcIMG.getHeight() / 2
							&& y <= getHeight()) {
						keyPressed(Canvas.KEY_POUND);
						state = 9;
					}

					// top arrow
					if (x >= (getWidth() / 2) - bcIMG.getWidth()
							&& x <= ((getWidth() / 2) + bcIMG.getWidth())
							&& y >= 0 && y <= getHeight() / 3) {
						keyPressed(Canvas.KEY_NUM2);
					}
					// bottom arrow
					else if (x >= (getWidth() / 2) - bcIMG.getWidth()
							&& x <= ((getWidth() / 2) + bcIMG.getWidth())
							&& y >= 2 * getHeight() / 3 && y <= getHeight()) {
						keyPressed(Canvas.KEY_NUM8);

					}

					repaint();

					break;

				case 4:

					if (x < ((3 * pauseSpriteDown.getWidth()) / 2)
							&& y > (getHeight() / 2)
									- ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y < ((getHeight() / 2))
									+ ((3 * pauseSpriteDown.getHeight()) / 2)
							&& firstDisplay < (strLinesCount - maxDisplay)) {

						keyPressed(Canvas.KEY_NUM4);
					} else if (x > getWidth()
							- ((3 * pauseSpriteDown.getWidth()) / 2)
							&& x < getWidth()
							&& y > (getHeight() / 2)
									- ((3 * pauseSpriteDown.getHeight()) / 2)
							&& y < ((getHeight() / 2))
									+ ((3 * pauseSpriteDown.getHeight()) / 2)
							&& (firstDisplay * maxDisplay) > 0) {
						keyPressed(Canvas.KEY_NUM6);
					}
					if (x >= 0 && x <= 3 * bcIMG.getWidth() / 2
							&& y >= getHeight() - 3 * bcIMG.getHeight() / 2
							&& y <= getHeight()) {
						keyPressed(Canvas.KEY_POUND);
						state = 9;
					}
					repaint();
					break;
				case 9:
					// The hit area is the top half of the screen (row 0), where the menu columns
					// hang. The bands mirror paint case 9, so they rely on menuLeft holding 175
					// from that paint.
					int h = (getHeight() / 2);
					int row = 0 + (0 / 2);
					if (y >= row && y <= (row + h)) {
						if (x >= menuLeft && x <= (menuLeft + 35)) {
							menuPos = 1;
							val = false;
						} else if (x >= menuLeft-35 && x <= (menuLeft)) {
							menuPos = 2;
							val = false;
						} else if (x >=  menuLeft-70 && x <= (menuLeft-35)) {
							menuPos = 3;
							val = false;
						} else if (x >= menuLeft-105 && x <= (menuLeft-70)) {
							menuPos = 4;
							val = false;
						} else if (x >= menuLeft-140 && x <= (menuLeft-105)) {
							menuPos = 5;
							val = false;
						} else {
							val = true;
						}
					} else {
						val = true;
					}
					// A hit sets state to the entry's number and opens that screen at its top. A
					// touch elsewhere leaves state and menuPos as they were.
					if (menuPos > 0 && menuPos < 6) {
						if (!val) {
							state = menuPos;
					firstDisplay = 0;

					}

					}

					// Entry 1 starts a game, the same way as in keyPressed.
					if ((state == 1)) {
						if (paused) {
							paused = false;
						}
						resetGame();
						gameRunning = 1;
						startTimer();
						state = 1;

					}

					repaint();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives only the x coordinate of every normal-mode touch in state 1, including touches that
	 * toggled pause.
	 */
	abstract void handlePointer(int x);

	abstract void handleKeyPressed(int keyCode);

	/**
	 * An interruption is printed and cuts the sleep short.
	 */
	private static void sleep(int time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * With no pause active, the loop advances the splash sequence: logo for 3 seconds, title for
	 * 4, then the main menu at menuPos 1, which it keeps repainting. In state 1, working passes
	 * update the game unless it is paused or over, start the music if needed, and render with the
	 * canvas's own Graphics before flushing. quitGame ends the loop by clearing running.
	 */
	public void run() {

		Graphics g = getGraphics();
		if (langCount == 1) {
			state = 8;
		} else {
			state = 11;
		}

		while (running) {

			if (!paused) {

				if (state == 8) {

					sleep(3000);
					state = 10;
					repaint();

				} else if (state == 10) {

					sleep(4000);
					menuPos = 1;
					state = 9;
					repaint();
				} else if (state == 9) {

					repaint();
				}
			}

			if (state == 1) {
				// render every second pass of the loop
				if (frameCounter > 0) {

					// Check if paused

					if (!paused && !gameOver) {
						update();
						if (startMusic && musicPlaying == 0) {
							updateMusic();
							musicPlaying = 1;
						}

					}

					renderGame(g);

					flushGraphics();

					frameCounter = 0;

				} else {
					frameCounter++;
				}
			}

			// A short rest on each pass sets the game's pace, about 25 updates a second.
			sleep(20);
		}
	}

	/**
	 * Called on working passes of the run loop in state 1, unless the game is paused or over.
	 */
	abstract void update();

	/**
	 * Forwarded to the subclass only during live play; while paused, key releases are dropped.
	 */
	protected void keyReleased(int keyCode) {
		if (state == 1) {
			if (!paused) {
				handleKeyReleased(keyCode);

			}
		}

	}

	abstract void handleKeyReleased(int keyCode);

	/**
	 * Held keys get the same gating as keyReleased.
	 */
	protected void keyRepeated(int keyCode) {

		if (state == 1) {
			if (!paused) {
				handleKeyRepeated(keyCode);

			}
		}

	}

	abstract void handleKeyRepeated(int keyCode);

}
