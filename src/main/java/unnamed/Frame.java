/*
 * A RecyclerView holder that keeps a page's card views in an array, so binding code reaches each
 * card by index; the adapter argument is not stored.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One CardPager page: the page view and its cards, in order.
 */
public final class Frame extends RecyclerView.ViewHolder {
    public final View[] cards;

    public Frame(CardPagerAdapter adapter, View page, View[] cards) {
        super(page);
        this.cards = cards;
    }
}
