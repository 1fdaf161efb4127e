package unnamed;

/** Stand-in for Play services' CancellationToken: completing its task cancels the request it was given to. */
public final class CancelToken {
    public final PendingTask task = new PendingTask();
}
