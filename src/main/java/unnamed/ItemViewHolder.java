package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one item_row, looked up once by ItemListAdapter: number, title, subtitle, the card
 * behind them, the icon and the action button.
 */
public final class ItemViewHolder {
    public TextView numberView;
    public TextView titleView;
    public TextView subView;
    public View cardView;
    public ImageView iconView;
    public ImageView actionButton;
}
