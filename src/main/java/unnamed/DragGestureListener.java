/*
 * Feeds long presses detected by a GestureDetector into DragListView.startDrag, passing the
 * MotionEvent whose coordinates locate the press.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.alrerex.app.DragListView;

/** A long press on a playlist row starts dragging it. */
public final class DragGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final DragListView list;

    public DragGestureListener(DragListView list) {
        this.list = list;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        list.startDrag(e);
    }
}
