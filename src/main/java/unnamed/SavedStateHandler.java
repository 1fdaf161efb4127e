/*
 * Produces the bundle to save. It starts from a copy of any previously restored bundle and then
 * walks the handles held by a lazily built holder.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.Iterator;
import java.util.Map;

public final class SavedStateHandler implements Saveable {
    public boolean dirty;
    public final LazyValue controller;
    public final StateRegistry owner;
    public Bundle savedState;

    public SavedStateHandler(StateRegistry registry, ComponentActivity appContext) {
        // getClass() throws NullPointerException for a null registry, so construction fails early.
        registry.getClass();
        this.owner = registry;
        HandlesInitializer initializer = new HandlesInitializer(appContext);
        // The holder is built by the initializer only on the first getValue call.
        this.controller = new LazyValue(initializer);
    }

    @Override
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        Bundle restored = this.savedState;
        if (restored != null) {
            bundle.putAll(restored);
        }
        HandlesHolder data = (HandlesHolder) this.controller.getValue();
        Iterator it = data.handles.entrySet().iterator();
        // With no handles, only the restored entries are returned and dirty is cleared.
        if (!it.hasNext()) {
            this.dirty = false;
            return bundle;
        }
        Map.Entry entry = (Map.Entry) it.next();
        String key = (String) entry.getKey();
        entry.getValue().getClass();
        Logger.fail();
        return null;
    }
}
