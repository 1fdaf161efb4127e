/*
 * Plain data for a reciter: its id, its name and its Moshaf list.
 */
package unnamed;

import java.util.ArrayList;

public final class Reciter {
    public int id;
    public String name;
    public ArrayList<Moshaf> moshafs;
}
