/*
 * Forwards MediaPlayer's completion event to AdhanService.stopAdhan, so the adhan ending on its
 * own runs the same stop path as a playback error.
 */
package unnamed;

import android.media.MediaPlayer;

import com.alrerex.app.AdhanService;

/** The adhan has ended: the service stops. */
public class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final AdhanService service;
    public final int kind;

    public CompletionListener(AdhanService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.stopAdhan();
    }
}
