/*
 * Static helper over AndroidX ViewCompat, so callers need no API-level check for the frame-aligned
 * redraw.
 */
package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewInvalidator {
    /** Redraws the view on the next animation frame. */
    public static void postInvalidate(View v) {
        ViewCompat.postInvalidateOnAnimation(v);
    }
}
