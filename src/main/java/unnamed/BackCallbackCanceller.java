/*
 * Cancels one BackCallback registration by detaching the callback and its dispatcher from each
 * other.
 */
package unnamed;

import java.util.ArrayDeque;

public final class BackCallbackCanceller implements Cancellable {

    public final BackCallback callback;
    public final androidx.activity.b dispatcher;

    public BackCallbackCanceller(androidx.activity.b dispatcher, BackCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public final void cancel() {
        // The callback leaves the dispatcher's b deque and this canceller leaves the callback's
        // cancellables. Only on API 33 or later is enabledChangedCallback cleared and c() called
        // on the dispatcher.
        androidx.activity.b dispatcher = this.dispatcher;
        ArrayDeque callbacks = dispatcher.b;
        BackCallback callback = this.callback;
        callbacks.remove(callback);
        callback.cancellables.remove(this);
        if (AdhanSettings.isApi33OrLater()) {
            callback.enabledChangedCallback = null;
            dispatcher.c();
        }
    }
}
