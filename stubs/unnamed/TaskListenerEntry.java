package unnamed;

import java.util.concurrent.Executor;

/**
 * Stand-in for Play services' success, failure and cancel listener entries of a Task. Each waits for
 * one outcome and calls its listener on its executor: with the result on success, with null on a
 * failure or a cancel. LifecycleHook clears the listener when its activity stops.
 */
public final class TaskListenerEntry {
    public final Executor executor;
    public final int outcome;
    public ResultListener listener;

    /** Waits for success. */
    public TaskListenerEntry(Executor executor, ResultListener listener) {
        this.executor = executor;
        this.listener = listener;
        this.outcome = PendingTask.SUCCEEDED;
    }

    /** Waits for a cancel. */
    public TaskListenerEntry(MainExecutor executor, ResultListener listener) {
        this.executor = executor;
        this.listener = listener;
        this.outcome = PendingTask.CANCELED;
    }

    /** Waits for a failure; the byte only tells this overload apart. */
    public TaskListenerEntry(Executor executor, ResultListener listener, byte failure) {
        this.executor = executor;
        this.listener = listener;
        this.outcome = PendingTask.FAILED;
    }

    /**
     * A failure listener gets null here, where Play services hands OnFailureListener the
     * exception.
     */
    public void deliver(PendingTask task) {
        if (task.outcome == outcome) {
            executor.execute(() -> {
                ResultListener target = listener;
                if (target != null) {
                    target.onResult(task.result);
                }
            });
        }
    }
}
