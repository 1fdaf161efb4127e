/*
 * Wraps Context.startForegroundService, available from API 26.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/** API 26: starts a service that must go foreground. */
public abstract class ServiceStarter {
    public static void start(Context c, Intent i) {
        c.startForegroundService(i);
    }
}
