/*
 * Takes the activity but keeps no reference to it, and onCancel does nothing, so cancelling
 * changes no state.
 */
package unnamed;

import android.content.DialogInterface;

import com.alrerex.app.MainActivity;

/** The "turn on location" dialog cancelled: like its "later" button, the lookup waits for the next tap. */
public final class LocationCancelListener implements DialogInterface.OnCancelListener {
    public LocationCancelListener(MainActivity activity) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
