/*
 * Abstract base for animators of Frame entries inside a ChildContainer. Subclasses supply the add
 * and change animations, report whether anything is running and start pending work. When a frame's
 * animation ends, endAnimation makes the frame recyclable and drops its shadow links. Unless flag
 * bit 16 is set, it then takes the frame's hidden view out of the container and recycles it, with
 * layout suppressed around these steps.
 */
package unnamed;

import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class ItemAnimator {
    /**
     * While this is null, endAnimation does nothing at all.
     */
    public ChildContainer recyclerView;
    public ArrayList listeners;
    public long addDuration;
    public long removeDuration;
    public long moveDuration;
    public long changeDuration;

    public abstract void animateAdd(Frame frame);

    public abstract boolean animateChange(Frame frame, Frame frame2, BoundsSnapshot boundsSnapshot, BoundsSnapshot boundsSnapshot2);

    public abstract boolean isRunning();

    public abstract void runPendingAnimations();

    // Queries the owner for the frame unless it is invalid or has flag bit 4 set.
    public static void dispatchFinishedWhenDone(Frame frame) {
        int s = frame.flags;
        if (!frame.isInvalid() && (s & 4) == 0) {
            MenuItem2 menuItem = frame.owner;
            if (menuItem != null) {
                menuItem.positionOf(frame);
            }
        }
    }

    public final void endAnimation(Frame frame) {
        ChildContainer recyclerView = this.recyclerView;
        if (recyclerView != null) {
            MenuItem2 menuItem = recyclerView.owner;
            boolean removed = true;
            frame.setRecyclable(true);
            LinearLayout view = frame.view;
            // The shadowed link is dropped only when no shadowing link exists; the shadowing link
            // is then always dropped.
            if (frame.shadowed != null && frame.shadowing == null) {
                frame.shadowed = null;
            }
            frame.shadowing = null;
            // With flag bit 16 set, the view stays in place and nothing is recycled.
            if ((frame.flags & 16) == 0) {
                ViewRecycler viewRecycler = menuItem.recycler;
                menuItem.suppressLayout();
                ChildTracker childTracker = menuItem.childTracker;
                ViewBitSet viewBitSet = (ViewBitSet) childTracker.bits;
                ChildContainer childContainer = (ChildContainer) childTracker.container;
                // An index of -1 means the view is not a child, so it is only unhidden but is
                // still recycled below.
                int indexOfChild = childContainer.owner.indexOfChild(view);
                if (indexOfChild == -1) {
                    childTracker.unhide(view);
                } else if (viewBitSet.isSet(indexOfChild)) {
                    viewBitSet.clear(indexOfChild);
                    childTracker.unhide(view);
                    childContainer.removeAt(indexOfChild);
                } else {
                    // A visible child is kept and is not recycled.
                    removed = false;
                }
                if (removed) {
                    Frame detached = MenuItem2.frameFor(view);
                    viewRecycler.removeFromScrap(detached);
                    viewRecycler.recycle(detached);
                }
                // Passes true exactly when the view stayed attached.
                menuItem.resumeLayout(!removed);
                if (!removed && frame.isDetached()) {
                    // A kept view whose frame is detached is still taken out, as a detached view.
                    menuItem.removeDetachedView(view, false);
                }
            }
        }
    }
}
