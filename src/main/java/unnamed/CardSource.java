/*
 * Pager data source pairing an item total with a method that fills a given card view for one item
 * index.
 */
package unnamed;

import android.view.View;

/**
 * The items of a CardPager: how many there are, and how item index fills a card.
 */
public interface CardSource {
    int count();

    void bind(View card, int index);
}
