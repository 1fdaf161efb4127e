/*
 * Reacts to audio focus changes for the owning AudioPlayer. A permanent loss pauses and cancels
 * any pending resume. A transient loss pauses but records whether playback was running. Ducking
 * lowers the volume, and a gain restores full volume and resumes only if a transient loss set the
 * flag.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Pauses on focus loss, lowers to 30% volume when ducking, and restores on regain.
 */
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final AudioPlayer owner;

    public AudioFocusHandler(AudioPlayer owner) { this.owner = owner; }

    @Override
    public final void onAudioFocusChange(int change) {
        AudioPlayer p = owner;
        MediaPlayer player = p.player;
        // With no player there is nothing to pause or adjust.
        if (player == null) return;
        try {
            if (change == AudioManager.AUDIOFOCUS_LOSS) { p.resumeOnFocusGain = false; p.pause(); }
            else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Remember whether playback should resume once focus returns
                p.resumeOnFocusGain = p.isPlaying(); p.pause();
            }
            else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                player.setVolume(0.3f, 0.3f);
            }
            else if (change == AudioManager.AUDIOFOCUS_GAIN) {
                player.setVolume(1.0f, 1.0f);
                // The flag is cleared before resuming, so a repeated gain will not resume twice.
                if (p.resumeOnFocusGain) { p.resumeOnFocusGain = false; p.resume(); }
            }
        } catch (Exception ignored) {}
    }
}
