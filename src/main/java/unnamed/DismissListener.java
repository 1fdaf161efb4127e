/*
 * Adapts a Runnable to DialogInterface.OnDismissListener; the dialog argument is ignored, so the
 * action must carry any state it needs.
 */
package unnamed;

import android.content.DialogInterface;

/** Runs the action when the dialog closes, whichever way it was closed. */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final Runnable action;

    public DismissListener(Runnable action) {
        this.action = action;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        action.run();
    }
}
