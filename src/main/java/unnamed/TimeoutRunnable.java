/*
 * Runnable whose run stops the adhan on the AdhanService it was built with. It does nothing until
 * something posts or schedules it.
 */
package unnamed;

import com.alrerex.app.AdhanService;

/** The six-minute limit of the adhan. */
public class TimeoutRunnable implements Runnable {
    public final AdhanService service;
    public final int kind;

    public TimeoutRunnable(AdhanService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        service.stopAdhan();
    }
}
