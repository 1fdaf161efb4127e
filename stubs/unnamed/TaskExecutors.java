package unnamed;

/** Stand-in for Play services' TaskExecutors: the main-thread executor. */
public final class TaskExecutors {
    public static final MainExecutor MAIN = new MainExecutor();
}
