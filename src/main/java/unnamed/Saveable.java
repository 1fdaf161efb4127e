/*
 * Interface for objects that can produce a Bundle of their state on request.
 */
package unnamed;

import android.os.Bundle;

public interface Saveable {
	Bundle saveState();
}
