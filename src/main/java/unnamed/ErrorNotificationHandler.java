/*
 * Handler that, on message code 1, asks ApiAvailability for the service status against the
 * required version code. For statuses 1, 2, 3 and 9 it shows an error notification, attaching a
 * PendingIntent when a resolution intent exists. Other statuses and other message codes do
 * nothing.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ErrorNotificationHandler extends BaseHandler {
    public final ApiAvailability host;
    public final Context context;

    public ErrorNotificationHandler(ApiAvailability availability, Context context) {
        // Falls back to the main looper, so the handler can be built on a thread without a Looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 0);
        this.host = availability;
        // Keeps the application context rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        if (message.what != 1) {
            return;
        }
        int versionCode = ServicesVersion.versionCode;
        ApiAvailability availability = this.host;
        Context context = this.context;
        int status = availability.getAvailability(context, versionCode);
        AtomicBoolean canceledNotification = AvailabilityState.canceledNotification;
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Intent intent = availability.getErrorResolutionIntent(status, context, "n");
            // Request code 0; the flags combine the API-dependent bits from PendingIntentFlags
            // with a fixed flag.
            availability.showErrorNotification(context, status, intent == null ? null : PendingIntent.getActivity(context, 0, intent, PendingIntentFlags.pendingIntentFlags | 134217728));
        }
    }
}
