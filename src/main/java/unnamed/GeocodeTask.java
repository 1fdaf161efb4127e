/*
 * A Runnable meant for a background thread that does a blocking reverse geocode, writes the result
 * to preferences, then posts a label refresh back to the UI thread.
 */
package unnamed;

import android.location.Address;
import android.location.Geocoder;

import com.alrerex.app.MainActivity;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the city of a saved location with the platform geocoder, off the UI thread, and stores it
 * as p_city for the home page's location label. Without a geocoder or a network the label keeps the
 * coordinates.
 */
public final class GeocodeTask implements Runnable {
    public final MainActivity activity;
    public final double latitude;
    public final double longitude;

    public GeocodeTask(MainActivity activity, double latitude, double longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void run() {
        try {
            // Asks for at most one result, with an Arabic locale so that place names come back in
            // Arabic where the geocoder has them.
            List<Address> found = new Geocoder(activity, Locale.forLanguageTag("ar")).getFromLocation(latitude, longitude, 1);
            if (found == null || found.isEmpty()) {
                return;
            }
            Address address = found.get(0);
            // Falls back from the locality to the administrative area, so a point with no locality
            // still yields a region name.
            String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
            if (city == null) {
                return;
            }
            // apply writes to disk asynchronously, but the in-memory preferences already hold
            // p_city when updateLocationLabel runs on the UI thread.
            activity.getApplicationContext().getSharedPreferences("alrerex_prefs", 0).edit().putString("p_city", city)
                    .apply();
            activity.runOnUiThread(activity::updateLocationLabel);
        } catch (Exception e) {
        }
    }
}
