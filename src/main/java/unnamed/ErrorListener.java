/*
 * Ends the adhan on any MediaPlayer error by calling stopAdhan, the same stop that normal
 * completion uses.
 */
package unnamed;

import android.media.MediaPlayer;

import com.alrerex.app.AdhanService;

/** The adhan cannot play: the service stops. */
public class ErrorListener implements MediaPlayer.OnErrorListener {
    public final AdhanService service;
    public final int kind;

    public ErrorListener(AdhanService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        service.stopAdhan();
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener as well.
        return true;
    }
}
