/*
 * Builds the app's dialogs in code, without layout files: a searchable list dialog, a bottom
 * option sheet with one marked row, a plain sheet that reuses the option sheet, and a grouped
 * settings dialog with switches, sliders and chevron rows. The static palette and the dp and width
 * helpers size and color the views, so changing one of them changes every dialog built afterwards.
 * Each show method builds a vertical right-to-left root and wires listeners that report a chosen
 * index through an ItemClickListener or act on the Dialog. It then sets content, window animation,
 * background and size before calling show. Scrolling toward a selection always happens after show,
 * once the views exist in a shown window.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static, so the class is used through its name and never needs an instance.
 */
public abstract class SheetDialogs {

    /**
     * These palette fields are public and not final, so any code may reassign them; views built
     * after a change pick up the new value, while views already built keep the int they were
     * given.
     */
    public static int colorAccent = Color.rgb(0xD9, 0xB6, 0x5E);
    public static int colorText = Color.rgb(0xF4, 0xF0, 0xE6);
    public static int colorMuted = Color.rgb(0xB7, 0xBB, 0xAF);
    public static int colorDim = Color.rgb(0x7F, 0x8A, 0x83);
    /**
     * These nine colors are assigned in the static initializer below, which runs once when the
     * class is first used, before any method can read them.
     */
    public static int colorRed;
    public static int colorGreen;
    public static int colorGold;
    public static int colorBlue;
    public static int colorNavy;
    public static int colorLightBlue;
    public static int colorAmber;
    public static int colorBrown;
    public static int colorCream;

    static {
        // لون محسوب دون استخدام.
        Color.rgb(0x10, 0x15, 0x10);
        colorRed = Color.rgb(0xFF, 0x8F, 0x8F);
        colorGreen = Color.rgb(0x7F, 0xE0, 0xA0);
        colorGold = Color.rgb(0xF3, 0xD2, 0x7A);
        colorBlue = Color.rgb(0x4C, 0xC9, 0xF5);
        colorNavy = Color.rgb(0x00, 0x13, 0x1F);
        colorLightBlue = Color.rgb(0x7D, 0xA8, 0xFF);
        colorAmber = Color.rgb(0xE6, 0xBE, 0x74);
        colorBrown = Color.rgb(0xA6, 0x8A, 0x52);
        colorCream = Color.rgb(0xF7, 0xF0, 0xE1);
    }

    /**
     * Multiplies by the display density and rounds to the nearest pixel; for example 36 dp at
     * density 2.75 gives 99 px, and 14 dp at density 1.5 gives 21 px.
     */
    public static int dpToPx(Context c, float dp) {
        return Math.round(dp * c.getResources().getDisplayMetrics().density);
    }

    /**
     * Takes a fraction of the screen width, truncated to int, then caps it at 560 dp. Example: a
     * 1080 px screen at 0.92 gives 993 px, under the 1680 px cap at density 3; a 2560 px screen at
     * density 2 gives 2355, which is capped to 1120.
     */
    public static int dialogWidth(Context c, float fraction) {
        int w = (int) (c.getResources().getDisplayMetrics().widthPixels * fraction);
        return Math.min(w, dpToPx(c, 560));
    }

