/*
 * Sets the speed on PlaybackParams, a call that needs API 23.
 */
package unnamed;

import android.media.PlaybackParams;

/** API 23: the speed of a MediaPlayer's playback parameters. */
public abstract class PlaybackParamsUtil {
    public static void setSpeed(PlaybackParams params, float speed) {
        params.setSpeed(speed);
    }
}
