package unnamed;

import android.content.Context;

/**
 * Loads the ayah timings of one recording on AyahTimings.FETCH_EXECUTOR and hands them to the
 * callback on the main thread, unless a newer load has started since.
 */
public final class ArtworkLoadTask implements Runnable {
    public final Context context;
    public final String url;
    public final int generation;
    public final ArtworkCallback callback;

    public ArtworkLoadTask(Context context, String url, int generation, ArtworkCallback callback) {
        this.context = context;
        this.url = url;
        this.generation = generation;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final AyahTiming timing = AyahTimings.loadAyahTiming(generation, context, url);
        AyahTimings.MAIN_HANDLER.post(() -> {
            if (generation == AyahTimings.generation) {
                callback.onLoaded(timing);
            }
        });
    }
}
