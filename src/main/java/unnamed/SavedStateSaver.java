/*
 * Saveable that builds a Bundle in one of three ways chosen by kind. Kind 0 calls persistState on
 * the activity and returns an empty bundle. Kind 1 waits out pending fragment work, marks the
 * lifecycle stopped and stores fragment state. Kind 2, made by the StateRegistry constructor,
 * saves the names held in a set of classes.
 */
package unnamed;

import android.os.Bundle;

import com.alrerex.app.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class SavedStateSaver implements Saveable {
    public final int kind;
    public final Object state;

    /**
     * Only kinds 0 and 1 suit this constructor; any other kind would cast the activity to
     * LinkedHashSet.
     */
    public SavedStateSaver(MainActivity mainActivity, int i) {
        this.kind = i;
        this.state = mainActivity;
    }

    @Override
    public final Bundle saveState() {
        int i = this.kind;
        Object obj = this.state;
        switch (i) {
            case 0:
                Bundle bundle = new Bundle();
                ((MainActivity) obj).persistState();
                return bundle;
            case 1:
                Bundle bundle2 = new Bundle();
                HostActivity hostActivity = (MainActivity) obj;
                ObjectHolder fragmentController = hostActivity.fragmentController;
                do {
                } while (HostActivity.hasPendingFragments(((FragmentHolder) fragmentController.value).fragmentManager));
                // ON_STOP is marked before saveAllState runs.
                hostActivity.lifecycleRegistry.markState(LifecycleEvent.ON_STOP);
                SavedFragmentsState savedState = ((FragmentHolder) fragmentController.value).fragmentManager.saveAllState();
                // The key is set only when there is saved state, so the bundle can be empty.
                if (savedState != null) {
                    bundle2.putParcelable("android:support:fragments", savedState);
                }
                return bundle2;
            default:
                Bundle bundle3 = new Bundle();
                // LinkedHashSet keeps insertion order, so the list holds class names in the order
                // they were added.
                bundle3.putStringArrayList("classes_to_restore", new ArrayList<>((LinkedHashSet) obj));
                return bundle3;
        }
    }

    public SavedStateSaver(StateRegistry stateRegistry) {
        this.kind = 2;
        this.state = new LinkedHashSet();
        // Registers itself under the restarter key with an empty set, which is filled elsewhere.
        stateRegistry.registerProvider("androidx.savedstate.Restarter", this);
    }
}
