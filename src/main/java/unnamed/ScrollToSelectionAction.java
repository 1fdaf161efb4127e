/*
 * Posted after layout so that selected.getTop() is already measured; then the rows slide in one
 * after another.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * After an option sheet's first layout: scrolls the chosen row into view, one row of context above
 * it, and brings the rows in.
 */
public final class ScrollToSelectionAction implements Runnable {
    public final View selected;
    public final ScrollView scroll;
    public final Context context;
    public final ArrayList<View> rows;

    public ScrollToSelectionAction(View selected, ScrollView scroll, Context context, ArrayList<View> rows) {
        this.selected = selected;
        this.scroll = scroll;
        this.context = context;
        this.rows = rows;
    }

    @Override
    public final void run() {
        if (selected != null) {
            // 58 dp is kept above the row; Math.max keeps the scroll at 0 for the first rows
            // instead of going negative.
            scroll.scrollTo(0, Math.max(0, selected.getTop() - SheetDialogs.dpToPx(context, 58)));
        }
        // Runs whether or not a row is selected.
        ViewUtils.animateSlideIn(0L, 30L, rows.toArray(new View[0]));
    }
}
