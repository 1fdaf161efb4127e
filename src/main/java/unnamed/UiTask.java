/*
 * Kinds 2, 6, 7 and 11 have their own cases, and every other kind, 13 included, runs a
 * SplashOverlay, so an unknown kind fails with ClassCastException instead of being ignored. The
 * tasks write public fields of the player, nav orb and radial menu directly. Case 11 also calls
 * back into MainActivity to show the orb again and refresh its back callback.
 */
package unnamed;

import android.view.HapticFeedbackConstants;
import android.view.View;

import com.alrerex.app.MainActivity;
import com.alrerex.app.NavOrbView;
import com.alrerex.app.RadialMenuView;

/**
 * Runs one of several small tasks on its target. The kind picks the task and also fixes the type
 * that target must have, because each case casts it without checking.
 */
public final class UiTask implements Runnable {
    public final int kind;
    public final Object target;

    public UiTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 2:
                // Pauses, then refreshes the notification so it shows the paused player.
                BackgroundPlayback background = (BackgroundPlayback) target;
                background.player.pause();
                background.updateNotification();
                return;
            // The callback only forwards to its host, which reloads its categories.
            case 6:
                ((CategoryCallback) target).host.reloadCategories();
                return;
            case 7:
                // Hides the orb and opens the radial menu. Setting hidden first makes a repeat run
                // a no-op until the orb is shown again.
                NavOrbView navOrbView = (NavOrbView) target;
                // Both checks gate the menu. A hidden orb means the menu was already opened, and
                // with no listener there is nothing to open, so the orb stays visible and no
                // haptic plays. A listener that is present is cast to RadialMenuOpener, so any
                // other MenuListener type throws.
                if (!navOrbView.hidden && navOrbView.listener != null) {
                    navOrbView.hidden = true;
                    navOrbView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    ((RadialMenuOpener) navOrbView.listener).showRadialMenu();
                }
                return;
            case 11:
                // Resets the gesture state to no pointer and no selection (-1). It then hides the
                // menu and lets the nav orb show again.
                RadialMenuView radialMenuView = (RadialMenuView) target;
                radialMenuView.activePointer = 0;
                radialMenuView.startX = 0.0f;
                radialMenuView.startY = 0.0f;
                radialMenuView.selectedIndex = -1;
                radialMenuView.setVisibility(View.GONE);
                // With no menu listener the menu only hides; the orb stays hidden and the back
                // callback is left as it was.
                MenuListener menuListener = radialMenuView.menuListener;
                if (menuListener != null) {
                    MainActivity mainActivity = ((RadialMenuOpener) menuListener).activity;
                    mainActivity.navOrb.setHidden(false);
                    mainActivity.updateBackCallback();
                    return;
                }
                return;
            default:
                // 13: the end of the splash's fade-out (RefreshTask 15).
                ((SplashOverlay) target).execute();
                return;
        }
    }
}
