/*
 * Prepared hook for one AudioPlayer: when asynchronous preparation of the owner's current player
 * ends, it marks the owner prepared and no longer starting, then resumes it.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * The stream is ready: the player leaves its starting state and plays.
 */
public final class AudioPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final AudioPlayer owner;

    public AudioPlayerPreparedListener(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // A callback from a player the owner has replaced is ignored, so a stale stream is not
        // started.
        if (owner.player != mediaPlayer) return;
        owner.prepared = true;
        owner.starting = false;
        // resume starts playback, applies the chosen speed and notifies the listener.
        owner.resume();
    }
}
