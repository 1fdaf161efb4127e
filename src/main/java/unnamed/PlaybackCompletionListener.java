/*
 * Relays the end of playback to its audio player, ignoring completion from any MediaPlayer other
 * than the one the player currently holds. It then notifies the listener and calls the status
 * callback's onStart when one is set.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AudioPlayer owner;

    public PlaybackCompletionListener(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer audioPlayer = this.owner;
        if (audioPlayer.player == mediaPlayer) {
            audioPlayer.notifyListener();
            StatusCallback statusCallback = audioPlayer.callback;
            if (statusCallback != null) {
                statusCallback.onStart();
            }
        }
    }
}
