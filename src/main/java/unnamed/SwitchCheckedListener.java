/*
 * Keeps a PreferenceItem in step with its switch. The new state is stored in item.checked first,
 * so item.toggleListener, when one is set, is called with an item that already holds the new
 * state.
 */
package unnamed;

import android.widget.CompoundButton;

/**
 * A settings switch changed: the item keeps the state and its listener applies it.
 */
public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PreferenceItem item;

    public SwitchCheckedListener(PreferenceItem item) {
        this.item = item;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        item.checked = checked;
        if (item.toggleListener != null) {
            item.toggleListener.onToggle(checked);
        }
    }
}
