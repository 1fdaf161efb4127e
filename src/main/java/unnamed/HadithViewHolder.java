/*
 * A plain set of view references with no logic. Every field is null until the binding code assigns
 * it, so panel code that reads them must run after binding.
 */
package unnamed;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrerex.app.CardPager;

/**
 * The hadith page's views under HadithPanel's names. MainActivity binds them as {@link PageBinding}.
 */
public class HadithViewHolder {
    public TextView mainLabel;
    public TextView subLabel;
    public EditText searchField;
    public LinearLayout contentLayout;
    public ScrollView scrollView;
    public LinearLayout categoryPanel;
    public CardPager cardPager;
    public LinearLayout searchPanel;
    public TextView countLabel;
    public TextView statusView;
}
