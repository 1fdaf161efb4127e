/*
 * Routes activity results and permission results back to the screen that started each request. The
 * owning manager keeps a queue of launched requests. Every event removes the oldest one and finds
 * its screen in the screen store by the request's who key. The type fixed at construction decides
 * how the event is read: 1 means a map of permission names to granted flags, and any other value
 * means an activity outcome.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Map;

public final class CallbackDispatcher {
    public final int type;
    public final ScreenManager owner;

    public CallbackDispatcher(ScreenManager owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    public final void handleEvent(Object event) {
        switch (this.type) {
            case 0: {
                ActivityOutcome callback = (ActivityOutcome) event;
                // Taking the oldest entry matches results to requests in launch order. An empty
                // queue, or a screen no longer in the store, drops the result without error.
                LaunchedRequest pendingRequest = (LaunchedRequest) this.owner.launchedRequests.pollFirst();
                if (pendingRequest != null) {
                    String resolverId = pendingRequest.who;
                    int resolverType = pendingRequest.requestCode;
                    Screen resolver = this.owner.screenStore.findByWho(resolverId);
                    if (resolver != null) {
                        resolver.onActivityResult(resolverType, callback.resultCode, callback.data);
                    }
                }
                return;
            }
            case 1: {
                Map<String, Boolean> resultMap = (Map) event;
                // Names and flags come from the keySet and values of the same map, which iterate
                // in matching order, so index i in both arrays describes one permission.
                String[] permissions = (String[]) resultMap.keySet().toArray(new String[0]);
                ArrayList permissionResults = new ArrayList(resultMap.values());
                int[] grantResults = new int[permissionResults.size()];
                for (int i = 0; i < permissionResults.size(); i++) {
                    // true maps to 0 and false to -1, the platform's granted and denied codes; for
                    // example, flags true, false give [0, -1].
                    grantResults[i] = ((Boolean) permissionResults.get(i)).booleanValue() ? 0 : -1;
                }
                LaunchedRequest pendingPermissionRequest = (LaunchedRequest) this.owner.launchedRequests.pollFirst();
                if (pendingPermissionRequest != null) {
                    String res_id = pendingPermissionRequest.who;
                    Screen resolver = this.owner.screenStore.findByWho(res_id);
                    if (resolver != null) {
                        resolver.onRequestPermissionsResult(pendingPermissionRequest.requestCode, permissions, grantResults);
                    }
                }
                return;
            }
            default: {
                ActivityOutcome callback = (ActivityOutcome) event;
                LaunchedRequest pendingRequest = (LaunchedRequest) this.owner.launchedRequests.pollFirst();
                if (pendingRequest != null) {
                    String resolverId = pendingRequest.who;
                    int resolverType = pendingRequest.requestCode;
                    Screen resolver = this.owner.screenStore.findByWho(resolverId);
                    if (resolver != null) {
                        resolver.onActivityResult(resolverType, callback.resultCode, callback.data);
                    }
                }
                return;
            }
        }
    }
}
