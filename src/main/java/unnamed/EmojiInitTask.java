/*
 * Runnable that, when built by the no-argument constructor, initializes the shared EmojiManager if
 * an instance exists, inside a trace section; a task built with a Config runs as a no-op.
 */
package unnamed;

public final class EmojiInitTask implements Runnable {
    private final void doNothing() {
    }

    @Override // java.lang.Runnable
    public void run() {
        // State 0 does nothing; otherwise loads the configured emoji data inside a trace section.
        if (this.state != 0) {
            try {
                int n = TraceSupport.level;
                TraceHelper.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                if (EmojiManager.instance != null) {
                    EmojiManager.get().init();
                }
            } catch (Throwable e) {
                int n = TraceSupport.level;
                // The section is closed before rethrowing so a failing init still leaves begin and
                // end paired.
                TraceHelper.endSection();
                throw e;
            }
            TraceHelper.endSection();
        }
    }

    /**
     * The config and number are ignored here.
     */
    public EmojiInitTask(Config config, int n) {
        this.state = 0;
    }

    public EmojiInitTask() {
        this.state = 1;
    }

    public final int state;
}
