/*
 * Extra PendingIntent flag bits, chosen once by API level 23.
 */
package unnamed;

import android.os.Build;

public abstract class PendingIntentFlags {
    public static final int pendingIntentFlags;

    static {
        pendingIntentFlags = Build.VERSION.SDK_INT >= 23 ? 67108864 : 0;
    }
}