    // التسمية + القيمة في سطر واحد بلون مميز.
    public static void setLabeledText(TextView tv, String label, String value) {
        // A null or empty value shows as a dash, so the row always has something after the label.
        String v = (value == null || value.isEmpty()) ? "—" : value;
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder();
        sb.append(label);
        // Spans cover index ranges of the builder as it grows; the label covers 0 to its length,
        // and the label must not be null because its length is read here.
        sb.setSpan(new android.text.style.ForegroundColorSpan(colorMuted), 0, label.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The true flag makes 12 a dip size, so the label scales with screen density like the rest
        // of the layout.
        sb.setSpan(new android.text.style.AbsoluteSizeSpan(12, true), 0, label.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("  ");
        // s marks where the value starts, after the two separating spaces; every value span runs
        // from s to the builder's current end.
        int s = sb.length();
        sb.append(v);
        sb.setSpan(new android.text.style.ForegroundColorSpan(colorText), s, sb.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new android.text.style.AbsoluteSizeSpan(14, true), s, sb.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the value is bolded; the label keeps its regular weight.
        sb.setSpan(new android.text.style.StyleSpan(android.graphics.Typeface.BOLD), s, sb.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sb);
        // One line with an end ellipsis, so a long value is cut off instead of wrapping the row.
        tv.setMaxLines(1);
        tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    /**
     * Same construction as setLabeledText, but the value goes on its own line below a smaller 11
     * dip label and is not bolded; two lines are allowed, one for the label and one for the value
     * before it is ellipsized.
     */
    public static void setLabeledMultilineText(TextView tv, String label, String value) {
        String v = (value == null || value.isEmpty()) ? "—" : value;
        android.text.SpannableStringBuilder sb = new android.text.SpannableStringBuilder();
        sb.append(label);
        sb.setSpan(new android.text.style.ForegroundColorSpan(colorMuted), 0, label.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new android.text.style.AbsoluteSizeSpan(11, true), 0, label.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append("\n");
        int s = sb.length();
        sb.append(v);
        sb.setSpan(new android.text.style.ForegroundColorSpan(colorText), s, sb.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new android.text.style.AbsoluteSizeSpan(14, true), s, sb.length(),
                android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(sb);
        tv.setMaxLines(2);
        tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
    }

    public static void setIconDrawable(TextView tv, int drawableRes, int fg, int sizeDp, boolean after) {
        Drawable d = DrawableUtils.getDrawable(tv.getContext(), drawableRes);
        // When the drawable cannot be loaded the method returns early, leaving the view's current
        // compound drawables untouched.
        if (d == null) {
            return;
        }
        // mutate comes before tinting so the tint applies to this drawable's own state rather than
        // to state shared with other uses of the same resource.
        d = DrawableTintUtils.wrap(d.mutate());
        TintHelper.setTint(d, fg);
        int s = dpToPx(tv.getContext(), sizeDp);
        // Bounds must be set by hand because setCompoundDrawablesRelative uses the drawable's
        // existing bounds; the icon becomes a square of sizeDp, e.g. 20 dp at density 3 gives 60
        // by 60 px.
        d.setBounds(0, 0, s, s);
        tv.setCompoundDrawablePadding(dpToPx(tv.getContext(), 6));
        // Positions are relative to layout direction: after puts the icon at the end edge, which
        // is the left side in right-to-left text.
        if (after) {
            tv.setCompoundDrawablesRelative(null, null, d, null);
        } else {
            tv.setCompoundDrawablesRelative(d, null, null, null);
        }
    }

    public static void addIconChip(Context c, LinearLayout row, PreferenceItem it, int fg) {
        // An iconRes of zero means no icon: the row gets no chip and no reserved space, so its
        // text starts at the row's start edge.
        if (it.iconRes == 0) {
            return;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(c, 36), dpToPx(c, 36));
        lp.setMarginEnd(dpToPx(c, 12));
        ImageView chip = new ImageView(c);
        chip.setImageResource(it.iconRes);
        chip.setColorFilter(fg);
        chip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 9 dp padding on each side of the 36 dp box leaves an 18 dp area for the glyph.
        int p = dpToPx(c, 9);
        chip.setPadding(p, p, p, p);
        chip.setBackgroundResource(R.drawable.bg_set_chip);
        // The chip is hidden from accessibility services, so they read only the row's text.
        chip.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        row.addView(chip, lp);
    }

    /**
     * Builds a searchable list dialog in code. items must hold Strings; subtitles and icons
     * may be null or shorter than items, and entries past their end (or null icon entries) leave
     * the item's defaults. selected below zero marks no row and skips the initial scroll.
     */
    public static void showSearchDialog(
        Context c, String title, List items,
        ArrayList subtitles, ArrayList icons, int selected,
        boolean enableSearch, boolean showIndex, int variant, final ItemClickListener listener
    ) {
        // variant: 1 = مظهر الحديث، 2 = مظهر القرآن.
        final boolean hTheme = (variant == 1);
        // Any variant other than 1 or 2 leaves both flags false and falls back to the default
        // accent, field and dialog backgrounds.
        final boolean rTheme = (variant == 2);
        final Dialog d = new Dialog(c);
        // FEATURE_NO_TITLE must be requested before setContentView or the platform throws; the
        // title is drawn as a TextView inside the root instead.
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        // Right-to-left is forced on the root whatever the device locale, so children line up from
        // the right.
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int gap = dpToPx(c, 14);
        root.setPadding(gap, gap, gap, dpToPx(c, 10));

        TextView tvTitle = new TextView(c);
        tvTitle.setText(title);
        // Title color follows the variant: 1 gives amber, 2 gives blue, anything else the accent.
        tvTitle.setTextColor(hTheme ? colorAmber : (rTheme ? colorBlue : colorAccent));
        tvTitle.setTextSize(17);
        tvTitle.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        tvTitle.setPadding(dpToPx(c, 4), 0, dpToPx(c, 4), dpToPx(c, 10));
        root.addView(tvTitle);

        final ItemListAdapter adapter = new ItemListAdapter(c);
        adapter.hadithMode = hTheme;
        adapter.notifyDataSetChanged();
        adapter.reciterMode = rTheme;
        adapter.notifyDataSetChanged();
        // Each item becomes a DialogItem. With showIndex its id is the one-based position, so the
        // first of three items gets "1"; without it the id is empty.
        ArrayList<DialogItem> dialogItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            DialogItem di = new DialogItem();
            di.id = showIndex ? String.valueOf(i + 1) : "";
            // The cast means every entry in items must be a String; any other type throws
            // ClassCastException while the dialog is still being built.
            di.title = (String) items.get(i);
            if (subtitles != null && i < subtitles.size()) {
                di.subtitle = (String) subtitles.get(i);
            }
            // An icon entry is cast to Integer only after the null check, so a null entry keeps
            // the default icon while a non-Integer entry throws.
            if (icons != null && i < icons.size() && icons.get(i) != null) {
                di.iconRes = ((Integer) icons.get(i)).intValue();
            }
            // position records the index in items before any filtering, and that index is what
            // identifies the item later.
            di.position = i;
            dialogItems.add(di);
        }
        // The adapter's full list is replaced, not appended to, and the animation marker is reset
        // before applyFilter runs on the new items.
        adapter.allItems.clear();
        adapter.allItems.addAll(dialogItems);
        adapter.lastAnimatedPosition = -1;
        adapter.applyFilter();
        // The list is refreshed only when the stored selection differs from the requested one.
        if (adapter.selectedIndex != selected) {
            adapter.selectedIndex = selected;
            adapter.notifyDataSetChanged();
        }

        if (enableSearch) {
            // حقل البحث لفلترة العناصر.
            EditText et = new EditText(c);
            et.setHint("بحث…");
            et.setHintTextColor(hTheme ? colorBrown : colorDim);
            et.setTextColor(hTheme ? colorCream : colorText);
            et.setTextSize(14);
            et.setSingleLine(true);
            et.setBackgroundResource(hTheme ? R.drawable.bg_hadith_field : (rTheme ? R.drawable.bg_qfield : R.drawable.bg_field));
            int fp = dpToPx(c, 14);
            et.setPadding(fp, 0, fp, 0);
            // -1 is MATCH_PARENT: the field spans the dialog width at a fixed 44 dp height.
            LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(-1, dpToPx(c, 44));
            flp.bottomMargin = dpToPx(c, 8);
            root.addView(et, flp);

            // Text edits are handed to the same adapter instance that the ListView uses.
            et.addTextChangedListener(new TextWatcherAdapter(2, adapter));
        }

        final DisplayMetrics m = c.getResources().getDisplayMetrics();
        final ListView lv = new ListView(c);
        lv.setDivider(null);
        lv.setDividerHeight(0);
        // A transparent cache color hint lets the dialog background show through while the list
        // scrolls.
        lv.setCacheColorHint(Color.TRANSPARENT);
        lv.setAdapter(adapter);
        // ارتفاع تلقائي للقوائم البسيطة، وإلا نصف ارتفاع الشاشة.
        boolean compact = !showIndex && !enableSearch && subtitles == null && icons == null;
        // -2 is WRAP_CONTENT. A compact list wraps its rows; otherwise the list is fixed at half
        // the screen height, e.g. 1200 px on a 2400 px tall screen, even when there are only a few
        // rows.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(-1,
            compact ? -2 : (int) (m.heightPixels * 0.50f));
        root.addView(lv, llp);

        // Row taps go through DialogItemClickListener, which receives the adapter, the dialog and
        // the caller's listener.
        lv.setOnItemClickListener(new DialogItemClickListener(adapter, d, listener));

        TextView cancel = new TextView(c);
        cancel.setText("إغلاق");
        cancel.setGravity(Gravity.CENTER);
        cancel.setTextColor(hTheme ? colorBrown : colorMuted);
        cancel.setTextSize(14);
        cancel.setPadding(0, dpToPx(c, 12), 0, dpToPx(c, 4));
        cancel.setOnClickListener(new DismissClickListener(d, 1));
        root.addView(cancel);

        d.setContentView(root);
        // getWindow can return null, so every window setting is guarded; without a window the
        // dialog keeps the platform defaults.
        Window w = d.getWindow();
        if (w != null) {
            w.setWindowAnimations(R.style.AlrerexDialogAnim);
            w.setBackgroundDrawableResource(hTheme ? R.drawable.bg_hadith_dialog : (rTheme ? R.drawable.bg_qdialog : R.drawable.bg_dialog));
            // Width is 92% of the screen capped at 560 dp, and height wraps the content, which is
            // bounded by the list height chosen above.
            w.setLayout(dialogWidth(c, 0.92f), ViewGroup.LayoutParams.WRAP_CONTENT);
            // ADJUST_RESIZE makes the window shrink when the keyboard opens for the search field
            // instead of being covered by it.
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        d.show();

        // إظهار العنصر المحدد قرب أعلى القائمة.
        if (selected >= 0) {
            // Scrolls so the selected row sits two rows below the top, clamped at zero: selecting
            // 7 puts row 5 at the top, and selecting 1 puts row 0 there.
            lv.setSelection(Math.max(0, selected - 2));
        }
    }

    /**
     * A bottom sheet of radio rows; the row whose index equals selected is drawn as on, and each
     * row reports its own index through OptionClickListener. A selected outside 0 to size minus 1
     * marks nothing, and selView then stays null.
     */
    public static void showOptionSheet(Context c, String title, List items, int selected, final ItemClickListener listener) {
        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Accent, check-mark and divider colors come from color resources rather than the static
        // palette.
        int accent = ResourceUtils.getColor(c, R.color.prayer);
        int btnFg = ResourceUtils.getColor(c, R.color.prayer_card);
        int divider = ResourceUtils.getColor(c, R.color.set_divider);

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int pad = dpToPx(c, 16);
        root.setPadding(pad, dpToPx(c, 10), pad, dpToPx(c, 22));

        View grip = new View(c);
        grip.setBackgroundResource(R.drawable.bg_set_close);
        // A 40 by 4 dp bar, centered at the top of the sheet, drawn with the close button's
        // background.
        LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(dpToPx(c, 40), dpToPx(c, 4));
        gp.gravity = Gravity.CENTER_HORIZONTAL;
        gp.bottomMargin = dpToPx(c, 12);
        root.addView(grip, gp);

        TextView tvTitle = new TextView(c);
        LinearLayout head = new LinearLayout(c);
        head.setOrientation(LinearLayout.HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        int hp = dpToPx(c, 4);
        head.setPadding(hp, 0, 0, dpToPx(c, 12));
        tvTitle.setText(title);
        tvTitle.setTextColor(colorText);
        tvTitle.setTextSize(18);
        tvTitle.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        // Zero width with weight 1 lets the title take all the space left over, which pushes the
        // close button to the end edge.
        head.addView(tvTitle, new LinearLayout.LayoutParams(0, -2, 1));

        ImageView close = new ImageView(c);
        close.setImageResource(R.drawable.ic_close);
        close.setColorFilter(accent);
        int ip = dpToPx(c, 9);
        close.setPadding(ip, ip, ip, ip);
        close.setBackgroundResource(R.drawable.bg_set_close);
        close.setContentDescription("إغلاق");
        close.setOnClickListener(new DismissClickListener(d, 3));
        head.addView(close, new LinearLayout.LayoutParams(dpToPx(c, 36), dpToPx(c, 36)));
        root.addView(head);

        LinearLayout list = new LinearLayout(c);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.drawable.bg_set_card);
        list.setClipToOutline(true);
        ArrayList<View> selViews = new ArrayList<>();
        LinearLayout selView = null;
        for (int i = 0; i < items.size(); i++) {
            boolean on = (i == selected);
            // Dividers go between rows only, never above the first, and each is inset 54 dp from
            // the start edge.
            if (i > 0) {
                View div = new View(c);
                div.setBackgroundColor(divider);
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(-1, 1);
                dp.setMarginStart(dpToPx(c, 54));
                list.addView(div, dp);
            }
            LinearLayout row = new LinearLayout(c);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dpToPx(c, 58));
            int rp = dpToPx(c, 16);
            row.setPadding(rp, dpToPx(c, 10), rp, dpToPx(c, 10));
            // The selected row gets its own background instead of the ripple, along with the
            // filled radio, the check icon, and bold text in the full text color.
            row.setBackgroundResource(on ? R.drawable.bg_set_opt_on : R.drawable.bg_set_ripple);
            row.setClickable(true);
            row.setFocusable(true);

            ImageView radio = new ImageView(c);
            radio.setBackgroundResource(on ? R.drawable.bg_set_radio_on : R.drawable.bg_set_radio);
            if (on) {
                radio.setImageResource(R.drawable.ic_pl_check);
                radio.setColorFilter(btnFg);
                int rcp = dpToPx(c, 3);
                radio.setPadding(rcp, rcp, rcp, rcp);
            }
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(dpToPx(c, 22), dpToPx(c, 22));
            rlp.setMarginEnd(dpToPx(c, 14));
            row.addView(radio, rlp);

            TextView tv = new TextView(c);
            // The cast to CharSequence means items may hold any text type, but other types throw
            // here.
            tv.setText((CharSequence) items.get(i));
            tv.setTextColor(on ? colorText : colorMuted);
            tv.setTextSize(15);
            tv.setTypeface(on ? android.graphics.Typeface.DEFAULT_BOLD : android.graphics.Typeface.DEFAULT);
            row.addView(tv, new LinearLayout.LayoutParams(0, -2, 1));
            row.setOnClickListener(new OptionClickListener(d, listener, i));
            list.addView(row);
            // selViews keeps every row in display order for the scroll action posted after show.
            selViews.add(row);
            ViewUtils.applyTouchFeedback(row);
            if (on) {
                selView = row;
            }
        }

        // سقف الارتفاع: 60% من الشاشة ثم تمرير.
        int maxOptH = (int) (c.getResources().getDisplayMetrics().heightPixels * 0.60f);
        // The scroll view receives a maximum height of 60% of the screen, e.g. 1440 px on a 2400
        // px tall screen.
        BoundedScrollView optScroll = new BoundedScrollView(c, maxOptH, 0);
        optScroll.setVerticalScrollBarEnabled(false);
        optScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        optScroll.addView(list);
        root.addView(optScroll, new LinearLayout.LayoutParams(-1, -2));

        d.setContentView(root);
        Window w = d.getWindow();
        if (w != null) {
            w.setWindowAnimations(R.style.AlrerexSheetAnim);
            w.setBackgroundDrawableResource(R.drawable.bg_set_sheet);
            int sw = c.getResources().getDisplayMetrics().widthPixels;
            // The sheet uses the full screen width capped at 560 dp, rather than a fraction of the
            // width as the other dialogs do.
            w.setLayout(Math.min(sw, dpToPx(c, 560)), ViewGroup.LayoutParams.WRAP_CONTENT);
            w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        d.show();

        // Posted rather than run directly, so it runs after show has queued layout of the rows;
        // selView may be null when nothing is selected.
        optScroll.post(new ScrollToSelectionAction(selView, optScroll, c, selViews));
    }

    /**
     * An option sheet of the rows' titles with nothing marked; the choice comes back as the row's
     * position.
     */
    public static void showPlainSheet(Context c, String title, final ArrayList<DialogItem> rows, final ItemClickListener listener) {
        // titles follows the order of rows, so a sheet index is also an index into rows.
        ArrayList<String> titles = new ArrayList<>();
        for (DialogItem row : rows) {
            titles.add(row.title);
        }
        // The sheet reports the index in rows, which is mapped to that row's position field; with
        // rows whose positions are 4 and 9, tapping the second reports 9.
        showOptionSheet(c, title, titles, -1, i -> listener.onItemSelected(rows.get(i).position));
    }

    /**
     * Lays out the rows in order: a header starts a new titled card, other rows go into the
     * current card, and rows before any header share one untitled card. Each non-header row
     * becomes a slider, a switch row or a chevron row, and action is wired to run when the dialog
     * is dismissed.
     */
    public static void showSettingsDialog(Context c, String title, ArrayList<PreferenceItem> rows, final Action action) {
        final Dialog d = new Dialog(c);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int accent = ResourceUtils.getColor(c, R.color.prayer);
        int fg = colorText;

        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        int pad = dpToPx(c, 16);
        root.setPadding(pad, dpToPx(c, 18), pad, dpToPx(c, 14));

        LinearLayout hrow = new LinearLayout(c);
        hrow.setOrientation(LinearLayout.HORIZONTAL);
        hrow.setGravity(Gravity.CENTER_VERTICAL);
        int hp = dpToPx(c, 4);
        hrow.setPadding(hp, 0, 0, dpToPx(c, 12));
        TextView tvTitle = new TextView(c);
        tvTitle.setText(title);
        tvTitle.setTextColor(fg);
        tvTitle.setTextSize(20);
        tvTitle.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
        hrow.addView(tvTitle, new LinearLayout.LayoutParams(0, -2, 1));
        ImageView close = new ImageView(c);
        close.setImageResource(R.drawable.ic_close);
        close.setColorFilter(accent);
        int cp = dpToPx(c, 9);
        close.setPadding(cp, cp, cp, cp);
        close.setBackgroundResource(R.drawable.bg_set_close);
        close.setContentDescription("إغلاق");
        close.setOnClickListener(new DismissClickListener(d, 2));
        hrow.addView(close, new LinearLayout.LayoutParams(dpToPx(c, 36), dpToPx(c, 36)));
        root.addView(hrow);

        LinearLayout container = new LinearLayout(c);
        container.setOrientation(LinearLayout.VERTICAL);
        LinearLayout card = null;
        for (PreferenceItem it : rows) {
            if (it.isHeader) {
                TextView hdr = new TextView(c);
                hdr.setText(it.title);
                hdr.setTextColor(accent);
                hdr.setTextSize(12.5f);
                hdr.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                hdr.setLetterSpacing(0.04f);
                int hpad = dpToPx(c, 6);
                // The first child of container gets 2 dp top padding and later headers get 16 dp,
                // which separates each group from the card above it.
                hdr.setPadding(hpad, container.getChildCount() == 0 ? dpToPx(c, 2) : dpToPx(c, 16), hpad, dpToPx(c, 8));
                container.addView(hdr);
                card = new LinearLayout(c);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setBackgroundResource(R.drawable.bg_set_card);
                card.setClipToOutline(true);
                container.addView(card, new LinearLayout.LayoutParams(-1, -2));
                continue;
            }
            // Rows that come before any header get an untitled card, created only when the first
            // such row appears.
            if (card == null) {
                card = new LinearLayout(c);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setBackgroundResource(R.drawable.bg_set_card);
                card.setClipToOutline(true);
                container.addView(card, new LinearLayout.LayoutParams(-1, -2));
            }
            // Each new card starts empty, so its first row gets no divider; later rows get a 1 px
            // divider inset 62 dp from the start.
            if (card.getChildCount() > 0) {
                View div = new View(c);
                div.setBackgroundColor(ResourceUtils.getColor(c, R.color.set_divider));
                LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(-1, 1);
                dp.setMarginStart(dpToPx(c, 62));
                card.addView(div, dp);
            }
            if (it.isSlider) {
                LinearLayout col = new LinearLayout(c);
                col.setOrientation(LinearLayout.VERTICAL);
                int cpad = dpToPx(c, 14);
                col.setPadding(cpad, dpToPx(c, 12), cpad, dpToPx(c, 8));
                LinearLayout top = new LinearLayout(c);
                top.setOrientation(LinearLayout.HORIZONTAL);
                top.setGravity(Gravity.CENTER_VERTICAL);
                addIconChip(c, top, it, accent);
                TextView tv = new TextView(c);
                tv.setText(it.title);
                tv.setTextColor(fg);
                tv.setTextSize(15);
                top.addView(tv, new LinearLayout.LayoutParams(0, -2, 1));
                final TextView pct = new TextView(c);
                pct.setText(it.percent + "%");
                pct.setTextColor(accent);
                pct.setTextSize(13);
                pct.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                pct.setMinWidth(dpToPx(c, 48));
                pct.setGravity(Gravity.CENTER);
                int ppad = dpToPx(c, 10);
                pct.setPadding(ppad, dpToPx(c, 5), ppad, dpToPx(c, 5));
                pct.setBackgroundResource(R.drawable.bg_set_pill);
                top.addView(pct);
                col.addView(top);
                SeekBar sb = new SeekBar(c);
                // A range of 0 to 100 makes the bar's progress match the percent shown in the
                // pill.
                sb.setMax(100);
                sb.setProgress(it.percent);
                sb.setProgressTintList(ColorStateList.valueOf(accent));
                sb.setThumbTintList(ColorStateList.valueOf(accent));
                sb.setProgressBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(c, R.color.set_off)));
                // Left-to-right is forced on the bar, so it fills from the left even inside the
                // right-to-left root.
                sb.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                // The listener receives both the item and the pill view, the two things a drag can
                // change.
                sb.setOnSeekBarChangeListener(new SeekBarChangeListener(it, pct));
                LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(-1, -2);
                sp.topMargin = dpToPx(c, 4);
                col.addView(sb, sp);
                card.addView(col);
                continue;
            }
            LinearLayout rowv = new LinearLayout(c);
            rowv.setOrientation(LinearLayout.HORIZONTAL);
            rowv.setGravity(Gravity.CENTER_VERTICAL);
            rowv.setBackgroundResource(R.drawable.bg_set_ripple);
            ViewUtils.applyTouchFeedback(rowv);
            rowv.setMinimumHeight(dpToPx(c, 62));
            int rpad = dpToPx(c, 14);
            rowv.setPadding(rpad, dpToPx(c, 10), rpad, dpToPx(c, 10));
            addIconChip(c, rowv, it, accent);
            LinearLayout textCol = new LinearLayout(c);
            textCol.setOrientation(LinearLayout.VERTICAL);
            TextView tv = new TextView(c);
            tv.setText(it.title);
            tv.setTextColor(fg);
            tv.setTextSize(15);
            textCol.addView(tv);
            // A detail line is always added for non-switch rows, even with an empty summary, but
            // for switch rows only when a summary exists; summaryView is assigned only when the
            // line is created.
            if (!it.hasSwitch || it.summary != null) {
                TextView detail = new TextView(c);
                detail.setText(it.summary != null ? it.summary : "");
                detail.setTextColor(colorMuted);
                detail.setTextSize(12);
                detail.setPadding(0, dpToPx(c, 2), 0, 0);
                textCol.addView(detail);
                it.summaryView = detail;
            }
            rowv.addView(textCol, new LinearLayout.LayoutParams(0, -2, 1));
            if (it.hasSwitch) {
                ToggleSwitch sw = new ToggleSwitch(c);
                sw.setTrackDrawable(DrawableUtils.getDrawable(c, R.drawable.sw_track));
                sw.setThumbDrawable(DrawableUtils.getDrawable(c, R.drawable.sw_thumb));
                sw.setChecked(it.checked);
                // Checked changes go to SwitchCheckedListener, which is bound to the row's item.
                sw.setOnCheckedChangeListener(new SwitchCheckedListener(it));
                rowv.addView(sw);
                // The whole row and the switch itself each get a SwitchClickListener bound to the
                // same switch, created with different second arguments.
                rowv.setOnClickListener(new SwitchClickListener(sw, 1));
                sw.setOnClickListener(new SwitchClickListener(sw, 0));
            } else {
                ImageView chev = new ImageView(c);
                // في تخطيط RTL يشير السهم الأيسر إلى نهاية الصف.
                chev.setImageResource(R.drawable.ic_chevron_left);
                chev.setColorFilter(colorDim);
                rowv.addView(chev, new LinearLayout.LayoutParams(dpToPx(c, 22), dpToPx(c, 22)));
                // Rows without a switch show a chevron, and tapping anywhere on the row goes to
                // ChevronClickListener bound to the item.
                rowv.setOnClickListener(new ChevronClickListener(1, it));
            }
            card.addView(rowv);
        }

        // سقف الارتفاع: ~72% من الشاشة ثم تمرير (لا تمتدّ أكثر من الحاجة).
        int maxH = (int) (c.getResources().getDisplayMetrics().heightPixels * 0.72f);
        // The scroll view receives a maximum height of 72% of the screen, e.g. 1728 px on a 2400
        // px tall screen.
        BoundedScrollView scroll = new BoundedScrollView(c, maxH, 1);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.addView(container);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, -2));

        d.setContentView(root);
        // A dismiss listener is set only for a non-null action and then runs on any dismissal of
        // the dialog, however it is closed.
        if (action != null) {
            d.setOnDismissListener(new DismissListener(action));
        }
        Window w = d.getWindow();
        if (w != null) {
            w.setWindowAnimations(R.style.AlrerexDialogAnim);
            w.setBackgroundDrawableResource(R.drawable.bg_settings_dialog);
            w.setLayout(dialogWidth(c, 0.93f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        d.show();

        // Posted so it runs after show, with the container that holds every card.
        scroll.post(new AnimationEndRunnable(container, 1));
    }

    /**
     * Delegates directly to showSettingsDialog with the same arguments.
     */
    public static void show(Context c, String title, ArrayList<PreferenceItem> rows, Action action) {
        showSettingsDialog(c, title, rows, action);
    }

    /**
     * Uses the short toast duration; the message is shown over whatever is on screen.
     */
    public static void showToast(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
    }
}
