/*
 * Binds a seek bar to a slider PreferenceItem. item.percent and the label follow every change,
 * sliderListener hears only user drags, and sliderCallback hears only the release.
 */
package unnamed;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A settings slider: the percent follows the thumb and goes to the item's listener; on release the
 * item's callback runs.
 */
public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final PreferenceItem item;
    public final TextView percentView;

    public SeekBarChangeListener(PreferenceItem item, TextView percentView) {
        this.item = item;
        this.percentView = percentView;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // percent is stored for programmatic changes too, so the item stays in step with the bar.
        item.percent = progress;
        percentView.setText(progress + "%");
        if (fromUser && item.sliderListener != null) {
            item.sliderListener.onValue(progress);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs once per drag, on release, not on each change.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if (item.sliderCallback != null) {
            item.sliderCallback.run();
        }
    }
}
