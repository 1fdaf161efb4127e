/*
 * Deferred step that finishes hiding a panel view owned by a PlayerScreen. The view is hidden only
 * if the owner no longer reports that panel as visible, so a panel shown again in the meantime
 * stays on screen.
 */
package unnamed;

import android.view.View;

public final class HideViewRunnable implements Runnable {

    public final PlayerScreen owner;
    public final View view;
    public final int type;

    public HideViewRunnable(PlayerScreen playerScreen, View view, int type) {
        this.type = type;
        this.owner = playerScreen;
        this.view = view;
    }

    @Override
    public final void run() {
        PlayerScreen playerScreen = this.owner;
        View view = this.view;
        // Both type values take the same path. The view is set to GONE, and its alpha, translation
        // and scale are reset so a later show starts from a neutral transform.
        switch (type) {
            case 0:
                if (!playerScreen.isPanelVisible(view)) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1.0f);
                    view.setTranslationY(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    return;
                }
                return;
            default:
                if (!playerScreen.isPanelVisible(view)) {
                    view.setVisibility(View.GONE);
                    view.setAlpha(1.0f);
                    view.setTranslationY(0.0f);
                    view.setScaleX(1.0f);
                    view.setScaleY(1.0f);
                    return;
                }
                return;
        }
    }
}
