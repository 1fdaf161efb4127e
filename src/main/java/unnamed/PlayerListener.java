/*
 * Either steps through the restored queue itself or hands the step to another playlist, and passes
 * play, close and seek on to PlayerScreen. next and previous look at screen.playlist first. A
 * different playlist takes the step. Otherwise this object moves itemIndex through play, which
 * loads the track at that index.
 */
package unnamed;

/**
 * The player screen seen from outside. As PlaybackService.controls it takes the notification's and
 * media session's commands; as a screen's playlist it steps through the queue restored from a
 * background player (urls, titles and subtitles, by itemIndex).
 */
public final class PlayerListener implements PlaybackController, PlaybackControls {
    public final PlayerScreen screen;

    public PlayerListener(PlayerScreen playerScreen) {
        this.screen = playerScreen;
    }

    @Override
    public final boolean hasNext() {
        // With 3 urls, itemIndex 2 is the last, so hasNext is false; a null queue has neither
        // neighbour.
        return screen.urls != null && screen.itemIndex < screen.urls.length - 1;
    }

    @Override
    public final boolean hasPrevious() {
        return screen.urls != null && screen.itemIndex > 0;
    }

    @Override
    public final void next() {
        // The service's instance hands the command to the screen's current playlist.
        PlaybackControls playlist = screen.playlist;
        // The check playlist != this keeps the screen's own instance from calling its own next in
        // an endless recursion.
        if (playlist != null && playlist != this) {
            if (playlist.hasNext()) playlist.next();
        } else if (hasNext()) {
            play(screen.itemIndex + 1);
        }
    }

    @Override
    public final void previous() {
        PlaybackControls playlist = screen.playlist;
        if (playlist != null && playlist != this) {
            if (playlist.hasPrevious()) playlist.previous();
        } else if (hasPrevious()) {
            play(screen.itemIndex - 1);
        }
    }

    /**
     * Callers check the bounds first; urls, titles and subtitles must be parallel arrays at least
     * index + 1 long.
     */
    public final void play(int index) {
        PlayerScreen s = screen;
        s.itemIndex = index;
        s.loadTrack(s.urls[index], s.titles[index], s.subtitles[index], s.radioMode, this);
    }

    @Override
    public final void playPause() {
        screen.togglePlayback();
    }

    @Override
    public final void onClose() {
        screen.stopPlayback();
    }

    @Override
    public final void onSeek(long position) {
        // Seek commands are ignored in radioMode; otherwise the long position is cast to int for
        // the player.
        if (!screen.radioMode) screen.player.seekTo((int) position);
    }
}
