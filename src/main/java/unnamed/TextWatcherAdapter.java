/*
 * TextWatcher that acts only once an edit is complete, in afterTextChanged; the other two hooks
 * are empty. Both constructors store their target in one Object field, so kind must match the
 * constructor used or the cast in afterTextChanged fails.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Search field watcher keyed by kind: 1 hands the text to a Listener, 2 filters an
 * ItemListAdapter by it.
 */
public final class TextWatcherAdapter implements TextWatcher {

    public interface Listener {
        void onText(String text);
    }

    public final int kind;
    public final Object target;

    public TextWatcherAdapter(int kind, Listener listener) {
        this.kind = kind;
        this.target = listener;
    }

    public TextWatcherAdapter(int kind, ItemListAdapter adapter) {
        this.kind = kind;
        this.target = adapter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Kinds other than 1 and 2 ignore the text.
        switch (kind) {
            case 1:
                ((Listener) target).onText(s.toString());
                break;
            case 2:
                ItemListAdapter adapter = (ItemListAdapter) target;
                // The terms are replaced before applyFilter runs, so the filter sees the new text.
                // splitQuery turns the raw string into those terms.
                adapter.queryTerms = ItemListAdapter.splitQuery(s.toString());
                adapter.applyFilter();
                break;
        }
    }
}
