/*
 * Holds the system NotificationManager, looked up by the "notification" service name from the
 * activity passed to the constructor.
 */
package unnamed;

import android.app.NotificationManager;

import androidx.activity.ComponentActivity;

import java.util.HashSet;

public final class NotificationHelper2 {
    public final NotificationManager notificationManager;

    static {
        new HashSet();
    }

    public NotificationHelper2(ComponentActivity appContext) {
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
    }
}
