/*
 * Runs the first-start onboarding when built with showOnboarding true: it marks onboarding as
 * pending on the activity, then shows step 0. When built with false, run does nothing.
 */
package unnamed;

import com.alrerex.app.MainActivity;

/** Runs once the splash has gone: starts onboarding on a first start. */
public final class StartupTask implements Runnable {
    public final MainActivity activity;
    public final boolean showOnboarding;

    public StartupTask(MainActivity activity, boolean showOnboarding) {
        this.activity = activity;
        this.showOnboarding = showOnboarding;
    }

    @Override
    public void run() {
        if (showOnboarding) {
            activity.onboardingPending = true;
            activity.onboardingStep(0);
        }
    }
}
