/*
 * Timer callback that raises JellyGame's score while the game is not over and in state 1, and also
 * tracks the best score and invincibility time.
 */
import java.util.TimerTask;

final class GameTimerTask extends TimerTask {
	private final JellyGame canvas;

	GameTimerTask(JellyGame canvas1) {
		this.canvas = canvas1;
	}
	
	public final void run() {
		if(!this.canvas.gameOver && this.canvas.state == 1) {
			this.canvas.timerTicks++;
			// Every third tick while running, the score goes up by one
			if(this.canvas.timerTicks > 2 && this.canvas.running) {
				this.canvas.score++;
				if(this.canvas.bestScore < this.canvas.score) {
					this.canvas.bestScore = this.canvas.score;
				}
	
				if(this.canvas.invincible) {
					this.canvas.powerTimer++;
				}
	
				this.canvas.timerTicks = 0;
			}
		}
	}
}
