/*
 * Keeps the system bars' icons light over the dark UI and holds a few static helpers for
 * MainActivity. The base methods set nothing. Each API-level subclass overrides only the bars its
 * platform lets it change, so a caller can always call both apply methods whatever the level. The
 * helpers are static, keep no state, and do not use the window.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.Locale;

/**
 * Sets the system bars' icons for the dark UI, by API level (WindowStylerBase, Api23, Api26, Api30),
 * and holds MainActivity's small static helpers.
 */
public class WindowStyler {
    /**
     * The window whose bars the subclasses style through its decor view or its insets controller.
     */
    public final Window window;

    public WindowStyler(Window window) {
        this.window = window;
    }

    /** Light status bar icons; nothing to set before API 23. */
    public void applyStatusBars() {
    }

    /** Light navigation bar icons; nothing to set before API 26. */
    public void applyNavigationBars() {
    }

    /** The first view with this id among parent's descendants (not parent itself), as view binding finds it. */
    public static View findChildView(View parent, int id) {
        // A plain View has no descendants, so the search ends at once.
        if (!(parent instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            // The search goes through each child's own subtree in child order, so parent's own id
            // never matches and the first hit in that order wins.
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The update the last check cached, if it is newer than the installed version. */
    public static UpdateInfo cachedUpdate(Context context) {
        return UpdateResponse.cached(context);
    }

    /** Minutes after midnight as "HH:mm", the form MainActivity.formatPrayerTime reads. */
    public static String formatMinutes(int minutes) {
        // Hours and minutes come from integer division and remainder, so 545 gives "09:05" and
        // 1439 gives "23:59". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Nothing is left to do once onCreate has built the screen. */
    public static void afterCreate(Activity activity) {
    }
}
