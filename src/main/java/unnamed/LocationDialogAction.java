/*
 * Handles a button of the location prompt: the kind chosen at construction decides, and the
 * pressed button's which is ignored. Only kind 0 acts: it launches the system location settings
 * screen, and a failed launch shows a toast instead.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.alrerex.app.MainActivity;

/**
 * The buttons of the "turn on location" dialog. 0 opens the location settings, and onResume asks
 * again on return (resumeLocationCheck); 1 leaves it for later.
 */
public final class LocationDialogAction implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public LocationDialogAction(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // Set only after the launch succeeds, so a failure never arms the check on return.
                activity.resumeLocationCheck = true;
            } catch (Exception e) {
                activity.toast("تعذر فتح الإعدادات");
            }
        }
    }
}
