/*
 * Starts the game: the constructor puts a JellyGame canvas on the MIDlet's display, and pausing
 * forwards to the canvas's hideNotify.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class EMidlet extends MIDlet {
	private Display display = null;
	private JellyGame gameCanvas;
	
	public EMidlet() {
		this.display = Display.getDisplay(this);
		this.gameCanvas = new JellyGame(this);
		this.display.setCurrent(this.gameCanvas);
	}

	protected void destroyApp(boolean destroy) {
		this.notifyDestroyed();
	}

	protected void pauseApp() {
		this.gameCanvas.hideNotify();
	}

	protected void startApp() {
	}
}
