/*
 * Turns horizontal flings on the ayah box into playlist moves; short flings, mostly vertical
 * flings and the case with no playlist fall through unhandled.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A horizontal swipe on the ayah box: to the right plays the next item, to the left the previous
 * one (the right-to-left order of the pages).
 */
public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final PlayerScreen screen;
    public final int threshold;

    public GestureListener(PlayerScreen playerScreen, int thresholdPx) {
        this.screen = playerScreen;
        this.threshold = thresholdPx;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        // Returning true for the down event makes the detector report it as consumed, so the view
        // keeps receiving the move and up events a fling needs.
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 can be null when the detector never saw the down event of this gesture.
        if (e1 == null) return false;
        float dx = e2.getX() - e1.getX();
        PlaybackControls playlist = screen.playlist;
        // Rejects short or mostly vertical swipes: with threshold 100, a dx of -80 is ignored, and
        // a dx of 150 with a dy of 200 counts as vertical.
        if (playlist == null || Math.abs(dx) < threshold || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
            return false;
        }
        if (dx > 0 && playlist.hasNext()) {
            playlist.next();
        } else if (dx < 0 && playlist.hasPrevious()) {
            playlist.previous();
        }
        // A fling that passes the checks is consumed even at either end of the playlist, where
        // neither next nor previous applies.
        return true;
    }
}
