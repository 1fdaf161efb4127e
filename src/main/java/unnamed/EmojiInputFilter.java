/*
 * Input filter that runs inserted text through the shared EmojiSupport processor once its load
 * state is 1. In states 0 and 3 it returns the text unchanged and registers a callback, created
 * once and kept in watcher, tied to this view and filter. Any other state passes the text through
 * with no callback.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

public final class EmojiInputFilter implements InputFilter {
    public FilterInitCallback watcher;
    public final TextView textView;

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    @Override // android.text.InputFilter
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        TextView textView = this.textView;
        // In the layout editor preview no processing or registration happens.
        if (!textView.isInEditMode()) {
            int loadState = EmojiSupport.get().getLoadState();
            if (loadState != 0) {
                if (loadState == 1) {
                    // Passes through null input, and the case where the view's own text is
                    // inserted into an empty buffer at offset 0.
                    if ((dstart == 0 && dend == 0 && dest.length() == 0 && source == textView.getText()) || source == null) {
                        return source;
                    }
                    // Only the range from start to end is the replacement, so it is cut out and
                    // then processed from offset 0.
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    return EmojiSupport.get().process(source, 0, source.length());
                }
                if (loadState != 3) {
                    return source;
                }
            }
            // Not loaded yet: re-filter once loading finishes.
            EmojiSupport emojiSupport = EmojiSupport.get();
            // Reuses one callback object so repeated filter calls do not create a new one each
            // time.
            FilterInitCallback initCallback = this.watcher;
            if (initCallback == null) {
                initCallback = new FilterInitCallback(textView, this);
                this.watcher = initCallback;
            }
            emojiSupport.registerInitCallback(initCallback);
            return source;
        }
        return source;
    }
}
