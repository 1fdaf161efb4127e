/*
 * Binder stub for the IStatusCallback interface. Transaction 1 reads a Status, checks that no data
 * remains, and passes the status, the success value and the TaskSource to
 * MainHelper.setResultOrException.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public final class StatusCallbackStub extends BinderStub {
    public final TaskSource callback;
    public final Object success;

    public StatusCallbackStub(Boolean bool, TaskSource taskSource) {
        super(0, "com.google.android.gms.common.api.internal.IStatusCallback");
        this.success = bool;
        this.callback = taskSource;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Any other transaction code returns false and is left unhandled.
        if (i == 1) {
            Status status = (Status) ParcelUtil.readTyped(parcel, Status.CREATOR);
            ParcelUtil.enforceNoDataAvail(parcel);
            MainHelper.setResultOrException(status, this.success, this.callback);
            return true;
        }
        return false;
    }
}
