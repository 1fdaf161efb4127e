/*
 * Forwards to View.requestApplyInsets, which schedules a new dispatch of the insets.
 */
package unnamed;

import android.view.View;

/** Asks for a new dispatch of the window insets to a view. */
public final class InsetsRequest {
    public static void request(View view) {
        view.requestApplyInsets();
    }
}
