/*
 * Singleton that counts resumed activities and reports lifecycle events through the registry
 * returned by h(); activityResumed acts only when the count first reaches 1.
 */
package unnamed;

import android.os.Handler;

public final class AppLifecycleOwner implements th {

	public static final AppLifecycleOwner INSTANCE = new AppLifecycleOwner();

	public int activityCount = 0;
	public int resumedCount = 0;
	public boolean pendingResume = true;
	public boolean pendingStop = true;
	public Handler handler;
	public final androidx.lifecycle.b registry = new androidx.lifecycle.b(this);
	public final RefreshTask resumeRunnable = new RefreshTask(13, this);
	public final Config stopRunnable = new Config(22, this);

	public final void activityResumed() {
		int c = ++this.resumedCount;
		if (c == 1) {
			if (this.pendingResume) {
				registry.d(lh.ON_RESUME);
				this.pendingResume = false;
			}
			else {
				// pendingResume is false once ON_RESUME has been dispatched, so this path only
				// removes any queued resumeRunnable from the handler.
				handler.removeCallbacks(resumeRunnable);
			}
		}
	}
	
	@Override
	public final androidx.lifecycle.b h() {
		return registry;
	}
}
