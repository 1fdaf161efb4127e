/*
 * Background half of a timing load. run fetches on the executor thread, then posts the result to
 * the main handler, where a generation check keeps results of superseded loads from reaching
 * AyahTimingCallback.
 */
package unnamed;

import android.content.Context;

/**
 * Loads the ayah timings of one recording on AyahTimings.FETCH_EXECUTOR and hands them to the
 * callback on the main thread, unless a newer load has started since.
 */
public final class AyahTimingLoadTask implements Runnable {
    public final Context context;
    public final String url;
    public final int generation;
    public final AyahTimingCallback callback;

    public AyahTimingLoadTask(Context context, String url, int generation, AyahTimingCallback callback) {
        this.context = context;
        this.url = url;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final AyahTiming timing = AyahTimings.loadAyahTiming(generation, context, url);
        AyahTimings.MAIN_HANDLER.post(() -> {
            // The generation captured at creation is compared on the main thread with the static
            // counter; any other value means a newer load owns the screen. For example, a task
            // made with 3 that finishes after the counter reached 4 is dropped.
            if (generation == AyahTimings.generation) {
                callback.onLoaded(timing);
            }
        });
    }
}
