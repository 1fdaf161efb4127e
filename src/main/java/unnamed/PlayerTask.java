/*
 * Runnables for PlayerScreen's handler; each kind reschedules itself as it needs. Kind 0 repeats
 * every 200 ms while verses is set and the screen is not released. Kind 1 runs once. Kind 2
 * repeats every 500 ms until release and updates both the full seek bar and the mini progress bar.
 */
package unnamed;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/**
 * The player screen's timed jobs, chosen by kind: 0 follows the playing ayah, 1 shows the ayah that
 * showVerse faded out for, 2 refreshes the position, the time labels and the sleep timer.
 */
public final class PlayerTask implements Runnable {
    public final PlayerScreen screen;
    public final int kind;

    public PlayerTask(PlayerScreen playerScreen, int kind) {
        this.screen = playerScreen;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerScreen s = screen;
        switch (kind) {
            case 0:
                s.tickPosition();
                if (s.verses != null && !s.released) {
                    // Repeating stops once verses is null or the screen is released, so clearing
                    // verses ends this loop.
                    s.handler.postDelayed(this, 200L);
                }
                return;
            case 1: {
                MainViews v = s.mainViews;
                v.overlayTitle.setText(s.ayahText);
                v.overlaySubtitle.setText(s.ayahNumber);
                v.overlay.setVisibility(View.VISIBLE);
                // The text is set first, then the overlay fades from its current alpha to 1 over
                // 110 ms.
                v.overlay.animate().alpha(1.0f).setDuration(110L).start();
                return;
            }
            default: {
                if (s.released) return;
                AudioPlayer player = s.player;
                // userSeeking: the user holds the seek bar, whose thumb is not moved under the finger.
                if (player.prepared && !s.userSeeking) {
                    int position = player.getPosition();
                    int duration = player.getDuration();
                    SeekBar seekBar = s.mainViews.seekBar;
                    // Max is set before progress, so the position is not clamped to an older,
                    // shorter duration.
                    seekBar.setMax(duration);
                    seekBar.setProgress(position);
                    ProgressBar progressBar = s.playerViews.progressBar;
                    progressBar.setMax(duration);
                    progressBar.setProgress(position);
                    s.mainViews.elapsedText.setText(PlayerScreen.formatTime(position));
                    s.mainViews.durationText.setText(PlayerScreen.formatTime(duration));
                }
                s.checkSleepTimer();
                s.updateSleepLabel();
                // Reposts even while the player is not prepared, so the sleep timer keeps being
                // checked; only released ends the loop.
                s.handler.postDelayed(this, 500L);
            }
        }
    }
}
