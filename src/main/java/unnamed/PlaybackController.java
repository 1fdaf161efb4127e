/*
 * Implemented by PlayerListener; SessionCallback forwards media session commands to it.
 */
package unnamed;

/**
 * Transport commands of the player notification and media session (PlaybackService.controls).
 */
public interface PlaybackController {
    void next();

    void previous();

    void playPause();

    void onClose();

    void onSeek(long position);
}
