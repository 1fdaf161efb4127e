/*
 * Begins playback of the MediaPlayer as soon as its preparation finishes.
 */
package unnamed;

import android.media.MediaPlayer;

/** Starts the adhan once its player is prepared. */
public class PreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
