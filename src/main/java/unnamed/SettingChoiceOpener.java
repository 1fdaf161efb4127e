/*
 * Builds the label list and the current index for one setting, then shows an option sheet. Its
 * OptionSelector gets a different kind number than this opener.
 */
package unnamed;

import com.alrerex.app.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A settings row that opens its choices: 0 the calculation method, 1 the Asr school, 2 the Hijri
 * offset, 3 the Kahf reminder time. OptionSelector saves the one picked.
 */
public final class SettingChoiceOpener implements Runnable {
    public final MainActivity activity;
    public final PreferenceItem item;
    public final int kind;

    public SettingChoiceOpener(MainActivity activity, PreferenceItem item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        ArrayList<String> labels = new ArrayList<>();
        int selected;
        int selectorKind;
        if (kind == 0) {
            labels.addAll(Arrays.asList(AdhanSettings.methodNames));
            selected = 0;
            // The stored method id (default 19) is looked up in methodIds and its index becomes
            // the selected row; an unknown id leaves row 0.
            int id = AdhanSettings.prefs(activity).getInt("calc_method", 19);
            for (int i = 0; i < AdhanSettings.methodIds.length; i++) {
                if (AdhanSettings.methodIds[i] == id) {
                    selected = i;
                }
            }
            selectorKind = 2;
        } else if (kind == 1) {
            labels.addAll(Arrays.asList("الجمهور (المالكي/الشافعي/الحنبلي)", "المذهب الحنفي"));
            // Only a stored school of 1 selects the second row; any other value shows the first.
            selected = AdhanSettings.prefs(activity).getInt("calc_school", 0) == 1 ? 1 : 0;
            selectorKind = 1;
        } else if (kind == 2) {
            labels.addAll(Arrays.asList("يوم أقل (\u22121)", "بدون تعديل (أم القرى)", "يوم أكثر (+1)"));
            // An offset of -1, 0 or 1 maps to rows 0, 1 and 2.
            selected = HijriCalendar.offset + 1;
            selectorKind = 3;
        } else {
            labels.addAll(Arrays.asList(MainActivity.fridayLabels));
            selected = AdhanSettings.getKahfWhen(activity);
            selectorKind = 0;
        }
        // The two sets of kinds differ: opener 0 passes selector kind 2, 1 passes 1, 2 passes 3,
        // and 3 passes 0.
        SheetDialogs.showOptionSheet(activity, item.title, labels, selected, new OptionSelector(activity, selectorKind, item));
    }
}
