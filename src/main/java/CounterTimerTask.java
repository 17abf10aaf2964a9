import java.util.TimerTask;

final class CounterTimerTask extends TimerTask
{
    private final CounterHost owner;

    CounterTimerTask(CounterHost ref)
    {
        this.owner=ref;
    }

    // Counts one tick while the owner is not paused and is in mode 1.
    public final void run()
    {
        // Throws ClassCastException on every tick unless the owner is also a CounterState.
        if (!((CounterState)owner).paused && ((CounterState)owner).mode==1)
            ((CounterState)owner).ticks++;
    }
}
