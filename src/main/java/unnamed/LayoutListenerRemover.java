package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/** Removes the owner's global layout listener when its view detaches, taking the view's
 *  current observer if the stored one is no longer alive. kind 0 = LayoutWatcher,
 *  any other kind = PanelView. */
public final class LayoutListenerRemover implements View.OnAttachStateChangeListener {
    /**
     * Selects the cast of target: 0 means LayoutWatcher, anything else means PanelView.
     */
    public final int kind;
    public final ViewHost target; // LayoutWatcher (kind 0) / PanelView (other kinds)

    public LayoutListenerRemover(final ViewHost target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public void onViewAttachedToWindow(final View v) {
    }

    @Override public void onViewDetachedFromWindow(final View v) {
        switch (kind) {
            case 0: {
                final LayoutWatcher it = (LayoutWatcher) target;
                // A null observer means no listener was registered, so there is nothing to remove.
                if (it.viewTreeObserver != null) {
                    ViewTreeObserver vto = it.viewTreeObserver;
                    // A dead observer throws when used; the view's current one is taken and stored
                    // back for later calls.
                    if (!vto.isAlive()) {
                        vto = v.getViewTreeObserver();
                        it.viewTreeObserver = vto;
                    }
                    vto.removeGlobalOnLayoutListener(it.layoutListener);
                }
            }
            break;
            default: {
                final PanelView it = (PanelView) target;
                if (it.viewTreeObserver != null) {
                    ViewTreeObserver vto = it.viewTreeObserver;
                    if (!vto.isAlive()) {
                        vto = v.getViewTreeObserver();
                        it.viewTreeObserver = vto;
                    }
                    vto.removeGlobalOnLayoutListener(it.layoutListener);
                }
            }
            break;
        }
        // Runs once: the listener unregisters itself after the first detach.
        v.removeOnAttachStateChangeListener(this);
    }
}
