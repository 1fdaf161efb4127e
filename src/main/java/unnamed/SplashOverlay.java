/*
 * Holds splash state shared with RefreshTask 15. startTime anchors its timing, the flags record
 * how it ended, and pendingActions waits for dismissal. execute removes the view and runs the
 * queued actions once.
 */
package unnamed;

import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The start screen laid over the content: RefreshTask 15 fills its bar and fades it out, then
 * UiTask removes it and runs the actions queued until it was gone.
 */
public final class SplashOverlay {
    public static final AccelerateDecelerateInterpolator INTERPOLATOR = new AccelerateDecelerateInterpolator();
    public final FrameLayout overlay;
    public final SplashProgress progressView;
    public final long startTime = SystemClock.uptimeMillis();
    public final RefreshTask tick = new RefreshTask(15, this);
    /**
     * dismissed guards execute, so a second call neither removes the view again nor reruns
     * anything.
     */
    public boolean finished, cancelled, dismissed;
    public ArrayList<Runnable> pendingActions;

    public SplashOverlay(FrameLayout overlay, SplashProgress progress) {
        this.overlay = overlay;
        this.progressView = progress;
    }

    public void remove() {
        // Does nothing if the overlay has no ViewGroup parent.
        if (overlay.getParent() instanceof ViewGroup) ((ViewGroup) overlay.getParent()).removeView(overlay);
    }

    /** End of the fade: runs once; a cancelled splash (activity destroyed) drops its actions. */
    public void execute() {
        if (dismissed) return;
        dismissed = true;
        remove();
        // pendingActions is cleared before the loop, so no action can run twice.
        ArrayList<Runnable> actions = pendingActions;
        pendingActions = null;
        if (!cancelled && actions != null) {
            for (Runnable action : actions) action.run();
        }
    }
}
