/*
 * Writes an info message to the Android log under the fixed tag Alrerex.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    public static void info(String msg) {
        Log.i("Alrerex", msg);
    }
}
