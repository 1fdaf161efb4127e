/*
 * Holds the mini player's panel, close and play buttons, progress bar and two labels, all fixed at
 * construction. PlayerTask kind 2 sets progressBar's max and progress together with the full seek
 * bar.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The mini player's views under PlayerScreen's names. MainActivity binds them as
 * {@link MiniPlayerBinding}.
 */
public class PlayerViews {
    public final FrameLayout miniPanel;
    public final ImageView closeButton;
    public final ImageView miniPlayButton;
    public final ProgressBar progressBar;
    public final TextView statusLabel;
    public final TextView titleLabel;

    /**
     * Every reference is final, so a re-inflated layout needs a new PlayerViews.
     */
    public PlayerViews(FrameLayout miniPanel, ImageView closeButton, ImageView miniPlayButton, ProgressBar progressBar,
            TextView statusLabel, TextView titleLabel) {
        this.miniPanel = miniPanel;
        this.closeButton = closeButton;
        this.miniPlayButton = miniPlayButton;
        this.progressBar = progressBar;
        this.statusLabel = statusLabel;
        this.titleLabel = titleLabel;
    }
}
