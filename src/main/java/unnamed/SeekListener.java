/*
 * Couples the seek bar to PlayerScreen. userSeeking stops PlayerTask from moving the thumb during
 * a drag, and the release seeks once.
 */
package unnamed;

import android.os.SystemClock;
import android.widget.SeekBar;

/**
 * The full player's seek bar: dragging shows the time under the thumb, releasing seeks there.
 */
public final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    public final PlayerScreen screen;

    public SeekListener(PlayerScreen playerScreen) {
        this.screen = playerScreen;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves change the elapsed label here; PlayerTask sets it during playback.
        if (fromUser) {
            screen.mainViews.elapsedText.setText(PlayerScreen.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        screen.userSeeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        PlayerScreen s = screen;
        s.userSeeking = false;
        // One seek on release instead of one per change; nextSeekTime then holds the ayah display
        // back for 400 ms.
        s.player.seekTo(seekBar.getProgress());
        // The ayah display waits until the seek has settled.
        s.nextSeekTime = SystemClock.uptimeMillis() + 400L;
    }
}
