package unnamed;

import java.util.TimerTask;

/**
 * Timer task that runs a given Runnable.
 */
public final class RunnableTimerTask extends TimerTask {

    private Runnable task;

    public RunnableTimerTask(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // An exception thrown here ends the Timer's thread, which cancels its later tasks.
        task.run();
    }
}
