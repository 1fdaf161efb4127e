/*
 * Relative control fixed at 100 out of 100, so key presses arrive as a direction and change no
 * volume level.
 */
package unnamed;

import android.media.VolumeProvider;

import com.alrerex.app.AdhanService;

/** Receives the hardware volume keys while the adhan's session is active: either key stops it. */
public class AdhanVolumeProvider extends VolumeProvider {
    public final AdhanService service;

    public AdhanVolumeProvider(AdhanService service) {
        super(VOLUME_CONTROL_RELATIVE, 100, 100);
        this.service = service;
    }

    @Override
    public void onAdjustVolume(int direction) {
        // Direction 0 requests no change, so it is ignored.
        if (direction != 0) service.stopIfExpired();
    }
}
