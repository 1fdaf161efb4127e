/*
 * Abstract base joining ConnectionCallback with Android's ServiceConnection; subclasses implement
 * both.
 */
package unnamed;

import android.content.ServiceConnection;

public abstract class ServiceConnectionBase implements ConnectionCallback, ServiceConnection {
}
