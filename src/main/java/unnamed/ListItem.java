/*
 * Mutable fields that default to empty strings, so none of them starts out null.
 */
package unnamed;

/** A playable entry of a queue or the playlist: audio URL, title and subtitle. */
public final class ListItem {
    public String key = "";
    public String title = "";
    public String subtitle = "";
}
