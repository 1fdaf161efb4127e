/*
 * Key listener whose every call throws a NullPointerException.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class UnhandledKeyListener implements View.OnUnhandledKeyEventListener {
    @Override
    public final boolean onUnhandledKeyEvent(View view, KeyEvent keyEvent) {
        // Throwing null raises a NullPointerException, so no result is ever returned.
        throw null;
    }
}
