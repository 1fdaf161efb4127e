/*
 * Maps MediaSession callbacks onto PlaybackService.controls. The static field is read at each
 * call, so the current controller gets the command, and a null controller drops it.
 */
package unnamed;

import android.media.session.MediaSession;

import com.alrerex.app.PlaybackService;

/**
 * The media session's commands (headset buttons, lock screen, system controls) go to the current
 * PlaybackService.controls.
 */
public final class SessionCallback extends MediaSession.Callback {
    public final PlaybackService service;

    public SessionCallback(PlaybackService playbackService) {
        this.service = playbackService;
    }

    @Override
    public final void onPlay() {
        PlaybackController c = PlaybackService.controls;
        // playPause toggles, so onPlay calls it only when not playing and onPause only when
        // playing; a repeated play does not pause.
        if (c != null && !service.playing) c.playPause();
    }

    @Override
    public final void onPause() {
        PlaybackController c = PlaybackService.controls;
        if (c != null && service.playing) c.playPause();
    }

    @Override
    public final void onSkipToNext() {
        PlaybackController c = PlaybackService.controls;
        if (c != null) c.next();
    }

    @Override
    public final void onSkipToPrevious() {
        PlaybackController c = PlaybackService.controls;
        if (c != null) c.previous();
    }

    @Override
    public final void onStop() {
        PlaybackController c = PlaybackService.controls;
        // Stop maps to onClose, which PlayerListener turns into stopPlayback.
        if (c != null) c.onClose();
    }

    @Override
    public final void onSeekTo(long position) {
        PlaybackController c = PlaybackService.controls;
        if (c != null) c.onSeek(position);
    }
}
