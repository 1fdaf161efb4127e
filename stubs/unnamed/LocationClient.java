/*
 * lastLocation ignores methodType and call and answers only from the passive provider's cached
 * fix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stand-in for Play services' fused location client (FusedLocationProviderClient), which cannot run
 * without Google Play services. It answers from the platform LocationManager, with only the calls
 * MainActivity makes.
 */
public final class LocationClient {
    public static final String API = "LocationServices.API";
    public final LocationManager manager;

    public LocationClient(Context context, Activity activity, String api, NoApiOptions options, ApiSettings settings) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * getLastLocation (method key 2414): the newest fix any provider has had, which the passive
     * provider keeps; null if there is none. It fails without the location permission.
     */
    public PendingTask lastLocation(int methodType, LastLocationBuilder call) {
        PendingTask task = new PendingTask();
        try {
            task.setResult(manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
        } catch (RuntimeException e) {
            // The caught exception is dropped, so the failed task holds no cause, unlike a Play
            // services Task, whose getException returns it.
            task.finish(PendingTask.FAILED, null);
        }
        return task;
    }

    /**
     * getCurrentLocation: one fresh fix from GPS, or from the network when GPS is off. Completing
     * the token's task cancels the request.
     */
    public PendingTask currentLocation(CancelToken token) {
        PendingTask task = new PendingTask();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                task.setResult(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        token.task.listeners.add(new TaskListenerEntry(Runnable::run, result -> {
            manager.removeUpdates(listener);
            task.finish(PendingTask.CANCELED, null);
        }));
        token.task.flush();
        try {
            manager.requestSingleUpdate(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            task.finish(PendingTask.FAILED, null);
        }
        return task;
    }
}
