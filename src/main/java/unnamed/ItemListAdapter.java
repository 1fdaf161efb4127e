/*
 * Backs a list dialog whose DialogItem rows can be filtered by a search query and drawn in one of
 * three styles. allItems holds the full set, and applyFilter copies into filteredItems each entry
 * whose cached searchText contains every term in queryTerms. getCount, getItem and getView read
 * only filteredItems. getView reuses rows through an ItemViewHolder tag and prefers reciter
 * styling over hadith styling over the default. It also highlights the row whose item position
 * equals selectedIndex and plays a staggered entrance animation on the first ten rows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alrerex.app.R;

import java.io.InputStream;
import java.util.ArrayList;

// ── Custom adapter with highlight + optional action button ───────────

public final class ItemListAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    /**
     * Full unfiltered list; the adapter shows none of it until applyFilter copies matches into
     * filteredItems.
     */
    public final ArrayList<DialogItem> allItems = new ArrayList();
    public final ArrayList<DialogItem> filteredItems = new ArrayList();
    /**
     * Terms produced by splitQuery; an empty array lets every item through the filter.
     */
    public String[] queryTerms = new String[0];
    /**
     * Compared with DialogItem.position, not the row index, so the highlight follows the item when
     * filtering moves it; starts at -1.
     */
    public int selectedIndex = -1;
    public boolean hadithMode = false;
    public boolean reciterMode = false;
    public int actionIcon;
    public ActionHandler actionHandler;
    /**
     * Highest row index already animated; starting at -1 lets row 0 animate on its first bind.
     */
    public int lastAnimatedPosition = -1;

    public ItemListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Terms are combined with AND: one missing term rejects the item. searchText is built on the
     * first non-empty query from the normalized title, a space and the raw id, then kept for later
     * calls.
     */
    public static boolean matchesQuery(DialogItem it, String[] queryTerms) {
        if (queryTerms.length == 0) {
            return true;
        }
        if (it.searchText.isEmpty()) {
            it.searchText = ArabicNormalizer.normalize(it.title) + " " + it.id;
        }
        for (String term : queryTerms) {
            if (!it.searchText.contains(term)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null query counts as empty. An empty normalized result returns an empty array, which
     * matches everything, instead of the one-element array that splitting an empty string would
     * give.
     */
    public static String[] splitQuery(String query) {
        String trimmed = query == null ? "" : query.trim();
        String normalized = ArabicNormalizer.normalize(trimmed);
        if (normalized.isEmpty()) {
            return new String[0];
        }
        // Splits on runs of whitespace, so "a  b" gives two terms, "a" and "b".
        return normalized.split("\\s+");
    }

    /**
     * Rebuilds filteredItems in allItems order from the current queryTerms, then notifies the list
     * so it re-reads count and rows.
     */
    public void applyFilter() {
        this.filteredItems.clear();
        for (DialogItem it : this.allItems) {
            if (matchesQuery(it, this.queryTerms)) {
                this.filteredItems.add(it);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public DialogItem getItem(int pos) {
        // Out-of-range positions give null instead of throwing.
        if (pos < 0 || pos >= this.filteredItems.size()) {
            return null;
        }
        return this.filteredItems.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The id is the row index in the filtered list, so an item's id changes whenever the
        // filter moves it.
        return (long) pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        int pad;
        View view;
        ItemViewHolder h;
        // A new row looks up its child views once and stores them as the tag; recycled rows read
        // them back from the tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.item_row, parent, false);
            h = new ItemViewHolder();
            h.numberView = view.findViewById(R.id.rowNum);
            h.titleView = view.findViewById(R.id.rowTitle);
            h.subView = view.findViewById(R.id.rowSub);
            h.cardView = view.findViewById(R.id.rowCard);
            h.iconView = view.findViewById(R.id.rowIcon);
            h.actionButton = view.findViewById(R.id.rowAction);
            view.setTag(h);
            ViewUtils.setupAccessibility(view);
        } else {
            h = (ItemViewHolder) convertView.getTag();
            view = convertView;
        }
        DialogItem item = this.filteredItems.get(pos);
        h.numberView.setText(item.id);
        h.numberView.setVisibility(item.id != null && !item.id.isEmpty() ? View.VISIBLE : View.GONE);
        h.titleView.setText(item.title);
        if (item.subtitle == null || item.subtitle.isEmpty()) {
            h.subView.setVisibility(View.GONE);
        } else {
            h.subView.setVisibility(View.VISIBLE);
            h.subView.setText(item.subtitle);
        }
        // Selection is decided by the item's own position, not by pos.
        boolean sel = item.position == this.selectedIndex;
        // reciterMode is tested first, so it wins when both mode flags are set.
        if (this.reciterMode) {
            h.cardView.setBackgroundResource(sel ? R.drawable.bg_qrow_sel : R.drawable.bg_qrow);
            h.titleView.setTextColor(sel ? SheetDialogs.colorBlue : SheetDialogs.colorText);
            h.subView.setTextColor(SheetDialogs.colorMuted);
            Bitmap art = null;
            // 12 dp in pixels, used only if the row falls back to an icon resource.
            pad = SheetDialogs.dpToPx(view.getContext(), 12.0f);
            if (item.reciterFile != null) {
                Context ctx = view.getContext();
                String file = item.reciterFile;
                int color = SheetDialogs.colorBlue;
                // The cache key covers the file, the border color and the selection state
                String key = file + '#' + color + (sel ? "#s" : "");
                // Selected and unselected art of one file are separate cache entries, differing by
                // the trailing "#s"; a hit skips decoding entirely.
                art = ReciterArtCache.cache.get(key);
                if (art == null) {
                    // A missing asset, a null decode or any exception leaves art null, and nothing
                    // is cached, so the next bind tries again.
                    try (InputStream is = ctx.getAssets().open("reciters/" + file)) {
                        Bitmap bmp = BitmapFactory.decodeStream(is);
                        if (bmp != null) {
                            int px = bmp.getWidth();
                            // Border width is 2.6% of the image width, times 1.7 when selected: a
                            // 200 px image gives 5.2 px, or 8.84 px selected. The path argument is
                            // then 3.1 px unselected.
                            float strokeW = (((float) px) * 0.026f) * (sel ? 1.7f : 1.0f);
                            Path borderPath = NumberBadge.createBorderPath((float) px, (strokeW / 2.0f) + 0.5f);
                            Bitmap result = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(result);
                            // The image is painted through a shader
                            // inside the path, then the border stroke is drawn over it.
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                            canvas.drawPath(borderPath, paint);
                            paint.setShader(null);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(strokeW);
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setColor(color);
                            canvas.drawPath(borderPath, paint);
                            if (sel) {
                                ReciterArtCache.drawBadge(canvas, px, color);
                            }
                            // The decoded source is freed once drawn; only the composed bitmap
                            // stays in the cache.
                            bmp.recycle();
                            ReciterArtCache.cache.put(key, result);
                            art = result;
                        }
                    } catch (Exception e) {
                        art = null;
                    }
                }
            }
            // Composed art hides the number and clears any tint, padding or background a recycled
            // icon view may carry.
            if (art != null) {
                h.numberView.setVisibility(View.GONE);
                h.iconView.clearColorFilter();
                h.iconView.setPadding(0, 0, 0, 0);
                h.iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                h.iconView.setImageBitmap(art);
                h.iconView.setBackground(null);
                h.iconView.setVisibility(View.VISIBLE);
            } else {
                // Without art, an icon resource is shown tinted on a badge; with neither, the
                // number text itself gets a NumberBadge background.
                if (item.iconRes != 0) {
                    h.numberView.setVisibility(View.GONE);
                    h.iconView.setPadding(pad, pad, pad, pad);
                    h.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    h.iconView.setImageResource(item.iconRes);
                    h.iconView.setColorFilter(sel ? SheetDialogs.colorNavy : SheetDialogs.colorBlue);
                    h.iconView.setBackgroundResource(sel ? R.drawable.bg_qnum_sel : R.drawable.bg_qnum);
                    h.iconView.setVisibility(View.VISIBLE);
                } else {
                    int py = SheetDialogs.dpToPx(view.getContext(), 4.0f);
                    Context ctx2 = view.getContext();
                    h.iconView.setVisibility(View.GONE);
                    h.numberView.setPadding(py, 0, py, 0);
                    NumberBadge numBackground;
                    if (sel) {
                        numBackground = new NumberBadge(true, 0, 0, SheetDialogs.colorBlue,
                                AdhanSettings.getColor(ctx2, R.color.quran_end));
                    } else {
                        numBackground = new NumberBadge(false,
                                AdhanSettings.getColor(ctx2, R.color.quran_container), SheetDialogs.colorBlue, 0, 0);
                    }
                    h.numberView.setBackground(numBackground);
                    h.numberView.setTextColor(sel ? SheetDialogs.colorNavy : SheetDialogs.colorBlue);
                }
            }
        } else if (this.hadithMode) {
            // Hadith rows tint the icon with hadith_on when selected and amber otherwise.
            h.cardView.setBackgroundResource(sel ? R.drawable.bg_hadith_row_sel : R.drawable.bg_hadith_row);
            h.numberView.setTextColor(SheetDialogs.colorAmber);
            h.titleView.setTextColor(sel ? SheetDialogs.colorAmber : SheetDialogs.colorCream);
            h.subView.setTextColor(SheetDialogs.colorBrown);
            if (item.iconRes != 0) {
                Context ctx3 = view.getContext();
                pad = SheetDialogs.dpToPx(ctx3, 12.0f);
                h.numberView.setVisibility(View.GONE);
                h.iconView.setPadding(pad, pad, pad, pad);
                h.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                h.iconView.setImageResource(item.iconRes);
                h.iconView.setColorFilter(sel ? AdhanSettings.getColor(ctx3, R.color.hadith_on) : SheetDialogs.colorAmber);
                h.iconView.setBackgroundResource(sel ? R.drawable.bg_hicon_sel : R.drawable.bg_hicon);
                h.iconView.setVisibility(View.VISIBLE);
            } else {
                h.iconView.setVisibility(View.GONE);
            }
        } else {
            // Default mode styles only the card, the number background and the title colour.
            h.cardView.setBackgroundResource(sel ? R.drawable.bg_row_sel : R.drawable.bg_row);
            h.numberView.setBackgroundResource(sel ? R.drawable.bg_num_sel : R.drawable.bg_num);
            h.titleView.setTextColor(sel ? SheetDialogs.colorAccent : SheetDialogs.colorText);
        }
        // The button shows only while actionHandler is set; its listener is given this adapter and
        // the row's item.
        if (this.actionHandler != null) {
            h.actionButton.setImageResource(this.actionIcon);
            h.actionButton.setColorFilter(SheetDialogs.colorMuted);
            h.actionButton.setVisibility(View.VISIBLE);
            h.actionButton.setOnClickListener(new TextActionClick(this, 2, item));
        } else {
            h.actionButton.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled row from acting on a previously bound item.
            h.actionButton.setOnClickListener((View.OnClickListener) null);
        }
        // A recycled row may still be mid-animation or faded, so its animation is cancelled and
        // its transform reset before deciding whether to animate again.
        view.animate().cancel();
        view.setAlpha(1.0f);
        view.setTranslationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        // Each of the first ten rows animates once, on its first bind, and scrolling back does not
        // replay it. Row 9 starts 360 ms late (9 × 40) and runs for 340 ms.
        if (pos > this.lastAnimatedPosition && pos < 10) {
            this.lastAnimatedPosition = pos;
            view.setAlpha(0.0f);
            view.setTranslationY((float) SheetDialogs.dpToPx(view.getContext(), 14.0f));
            view.animate().alpha(1.0f).translationY(0.0f).setStartDelay(pos * 40L).setDuration(340).setInterpolator(ViewUtils.ENTER_INTERPOLATOR).withEndAction(new AnimationEndRunnable(view, 6)).start();
        }
        return view;
    }
}
