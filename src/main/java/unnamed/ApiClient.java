/*
 * Starts a new thread per request running BackgroundTask kind 4; MAIN_HANDLER is bound to the main
 * looper for posting the results back.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** JSON GET requests off the main thread (BackgroundTask cases 4 and 5), answered on the main thread. */
public class ApiClient {
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void get(String url, LoadCallback callback) {
        new Thread(new BackgroundTask(url, 4, callback)).start();
    }

    /**
     * Reads the whole stream into memory in 8 KB chunks, then decodes it as UTF-8.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        // Closing here means callers hand over the stream and must not use it afterwards.
        in.close();
        return out.toString("UTF-8");
    }
}
