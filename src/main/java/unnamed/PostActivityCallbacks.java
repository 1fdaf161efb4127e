/*
 * Registered on each activity by ProcessLifecycleCallbacks before creation; reports post-resume
 * and post-start to the shared AppLifecycleOwner.
 */
package unnamed;

import android.app.Activity;

public class PostActivityCallbacks extends EmptyActivityCallbacks {

    final ProcessLifecycleCallbacks parent;

    public PostActivityCallbacks(ProcessLifecycleCallbacks processLifecycleCallbacks) {
        this.parent = processLifecycleCallbacks;
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        this.parent.owner.activityResumed();
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        AppLifecycleOwner appLifecycleOwner = this.parent.owner;
        int count = appLifecycleOwner.startedCount + 1;
        appLifecycleOwner.startedCount = count;
        // Only the first activity started after a stop was sent dispatches ON_START, and clearing
        // stopSent keeps starts and stops paired.
        if (count == 1 && appLifecycleOwner.stopSent) {
            appLifecycleOwner.registry.dispatch(LifecycleEvent.ON_START);
            appLifecycleOwner.stopSent = false;
        }
    }
}
