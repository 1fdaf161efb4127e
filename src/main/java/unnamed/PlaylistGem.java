/*
 * Links grid items to QuranPlayer's playlist, using the item's position as the sura.
 */
package unnamed;

/**
 * The gem of the sura grid. A sura is starred while its audio URL for the current reciter and
 * moshaf is in the playlist; a toggle runs the player's add-or-remove action.
 */
public final class PlaylistGem {
    public final QuranPlayer player;
    public final ActionHandler toggleAction;

    public PlaylistGem(QuranPlayer player, ActionHandler toggleAction) {
        this.player = player;
        this.toggleAction = toggleAction;
    }

    public boolean contains(DialogItem item) {
        // The sura counts as starred when indexInPlaylist finds its URL at any non-negative index;
        // toggle leaves the change to its action.
        return player.indexInPlaylist(player.urlForSura(item.position)) >= 0;
    }

    public void toggle(DialogItem item) {
        toggleAction.onAction(item, item.position);
    }
}
