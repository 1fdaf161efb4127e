/*
 * PlayerListener implements it, checking hasNext or hasPrevious before stepping.
 */
package unnamed;

/**
 * The playlist the player steps through.
 */
public interface PlaybackControls {
    boolean hasNext();

    boolean hasPrevious();

    void next();

    void previous();
}
