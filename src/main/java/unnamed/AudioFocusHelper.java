/*
 * Static pass-throughs to two API 26 platform calls: abandoning an audio focus request and
 * building a notification on a given channel.
 */
package unnamed;

import android.app.Notification;
import android.content.Context;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

/** API 26 calls. */
public abstract class AudioFocusHelper {
    public static void abandonRequest(AudioManager am, AudioFocusRequest r) {
        am.abandonAudioFocusRequest(r);
    }

    public static Notification.Builder newNotificationBuilder(Context c, String channel) {
        return new Notification.Builder(c, channel);
    }
}
