/*
 * Watches settings while the adhan plays and asks the service to stop when the volume check
 * reports a change.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.alrerex.app.AdhanService;

/** A system setting changed while the adhan plays: a changed volume stops it. */
public class SettingsObserver extends ContentObserver {
    public final AdhanService service;

    public SettingsObserver(AdhanService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        // selfChange is ignored; every notification checks the volume again.
        if (VolumeChangeReceiver.volumeChanged(service)) service.stopIfExpired();
    }
}
