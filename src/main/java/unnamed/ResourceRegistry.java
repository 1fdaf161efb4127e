/*
 * Abstract holder of a HashMap and an insertion-ordered LinkedHashSet; reset does nothing unless
 * overridden.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;

public abstract class ResourceRegistry {

	public final HashMap entries = new HashMap();
	public final LinkedHashSet pendingKeys = new LinkedHashSet();

	public void reset() {

	}
}
