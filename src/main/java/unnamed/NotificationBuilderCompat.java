/*
 * Holds the builder's setColorized call, which exists only from API 26, so it must run only there.
 */
package unnamed;

import android.app.Notification;

/** API 26: the player notification is drawn in its own colour. */
public abstract class NotificationBuilderCompat {
    public static void configure(Notification.Builder builder) {
        builder.setColorized(true);
    }
}
