/*
 * Runnable whose type chooses one of several jobs on target and argument. Types 4 and 5 form a
 * chain. Type 4 makes an HTTP request with up to two attempts and parses the body as JSON. It then
 * posts a type 5 task to ApiClient.MAIN_HANDLER that carries the result, or null, plus the
 * callback. Type 5 hands the result to the callback or reports a load error. Type 1 re-queues
 * pages on a HadithPanel, 2 shows an update dialog, 3 animates text into a TextView, and any other
 * type passes an error string to an UpdateDownloadCallback.
 */
package unnamed;

import android.widget.TextView;

import com.alrerex.app.MainActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    /**
     * Values 1 to 5 have their own branches. Any other value reaches the default branch, which
     * casts target to UpdateDownloadCallback and argument to String.
     */
    public final int type;
    public final Object target;
    public final Object argument;

    public BackgroundTask(Object target, int type, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (type) {
            case 1: {
                HadithPanel panel = (HadithPanel) target;
                ArrayList list = (ArrayList) argument;
                // The failed pages are queued again and fetched.
                panel.failedPages.clear();
                // The argument list becomes the queue. The panel then sets loading, clears its
                // status and refreshes its count before fetching with its current requestId.
                panel.pageQueue.addAll(list);
                panel.loading = true;
                panel.setStatus("", null);
                panel.updateCountLabel();
                panel.fetchNextPages(panel.requestId);
                return;
            }
            case 2: {
                MainActivity activity = (MainActivity) target;
                UpdateInfo info = (UpdateInfo) argument;
                activity.showUpdateDialog(info);
                return;
            }
            case 3: {
                TextView view = (TextView) target;
                view.setText((CharSequence) argument);
                // Starts 8dp below its place (16px at density 2.0) and slides to 0 while alpha
                // animates to 1 over 240 ms.
                view.setTranslationY(8.0F * view.getResources().getDisplayMetrics().density);
                view.animate().alpha(1.0F).translationY(0.0F).setDuration(240L).setInterpolator(Interpolators.STANDARD).start();
                return;
            }
            case 4: {
                String url = (String) target;
                LoadCallback callback = (LoadCallback) argument;
                Object result = null;
                // two attempts, with a short pause after the first failure
                for (int i = 0; i < 2 && result == null; i++) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(12000);
                        connection.setUseCaches(false);
                        connection.setRequestProperty("User-Agent", "AlrerexAndroid/1.0");
                        connection.setRequestProperty("Accept", "application/json");
                        int responseCode = connection.getResponseCode();
                        // A non-2xx code such as 404 is thrown as IOException and handled like any
                        // network or parse failure.
                        if (responseCode < 200 || responseCode >= 300) {
                            throw new IOException("HTTP " + responseCode);
                        }
                        String body = ApiClient.readText(connection.getInputStream()).trim();
                        // A body starting with "[" is parsed as a JSONArray and anything else as a
                        // JSONObject. A parse error is caught below and leaves result null.
                        result = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
                    } catch (Exception e) {
                        // Only the first failure waits before retrying. A second failure ends the
                        // loop without a pause.
                        if (i == 0) {
                            try {
                                Thread.sleep(400L);
                            } catch (InterruptedException e1) {
                                break;
                            }
                        }
                    } finally {
                        // Runs on success and on failure, so each attempt releases its connection.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // result is null when both attempts failed. The posted task runs the case 5 branch
                // on the handler's thread.
                ApiClient.MAIN_HANDLER.post(new BackgroundTask(result, 5, callback));
                return;
            }
            case 5: {
                LoadCallback callback = (LoadCallback) argument;
                // A null target means the fetch in case 4 produced nothing.
                if (target == null) {
                    callback.showLoadError();
                } else {
                    try {
                        // If publish throws, the trace is printed and showLoadError is called as
                        // well.
                        callback.publish(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.showLoadError();
                    }
                }
                return;
            }
            default:
                ((UpdateDownloadCallback) target).showError((String) argument);
                return;
        }
    }
}
