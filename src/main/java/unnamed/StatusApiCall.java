/*
 * An ApiCall (built with 4) tied to a ListenerKey, which completes a TaskSource. runSafely calls
 * runTask and converts failures. A DeadObjectException fails the task with a status and is
 * rethrown. A RemoteException fails it with a status. A RuntimeException is set on the task
 * directly. runTask removes the key from the connection's registered listeners. If the key was
 * present it calls Logger.fail; otherwise it completes the task with FALSE.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class StatusApiCall extends ApiCall {
    public final ListenerKey key;
    public final TaskSource callback;

    public StatusApiCall(ListenerKey listenerKey, TaskSource taskSource) {
        super(4);
        this.callback = taskSource;
        this.key = listenerKey;
    }

    @Override
    public final boolean canRun(ApiConnection connection) {
        // Returns false whether or not the key is registered. Logger.fail is called only when it
        // is registered.
        if (connection.registeredListeners.get(key) == null) {
            return false;
        }
        Logger.fail();
        return false;
    }

    @Override
    public final FeatureSpec[] getRequiredFeatures(ApiConnection connection) {
        if (connection.registeredListeners.get(key) == null) {
            return null;
        }
        Logger.fail();
        return null;
    }

    @Override
    public final void onComplete(Dhikr dhikr, boolean z) {
    }

    public final void runTask(ApiConnection connection) {
        // remove returns the previous value, so non-null means a listener was registered under
        // this key and is now gone.
        if (connection.registeredListeners.remove(key) != null) {
            Logger.fail();
            return;
        }
        // Reached only when no listener was registered under the key.
        this.callback.task.setResult(Boolean.FALSE);
    }

    @Override
    public final void setFailedException(Exception exc) {
        this.callback.setException(exc);
    }

    @Override
    public final void setFailedResult(Status status) {
        StatusException result = new StatusException(status);
        this.callback.setException(result);
    }

    @Override
    public final void runSafely(ApiConnection connection) throws DeadObjectException {
        try {
            // lets the checked catches below compile
            if (false) {
                throw (DeadObjectException) null;
            }
            runTask(connection);
        } catch (DeadObjectException deadObjectException) {
            // The task is failed first, then the exception is rethrown so the caller also sees the
            // dead connection.
            setFailedResult(ApiCall.toStatus(deadObjectException));
            throw deadObjectException;
        } catch (RemoteException remoteException) {
            setFailedResult(ApiCall.toStatus(remoteException));
        } catch (RuntimeException runtimeException) {
            this.callback.setException(runtimeException);
        }
    }
}
