/*
 * Turns buffering start and end reports from the owner's current player into onToggle(true) and
 * onToggle(false) on its status callback, when one is set.
 */
package unnamed;

import android.media.MediaPlayer;

public final class MediaInfoListener implements MediaPlayer.OnInfoListener {
    public final AudioPlayer owner;

    public MediaInfoListener(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    @Override // android.media.MediaPlayer.OnInfoListener
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        StatusCallback statusCallback;
        // Reports from any player other than the owner's current one are ignored.
        if (owner.player == mediaPlayer) {
            // 701 / 702: buffering started / ended
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && (statusCallback = owner.callback) != null) {
                statusCallback.onToggle(true);
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                StatusCallback callback = owner.callback;
                if (callback != null) {
                    callback.onToggle(false);
                }
            }
        }
        // Always returns false, so the info event is reported as not handled.
        return false;
    }
}
