/*
 * ScrollView whose measured height is capped at maxHeight by rewriting the height spec before the
 * platform measures.
 */
package unnamed;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A ScrollView as tall as its content up to maxHeight, scrolling beyond it.
 */
public final class BoundedScrollView extends ScrollView {
    public final int maxHeight;
    public final int kind;

    public BoundedScrollView(Context context, int maxHeight, int kind) {
        super(context);
        this.maxHeight = maxHeight;
        this.kind = kind;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced outright by AT_MOST maxHeight, so a smaller parent
        // limit is not applied; for example, maxHeight 600 in a 400-pixel slot still measures up
        // to 600.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
