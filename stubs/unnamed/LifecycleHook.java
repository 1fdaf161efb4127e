package unnamed;

import android.app.Activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Stand-in for Play services' activity-scoped listeners: a tracked entry stops calling its listener
 * once the activity stops.
 */
public final class LifecycleHook {
    public final Activity activity;

    public LifecycleHook(Activity activity) {
        this.activity = activity;
    }

    public static LifecycleHook of(Activity activity) {
        return new LifecycleHook(activity);
    }

    /**
     * Throws for an activity that is not a LifecycleOwner, where Play services accepts any
     * Activity.
     */
    public void track(TaskListenerEntry entry) {
        ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                entry.listener = null;
            }
        });
    }
}
