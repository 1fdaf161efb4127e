/*
 * Dispatches MainActivity callbacks by the kind fixed at construction, so one class serves several
 * listener interfaces. Location lookups chain: kinds 1 and 2 store the last known fix and ask for
 * a current one, whose result arrives at kinds 4 to 6. Settings changes are written to shared
 * preferences, and then the navigation style or the schedules are refreshed.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.view.WindowInsets;

import com.alrerex.app.MainActivity;

/**
 * One MainActivity callback chosen by kind: the hadith cards' click (0), the location lookup's task
 * listeners (1, 2: first lookup; 4, 5, 6: current location), the update check's result (3), the
 * pages' swipe (7, whose action SwipeFrameLayout runs), the window insets (8), the settings switches
 * and the adhan volume (9-17) and the hadith panel's host (18).
 */
public class PagerHost implements ResultListener, SwipeListener, View.OnApplyWindowInsetsListener,
        CardSelectionListener {
    public final MainActivity activity;
    public final int kind;

    public PagerHost(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /** A task's result; failures and cancels arrive here with null. */
    @Override
    public void onResult(Object result) {
        MainActivity a = activity;
        // Every kind not named below reaches the default branch, not just 4, 5 and 6.
        switch (kind) {
            case 1:
            case 2:
                // The last known fix is kept as the fallback while a fresh one is asked for.
                a.lastLocation = (Location) result;
                a.requestCurrentLocation();
                return;
            case 3:
                a.showUpdateDialog((UpdateInfo) result);
                return;
            default:
                // A null fresh fix falls back to lastLocation, which is itself null when no last
                // known fix came.
                a.onLocationResult(result != null ? (Location) result : a.lastLocation);
        }
    }

    /** A hadith card was tapped: it opens. */
    @Override
    public void onCardClick(int index) {
        activity.hadithPanel.openHadith(index);
    }

    /** The main column keeps clear of the status and navigation bars. */
    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        view.setPadding(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // The insets are returned unconsumed, so child views receive them too.
        return insets;
    }

    /** A settings switch: the choice is saved, then the navigation or the schedules follow it. */
    public void onToggle(boolean on) {
        // Indexed by kind minus 9: kind 9 saves nav_radial, 10 adhan_on, 12 pre_on, and so on up
        // to 17 suhoor_on.
        String[] keys = {"nav_radial", "adhan_on", null, "pre_on", "countdown_on", "kahf_on", "fast_on", "occasions_on",
                "suhoor_on"};
        AdhanSettings.prefs(activity).edit().putBoolean(keys[kind - 9], on).apply();
        // Only the navigation switch restyles; every other switch refreshes the schedules, which
        // come after the saved value.
        if (kind == 9) {
            activity.applyNavStyle();
        } else {
            activity.refreshSchedules();
        }
    }

    /** The adhan volume slider (kind 11), in percent. */
    public void onValue(int percent) {
        // The volume is only saved; nothing is rescheduled.
        AdhanSettings.prefs(activity).edit().putInt("adhan_volume", percent).apply();
    }
}
