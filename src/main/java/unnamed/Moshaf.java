/*
 * Plain mutable record; surahIds is a set, so each sura id appears at most once.
 */
package unnamed;

import java.util.HashSet;

/** One recitation (riwaya) of a reciter: its audio folder and the suwar it offers. */
public final class Moshaf {
    public int id;
    public String name;
    public String server;
    public HashSet<Integer> surahIds;
}
