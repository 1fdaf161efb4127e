/*
 * Counts started and resumed activities on the shared AppLifecycleOwner to derive app-wide
 * lifecycle events, with PostActivityCallbacks handling the start and resume side. The resumed
 * count reaching zero schedules a delayed pause, and the started count reaching zero after that
 * pause dispatches ON_STOP.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

public class ProcessLifecycleCallbacks extends EmptyActivityCallbacks {

    final AppLifecycleOwner owner;

    public ProcessLifecycleCallbacks(AppLifecycleOwner appLifecycleOwner) {
        this.owner = appLifecycleOwner;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // Below API 29 the report fragment under this tag must already be attached; its listener
        // becomes the owner's init listener.
        if (Build.VERSION.SDK_INT < 29) {
            int marker = DispatchFragment.marker;
            ((DispatchFragment) activity.getFragmentManager()
                    .findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")).listener = this.owner.initListener;
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        AppLifecycleOwner appLifecycleOwner = this.owner;
        int count = appLifecycleOwner.resumedCount - 1;
        appLifecycleOwner.resumedCount = count;
        if (count == 0) {
            // The pause runs from the owner's handler 700ms after the last activity pauses, not at
            // once.
            appLifecycleOwner.handler.postDelayed(appLifecycleOwner.delayedPauseRunnable, 700);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, Bundle bundle) {
        // This callback only fires on API 29 and up.
        activity.registerActivityLifecycleCallbacks(new PostActivityCallbacks(this));
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        AppLifecycleOwner appLifecycleOwner = this.owner;
        int count = appLifecycleOwner.startedCount - 1;
        appLifecycleOwner.startedCount = count;
        // The stopSent flag set here is what PostActivityCallbacks checks before dispatching
        // ON_START again.
        if (count == 0 && appLifecycleOwner.pauseSent) {
            appLifecycleOwner.registry.dispatch(LifecycleEvent.ON_STOP);
            appLifecycleOwner.stopSent = true;
        }
    }
}
