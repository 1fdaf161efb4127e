/*
 * Holds a volatile dispatcher reference and a copy-on-write set of callbacks.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArraySet;

public final class CallbackRegistry {
    public volatile androidx.activity.a dispatcher;
    public final CopyOnWriteArraySet callbacks = new CopyOnWriteArraySet();
}
