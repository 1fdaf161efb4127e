/*
 * Marks a foreground service's notification for immediate display; setForegroundServiceBehavior
 * exists only from API 31.
 */
package unnamed;

import android.app.Notification;

/** API 31: show a foreground service's notification at once. */
public abstract class NotificationFlags {
    public static void applyFlags(Notification.Builder b) {
        b.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }
}
