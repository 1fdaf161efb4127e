/*
 * Refreshes AudioPlayer's listener when a seek completes.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * A finished seek refreshes the listener, so the screen and notification show the new position.
 */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    public final AudioPlayer owner;

    public SeekCompleteListener(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public final void onSeekComplete(MediaPlayer mediaPlayer) {
        // Callbacks from a MediaPlayer that owner no longer holds are ignored.
        if (owner.player == mediaPlayer) owner.notifyListener();
    }
}
