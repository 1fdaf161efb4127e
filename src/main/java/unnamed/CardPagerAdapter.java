/*
 * Feeds a RecyclerView pager in which each page is a vertical column of equal-height cards.
 * onCreateViewHolder builds a page and inflates cardsPerPage cards from the pager's itemLayout
 * into it. onBindViewHolder then fills those same card views for a page position from the pager's
 * cardSource. The pager's settings are read on every call rather than copied, so changes to them
 * show on the next create or bind.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.alrerex.app.CardPager;

public final class CardPagerAdapter extends RecyclerView.Adapter<Frame> {
   public final CardPager pager;

   public CardPagerAdapter(CardPager pager) {
      this.pager = pager;
   }

   @Override
   public final int getItemCount() {
      // The page count is whatever the pager reports; the adapter does not derive it from
      // cardSource.count().
      return this.pager.getPageCount();
   }

   @Override
   public final Frame onCreateViewHolder(ViewGroup list, int viewType) {
      Context ctx = list.getContext();
      LinearLayout page = new LinearLayout(ctx);
      page.setOrientation(LinearLayout.VERTICAL);
      ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      page.setLayoutParams(lp);
      CardPager cardPager = this.pager;
      View[] cards = new View[cardPager.cardsPerPage];

      for(int i = 0; i < cardPager.cardsPerPage; ++i) {
         LayoutInflater inflater = LayoutInflater.from(ctx);
         int layoutId = cardPager.itemLayout;
         View card = inflater.inflate(layoutId, page, false);
         // Height 0 with weight 1 splits the page height equally among the cards; for example,
         // with 3 cards each gets a third.
         LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F);
         card.setLayoutParams(clp);
         ViewUtils.markClickable(card);
         page.addView(card);
         cards[i] = card;
      }

      // The cards array is kept in the holder so binding can reach each card by its slot without
      // searching the layout.
      return new Frame(this, page, cards);
   }

   /**
    * Card i of a page shows item page * cardsPerPage + i; slots past the last item stay
    * INVISIBLE so the other cards keep their height.
    */
   @Override
   public final void onBindViewHolder(Frame frame, int page) {
      CardPager cardPager = this.pager;
      for (int i = 0; i < frame.cards.length; ++i) {
         final int index = page * cardPager.cardsPerPage + i;
         View card = frame.cards[i];
         if (index < cardPager.cardSource.count()) {
            card.setVisibility(View.VISIBLE);
            cardPager.cardSource.bind(card, index);
            // index is final for each loop pass, so each card's listener reports its own item, and
            // rebinding replaces the previous listener.
            card.setOnClickListener(v -> cardPager.selectionListener.onCardClick(index));
         } else {
            card.setVisibility(View.INVISIBLE);
         }
      }
   }
}
