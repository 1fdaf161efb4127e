package unnamed;

/**
 * Stand-in for Play services' Task: completes once, with a result, a failure or a cancel, and hands
 * the outcome to the listener entries waiting for that outcome.
 */
public final class PendingTask {
    public static final int SUCCEEDED = 0;
    public static final int FAILED = 1;
    public static final int CANCELED = 2;

    public final ListenerQueue listeners = new ListenerQueue();
    /** -1 while pending. */
    public int outcome = -1;
    public Object result;

    public void setResult(Object result) {
        finish(SUCCEEDED, result);
    }

    /** Only the first completion counts. */
    public void finish(int outcome, Object result) {
        if (this.outcome >= 0) {
            return;
        }
        this.outcome = outcome;
        this.result = result;
        flush();
    }

    /** Once the task is complete, each queued entry is handed the outcome and leaves the queue. */
    public void flush() {
        if (outcome < 0) {
            return;
        }
        TaskListenerEntry entry;
        while ((entry = listeners.poll()) != null) {
            entry.deliver(this);
        }
    }
}
