/*
 * Playlist controller that plays uris through an AudioPlayer and mirrors its state to the
 * PlaybackService notification. It takes the player's status callbacks (StatusCallback) and the
 * notification's buttons (PlaybackController), and on onStart decides whether to repeat, advance
 * or shut down. Configuration is fixed at construction; only currentIndex changes. release tears
 * down the player and service and clears the static instance.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alrerex.app.MainActivity;
import com.alrerex.app.PlaybackService;

/**
 * Drives a playlist held in parallel arrays. currentIndex must be a valid position in uris, titles
 * and artists alike.
 */
public final class BackgroundPlayback implements StatusCallback, PlaybackController {
    public final Context appContext;
    public final String[] titles;
    public final boolean autoAdvance;
    public final String[] uris;
    public int currentIndex;
    public final String[] artists;
    /**
     * release nulls this only while it still holds this object.
     */
    public static BackgroundPlayback instance = null;
    /**
     * Bound to the main looper; release removes every message and callback queued on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final boolean sleepAtSurahEnd;
    public final AudioPlayer player;
    public final boolean radioMode;
    public final boolean repeat;
    public final float speed;
    public final long sleepEnd;

    /**
     * The arrays are kept as given, not copied, so the caller must keep them the same length and
     * unchanged. Only the application context is kept, not the activity.
     */
    public BackgroundPlayback(MainActivity mainActivity, AudioPlayer audioPlayer, String[] uris, String[] titles, String[] artists, int index, boolean radioMode, boolean repeat, boolean autoAdvance, float speed, long sleepEnd, boolean sleepAtSurahEnd) {
        this.appContext = mainActivity.getApplicationContext();
        this.player = audioPlayer;
        this.uris = uris;
        this.titles = titles;
        this.artists = artists;
        this.currentIndex = index;
        this.radioMode = radioMode;
        this.repeat = repeat;
        this.autoAdvance = autoAdvance;
        this.speed = speed;
        this.sleepEnd = sleepEnd;
        this.sleepAtSurahEnd = sleepAtSurahEnd;
    }

    /**
     * A starting player counts as playing, so a stream that is still preparing is reported as
     * playing to the service.
     */
    public final void updateNotification() {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer.hasMedia) {
            // Skipped while the player has no media. Previous is offered when the index is above
            // 0, and next when the index is below the last.
            PlaybackService.update(this.appContext, this.titles[this.currentIndex], this.artists[this.currentIndex], audioPlayer.isPlaying() || audioPlayer.starting, this.currentIndex > 0, this.currentIndex < this.uris.length - 1, this.radioMode);
        }
    }

    /**
     * currentIndex is set before anything else so that updateNotification reads the new track's
     * title and artist. index must lie within uris; for example, 3 in a three-item list throws.
     */
    public final void playIndex(int index) {
        this.currentIndex = index;
        this.player.startPlayback(this.uris[index]);
        // radioMode (live radio) forces normal speed and ignores the configured value.
        this.player.playbackSpeed = this.radioMode ? 1.0f : this.speed;
        this.player.applyPlaybackSpeed();
        updateNotification();
    }

    @Override
    public final void next() {
        // Does nothing on the last track, so next never wraps; with 5 tracks, index 4 stays at 4.
        int i = this.currentIndex;
        if (i < this.uris.length - 1) {
            playIndex(i + 1);
        }
    }

    @Override
    public final void onCancel() {
        // Cancellation, including a player error reported through onCancel, fully releases the
        // controller.
        release();
    }

    @Override
    public final void onClose() {
        // Close releases the controller the same way as cancellation.
        release();
    }

    @Override
    public final void onSeek(long position) {
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer.hasMedia && !this.radioMode) {
            // The position is narrowed to int, so only values up to 2,147,483,647 ms (about 24.8
            // days) pass through unchanged. Seeks are ignored in radio mode.
            audioPlayer.seekTo((int) position);
        }
    }

    @Override
    public final void onStart() {
        // sleepAtSurahEnd takes priority over every other mode, and radioMode does nothing here.
        // repeat restarts the current track from 0. autoAdvance moves to the next track and
        // releases after the last one. Any other setting releases.
        if (this.sleepAtSurahEnd) {
            // For example, with repeat off, autoAdvance on and 3 tracks, index 1 moves to 2 and
            // index 2 releases; sleepAtSurahEnd would release at either index.
            release();
        } else if (this.radioMode) {
        } else {
            if (this.repeat) {
                AudioPlayer audioPlayer = this.player;
                audioPlayer.seekTo(0);
                audioPlayer.resume();
            } else if (this.autoAdvance) {
                int i = this.currentIndex;
                if (i < this.uris.length - 1) {
                    playIndex(i + 1);
                    // The return skips the release below once the next track has started.
                    return;
                }
                release();
            } else {
                release();
            }
        }
    }

    @Override
    public final void onStop() {
        // Only the notification is refreshed; the player keeps its media.
        updateNotification();
    }

    @Override
    public final void onToggle(boolean enabled) {
    }

    @Override
    public final void previous() {
        // Does nothing at index 0, so previous never wraps to the last track.
        int i = this.currentIndex;
        if (i > 0) {
            playIndex(i - 1);
        }
    }

    @Override
    public final void playPause() {
        // Ignored without media; otherwise it branches on isPlaying, so a player that is still
        // starting is sent resume.
        AudioPlayer audioPlayer = this.player;
        if (audioPlayer.hasMedia) {
            if (audioPlayer.isPlaying()) {
                audioPlayer.pause();
            } else {
                audioPlayer.resume();
            }
        }
    }

    public final void release() {
        // Drops queued handler work before resetting the player, so no queued task runs against a
        // reset player.
        this.handler.removeCallbacksAndMessages(null);
        this.player.reset();
        // Clearing PlaybackService.controls detaches the notification buttons from this controller
        // before the service is stopped.
        PlaybackService.controls = null;
        PlaybackService.stop(this.appContext);
        // Clears the static instance only if it is still this one, so a newer controller is not
        // cleared.
        if (instance == this) {
            instance = null;
        }
    }
}
