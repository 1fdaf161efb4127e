/*
 * Resolves a long press on a ClickTrackingTextView to a highlighted span and asks its tap handler
 * to show that span's meaning.
 */
package unnamed;

import android.view.View;

/**
 * Long-press on the hadith text: when it lands on an underlined word, shows that word's meaning.
 */
public final class MeaningLongClick implements View.OnLongClickListener {
    public final ClickTrackingTextView textView;

    public MeaningLongClick(ClickTrackingTextView textView) {
        this.textView = textView;
    }

    @Override
    public final boolean onLongClick(View view) {
        ClickTrackingTextView tv = this.textView;
        // The last touch point stored on the view gives the character offset; a span matches from
        // start inclusive to end exclusive, and the first match wins.
        int offset = tv.getOffsetForPosition(tv.lastX, tv.lastY);
        for (Object o : tv.spans) {
            Highlight h = (Highlight) o;
            if (offset >= h.start && offset < h.end) {
                tv.tapHandler.showMeaning(h);
                return true;
            }
        }
        return false;
    }
}
