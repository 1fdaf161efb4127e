/*
 * MediaPlayer error hook bound to one AudioPlayer; it resets the owner and then tells the owner's
 * StatusCallback onCancel, if one is set.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * A playback error releases the player and reports the cancellation, as a failed start does.
 */
public final class AudioPlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final AudioPlayer owner;

    public AudioPlayerErrorListener(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        AudioPlayer p = owner;
        // An error from a player the owner has since replaced returns false, which leaves it
        // unhandled, so MediaPlayer goes on to call its completion listener.
        if (p.player != mediaPlayer) return false;
        p.reset();
        StatusCallback callback = p.callback;
        if (callback != null) callback.onCancel();
        return true;
    }
}
