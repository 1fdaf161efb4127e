/*
 * Puts a service in the foreground with the media-playback type, through the three-argument
 * startForeground that API 29 added; each method posts under its own notification id.
 */
package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** API 29: startForeground with the media-playback type. */
public abstract class ForegroundHelper {
    /** The adhan's foreground notification, id 11. */
    public static void startForegroundCompat(Service s, Notification n) {
        s.startForeground(11, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    /** The player's foreground notification, id 12. */
    public static void startForeground(Service s, Notification n) {
        s.startForeground(12, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
