package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.app.R;

public final class ItemViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageView iconView;
    public final ImageView secondIconView;
    public final ImageView editQueryView;

    /**
     * Looks up the five child views once. Any id missing from the layout leaves that field null.
     */
    public ItemViewHolder(View view) {
        titleView = (TextView) view.findViewById(android.R.id.text1);
        subtitleView = (TextView) view.findViewById(android.R.id.text2);
        iconView = (ImageView) view.findViewById(android.R.id.icon1);
        secondIconView = (ImageView) view.findViewById(android.R.id.icon2);
        editQueryView = (ImageView) view.findViewById(R.id.edit_query);
    }
}
