/*
 * Runs one MainActivity job picked by an integer kind, so a single Runnable class can serve many
 * buttons and posted callbacks. Onboarding kinds call onboardingStep directly, request a
 * permission whose result arrives later, or open a system settings screen and store resumeTab, so
 * the following step runs when the activity resumes. Kinds 11 to 13 manage the short adhan preview
 * held in MainActivity.mediaPlayer.
 */
package unnamed;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.alrerex.app.MainActivity;

/**
 * One MainActivity job chosen by kind: the onboarding dialog buttons (0-9), the location timeout
 * (10), the adhan preview of the settings sheet (11-13) and the player's collapse hook (14).
 */
public class Action implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public Action(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                // Code 101 comes back through onRequestPermissionsResult, which goes on to step 1.
                ThemeColors.requestPermissions(a, new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
                return;
            case 1:
                a.onboardingStep(5);
                return;
            case 2:
                a.onboardingStep(1);
                return;
            case 3:
                // Asks for both location permissions in one request under code 100.
                ThemeColors.requestPermissions(a,
                        new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                        100);
                return;
            case 4:
                a.onboardingStep(2);
                return;
            // The allow buttons of steps 2 to 4 open a settings screen; onResume runs resumeTab,
            // the next step, on return.
            case 5:
                openSettings(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3);
                return;
            case 6:
                a.onboardingStep(3);
                return;
            case 7:
                // The direct exemption request is tried first; if it cannot be launched, the
                // general battery optimization list opens instead, still resuming at step 4.
                try {
                    a.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                            Uri.parse("package:" + a.getPackageName())));
                    // resumeTab is set only after startActivity returns, so a failed launch leaves
                    // it untouched.
                    a.resumeTab = 4;
                } catch (Exception e) {
                    openSettings(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 4);
                }
                return;
            case 8:
                a.onboardingStep(4);
                return;
            case 9:
                openSettings(appSettings(), 5);
                return;
            case 10:
                // The lookup timed out: the pending request is cancelled and the lookup ends with
                // what it has.
                if (a.locationTask != null) {
                    a.locationTask.token.task.setResult(null);
                }
                // Finishes with the last known location instead of waiting any longer.
                a.onLocationResult(a.lastLocation);
                return;
            case 11:
                a.releaseMedia();
                return;
            case 12:
                openSettings(appSettings(), -1);
                return;
            case 13: {
                // A few seconds of the adhan sound at the volume just chosen.
                a.releaseMedia();
                Uri sound = AdhanSettings.adhanUri(a, 0);
                // Falls back to the default alarm sound when adhanUri gives no sound.
                MediaPlayer player = MediaPlayer.create(a, sound != null ? sound
                        : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                if (player != null) {
                    // Squared, as AdhanService plays the adhan.
                    float volume = Math.max(0, Math.min(100, AdhanSettings.prefs(a).getInt("adhan_volume", 100))) / 100f;
                    player.setVolume(volume * volume, volume * volume);
                    player.start();
                    a.mediaPlayer = player;
                    // mediaReleaseTask is posted to run four seconds later.
                    a.uiHandler.postDelayed(a.mediaReleaseTask, 4000L);
                }
                return;
            }
            default:
                // Every kind without a case, 14 included, lands here.
                a.updateBackCallback();
        }
    }

    /** The app's page in the device settings, where its background and auto-start options are. */
    public final Intent appSettings() {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
    }

    /** Opens a settings screen, then onboarding step {@code next} on return; without the screen it runs at once. */
    public final void openSettings(Intent intent, int next) {
        // startActivity throws when no activity can handle the intent; the catch then skips the
        // screen.
        try {
            activity.startActivity(intent);
            activity.resumeTab = next;
        } catch (Exception e) {
            // next = -1, from kind 12, means no onboarding step follows, so a failed launch does
            // nothing.
            if (next >= 0) {
                activity.onboardingStep(next);
            }
        }
    }
}
