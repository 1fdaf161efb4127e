/*
 * Focus listener with an empty callback, so losing, ducking or regaining focus never pauses
 * playback.
 */
package unnamed;

import android.media.AudioManager;

/** The adhan keeps playing whatever happens to audio focus. */
public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    @Override
    public void onAudioFocusChange(int focusChange) {
    }
}
