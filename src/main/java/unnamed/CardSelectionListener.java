/*
 * Callback given the index of the item shown on the tapped card.
 */
package unnamed;

/**
 * Told which item a tapped CardPager card shows.
 */
public interface CardSelectionListener {
    void onCardClick(int index);
}
