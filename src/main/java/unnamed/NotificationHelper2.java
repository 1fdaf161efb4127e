package unnamed;

import android.app.NotificationManager;

import java.util.HashSet;

public final class NotificationHelper2 {
    public final NotificationManager notificationManager;

    static {
        new HashSet();
    }

    public NotificationHelper2(AppContext appContext) {
        // Looks up the system NotificationManager by the "notification" service name.
        this.notificationManager = (NotificationManager) appContext.getSystemService("notification");
    }
}
