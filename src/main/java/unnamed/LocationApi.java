/*
 * Static helper that returns a Location's elapsed-realtime timestamp in nanoseconds.
 */
package unnamed;

import android.location.Location;

public abstract class LocationApi {
    public static long getElapsedRealtimeNanos(Location location) {
        return location.getElapsedRealtimeNanos();
    }
}
