/*
 * A TimerTask that adds one to the canvas's pendingFrames on each run, but only in the play state
 * and while not paused.
 */
import java.util.TimerTask;

final class GameTickTask extends TimerTask {
    private final BaseGameCanvas source;

    GameTickTask(BaseGameCanvas source) {
        this.source = source;
    }

    @Override
    public final void run() {
        if (this.source.paused || this.source.state != BaseGameCanvas.STATE_PLAY) {
            return;
        }
        this.source.pendingFrames += 1;
    }
}
