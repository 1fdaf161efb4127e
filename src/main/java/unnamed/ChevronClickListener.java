/*
 * One click listener for two owner types, chosen by kind. owner is cast to match kind, so a wrong
 * pairing throws ClassCastException on click. Any other kind does nothing.
 */
package unnamed;

import android.view.View;

/** Click keyed by kind: 0 a sura/tafsir card of a StarPager, 1 a settings row with a chevron. */
public final class ChevronClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ChevronClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                StarPagerItemView v = (StarPagerItemView) owner;
                // Selection needs both a pager listener and a bound item; the item's own position
                // is passed as the index.
                if (v.pager.listener != null && v.item != null) {
                    v.pager.listener.onSelected(v.item, v.item.position);
                }
                break;
            }
            case 1: {
                PreferenceItem it = (PreferenceItem) owner;
                if (it.clickListener != null) {
                    it.clickListener.run();
                }
                break;
            }
        }
    }
}
