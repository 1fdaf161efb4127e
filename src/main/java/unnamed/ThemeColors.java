/*
 * Static forwards, under other names, onto AdhanSettings members. Both colour helpers call
 * getColor and prayerMinutes calls prayerTimes, while the permission helpers call the Context and
 * Activity methods directly.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Calendar;

/** MainActivity's and HadithPanel's names for {@link AdhanSettings}, with the permission calls. */
public abstract class ThemeColors extends AdhanSettings {
    /**
     * This is the same array object as prayerNames, so a change to an element shows through both
     * names.
     */
    public static final String[] PRAYER_NAMES = prayerNames;

    public static int color(Context c, int res) {
        return getColor(c, res);
    }

    public static int colorFor(Context c, int res) {
        return getColor(c, res);
    }

    public static int checkPermission(Context c, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return c.checkSelfPermission(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Nothing is returned here; the answer arrives later through the activity's
        // onRequestPermissionsResult with this requestCode.
        activity.requestPermissions(permissions, requestCode);
    }

    public static int[] prayerMinutes(Context c, Calendar day) {
        return prayerTimes(c, day);
    }

    /** Re-arms the alarms and refreshes the countdown notification, as AdhanReceiver does. */
    public static void scheduleAlarms(Context c) {
        rescheduleAlarms(c);
        NotificationHelper.showCountdown(c);
    }
}
