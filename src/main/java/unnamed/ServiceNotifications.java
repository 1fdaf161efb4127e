/*
 * API 24 wrappers: removing a foreground notification, and making a notification's chronometer
 * count down.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;

/** API 24 notification calls. */
public abstract class ServiceNotifications {
    public static void stopForegroundNotification(Service s) {
        s.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static void setChronometerCountDown(Notification.Builder b) {
        b.setChronometerCountDown(true);
    }
}
