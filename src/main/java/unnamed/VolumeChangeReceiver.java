/*
 * Stops the adhan when a volume key moves any watched stream away from the level saved at the
 * start. volumeChanged compares the live stream levels with AdhanService's saved array. onReceive
 * then lets the service decide through stopIfExpired, so this receiver never stops playback
 * itself.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrerex.app.AdhanService;

/** A volume key changed a stream's level while the adhan plays: the adhan stops. */
public class VolumeChangeReceiver extends BroadcastReceiver {
    public final int kind;
    public final AdhanService service;

    public VolumeChangeReceiver(int kind, AdhanService service) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast that reaches here only triggers a check, so an unrelated volume event with
        // no level change does nothing.
        if (volumeChanged(service)) service.stopIfExpired();
    }

    /** True when a stream's level differs from the one saved when the adhan started. */
    public static boolean volumeChanged(AdhanService s) {
        // Before the service has an audio manager or saved levels, nothing counts as a change.
        if (s.audioManager == null || s.savedVolumes == null) return false;
        // Index i pairs each stream with its saved level, so savedVolumes must be at least as long
        // as volumeStreams.
        for (int i = 0; i < AdhanService.volumeStreams.length; i++) {
            try {
                if (s.audioManager.getStreamVolume(AdhanService.volumeStreams[i]) != s.savedVolumes[i]) return true;
            } catch (Exception ignored) {}
        }
        return false;
    }
}
