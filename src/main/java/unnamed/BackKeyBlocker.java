/*
 * Returns true only for the back key, consuming it so the dialog stays up; every other key goes on
 * to default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps a forced update's dialog open: the back key is consumed. */
public final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
