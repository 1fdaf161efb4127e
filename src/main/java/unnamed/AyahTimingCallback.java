/*
 * Main-thread receiver for a finished timing load for one PlayerScreen item. It stores the timing
 * on the screen, switches the overlay from content to title and subtitle, and restarts the
 * screen's UI tick.
 */
package unnamed;

import android.view.View;

/**
 * Receives the ayah timings of the item the screen plays (kind 4) and starts the ayah display.
 */
public final class AyahTimingCallback {
    public final PlayerScreen screen;
    public final int kind;
    public final String url;

    public AyahTimingCallback(PlayerScreen playerScreen, int kind, String url) {
        this.screen = playerScreen;
        this.kind = kind;
        this.url = url;
    }

    public final void onLoaded(AyahTiming timing) {
        PlayerScreen s = screen;
        // Timings of an item that is no longer playing are dropped.
        if (s.released || !url.equals(s.mediaUrl)) return;
        // verses and loaded are set even for a null timing, so the screen records that loading
        // ended without data.
        s.verses = timing;
        s.loaded = true;
        if (timing == null) return;
        s.mainViews.overlayTitle.setVisibility(View.VISIBLE);
        s.mainViews.overlaySubtitle.setVisibility(View.VISIBLE);
        s.mainViews.overlayContent.setVisibility(View.GONE);
        s.lastVerseIndex = -1;
        // Removing any pending tick before posting leaves exactly one tick queued, not two
        // parallel chains.
        s.handler.removeCallbacks(s.uiTick);
        s.handler.post(s.uiTick);
    }
}
