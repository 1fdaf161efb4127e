/*
 * Adds no fields or behaviour: it hands the root frame and its five views to PlayerViews in the
 * same order.
 */
package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** activity_main's playerMini, bound by id into {@link PlayerViews}. */
public final class MiniPlayerBinding extends PlayerViews {
    public MiniPlayerBinding(FrameLayout root, ImageView btnMiniClose, ImageView btnMiniPlay, ProgressBar miniProgress,
            TextView tvMiniSub, TextView tvMiniTitle) {
        super(root, btnMiniClose, btnMiniPlay, miniProgress, tvMiniSub, tvMiniTitle);
    }
}
