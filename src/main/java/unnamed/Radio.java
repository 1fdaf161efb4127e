/*
 * Plain data for one radio station: a name and a stream URL.
 */
package unnamed;

public final class Radio {
    public String name;
    public String url;
}
