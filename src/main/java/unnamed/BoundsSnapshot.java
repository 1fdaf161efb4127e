/*
 * Records the left and top edges of a frame's item view, measured in its parent's coordinates.
 */
package unnamed;

import android.view.View;

public final class BoundsSnapshot {
    public int left;
    public int top;

    public void captureBounds(Frame frame) {
        View view = frame.itemView;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
