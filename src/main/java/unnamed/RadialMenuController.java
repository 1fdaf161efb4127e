/*
 * Handles back presses in priority order: open menu, expanded player, tab 4, open hadith. Each
 * press undoes one step and then recomputes whether the callback stays enabled.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;

import com.alrerex.app.MainActivity;
import com.alrerex.app.RadialMenuView;

/**
 * MainActivity's back callback. MainActivity.updateBackCallback sets {@code enabled} and tells
 * {@code listener}, which enables the callback, only while one of the cases below holds.
 */
public final class RadialMenuController extends OnBackPressedCallback {
    public final MainActivity activity;
    public boolean enabled;
    /**
     * The callback starts disabled; listener is the hook through which updateBackCallback turns it
     * on or off.
     */
    public BoolConsumer listener = this::setEnabled;

    // kind 1 is the only kind: MainActivity's back handling.
    public RadialMenuController(int kind, MainActivity activity) {
        // The kind argument is not stored.
        super(false);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        MainActivity a = activity;
        RadialMenuView menu = a.radialMenu;
        PlayerScreen playback = a.playerScreen;
        // Menu states 1 and 3 close the menu; any other state falls through to the player and tab
        // checks.
        if (menu != null && (menu.state == 1 || menu.state == 3)) {
            menu.close();
        } else if (playback != null && playback.expanded) {
            // Collapses the player as MainActivity.navigateTo does.
            playback.expanded = false;
            playback.animatePanels(true);
            if (playback.pendingAction != null) {
                playback.pendingAction.run();
            }
        } else if (a.currentTab == 4) {
            a.navigateTo(0);
        } else if (a.currentTab == 3 && a.hadithSelected) {
            a.hadithPanel.closeHadith();
        }
        // Runs after every branch, so the callback turns off once none of the cases holds.
        a.updateBackCallback();
    }
}
