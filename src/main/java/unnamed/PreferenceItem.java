/*
 * A mutable settings row. header and toggle build the two fixed kinds; slider and choice rows are
 * set up by filling the fields after the constructor.
 */
package unnamed;

import android.widget.TextView;

/**
 * One row of a settings dialog: a group header, a switch, a slider in percent, or a row that opens
 * a choice (clickListener) and shows the current value as its summary.
 */
public final class PreferenceItem {
    public final String title;
    /**
     * Not final, so the value shown can change after a choice.
     */
    public String summary;
    public final boolean hasSwitch;
    public boolean isHeader;
    public boolean isSlider;
    public boolean checked;
    public int percent;
    public int iconRes;
    public TextView summaryView;
    public PagerHost toggleListener;
    public PagerHost sliderListener;
    public Runnable sliderCallback;
    public Runnable clickListener;

    public PreferenceItem(String title, String summary, boolean hasSwitch) {
        this.title = title;
        this.summary = summary;
        this.hasSwitch = hasSwitch;
    }

    /**
     * Headers carry no summary and no switch.
     */
    public static PreferenceItem header(String title) {
        PreferenceItem item = new PreferenceItem(title, null, false);
        item.isHeader = true;
        return item;
    }

    /**
     * The listener is stored as toggleListener; sliders use sliderListener instead, which
     * SeekBarChangeListener calls.
     */
    public static PreferenceItem toggle(String title, boolean checked, PagerHost listener) {
        PreferenceItem item = new PreferenceItem(title, null, true);
        item.checked = checked;
        item.toggleListener = listener;
        return item;
    }
}
