/*
 * Builds an index from lifecycle event to handler methods out of a map from HandlerInfo to event.
 * The static invokeHandlers takes one such list and calls each reflected method on an observer.
 * The number of arguments depends on the handler's kind: none, the host, or the host and the
 * event.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LifecycleCallbackRegistry {
    /**
     * Keyed by HandlerInfo, valued by the event; kept as passed in.
     */
    public final HashMap handlerMethods;
    public final HashMap eventHandlers = new HashMap();

    public LifecycleCallbackRegistry(HashMap handlerMethods) {
        this.handlerMethods = handlerMethods;
        // Handlers that share an event land in one list, in the map's iteration order.
        for (Map.Entry entry : (Set<Map.Entry>) handlerMethods.entrySet()) {
            LifecycleEvent event = (LifecycleEvent) entry.getValue();
            List list = (List) this.eventHandlers.get(event);
            if (list == null) {
                list = new ArrayList();
                this.eventHandlers.put(event, list);
            }
            list.add((HandlerInfo) entry.getKey());
        }
    }

    public static void invokeHandlers(List list, LifecycleHost lifecycleHost, LifecycleEvent event, Object obj) {
        // A null list, such as an event with no handlers, does nothing.
        if (list != null) {
            // Runs from last to first, so handlers fire in reverse of their list order.
            for (int size = list.size() - 1; size >= 0; size--) {
                HandlerInfo handlerInfo = (HandlerInfo) list.get(size);
                Method method = handlerInfo.method;
                try {
                    // Kind 0 gets no arguments, 1 gets the host, and 2 gets the host and the
                    // event; other kinds are skipped silently.
                    int i = handlerInfo.kind;
                    if (i != 0) {
                        if (i != 1) {
                            if (i == 2) {
                                method.invoke(obj, lifecycleHost, event);
                            }
                        } else {
                            method.invoke(obj, lifecycleHost);
                        }
                    } else {
                        // A null argument array means the method is called with no arguments.
                        method.invoke(obj, null);
                    }
                } catch (InvocationTargetException e) {
                    // Rethrows with the handler's own exception as cause; the remaining handlers
                    // in the list are not called.
                    throw new RuntimeException("Failed to call observer method", e.getCause());
                } catch (IllegalAccessException e2) {
                    throw new RuntimeException(e2);
                }
            }
        }
    }
}
