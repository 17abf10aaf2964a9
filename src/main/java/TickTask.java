import java.util.TimerTask;

final class TickTask extends TimerTask {
    private final TickSource source;

    TickTask(TickSource source) {
        this.source = source;
    }

    @Override
    public final void run() {
        // Source must be a Game, or these casts throw ClassCastException.
        if ((((Game) this.source).paused) || (((Game) this.source).state != 1)) {
            return;
        }
        ((Game) this.source).ticks += 1;
    }
}
