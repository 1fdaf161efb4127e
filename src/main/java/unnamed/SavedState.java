/*
 * Parcelable state that adds one nested Parcelable after what superclass d writes; the Parcel
 * constructor reads it back in that same order.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends d {

	public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(2);
	public Parcelable savedParcelable;

	public SavedState(Parcel parcel, ClassLoader loader) {
		super(parcel, loader);
		// With no loader given, it uses the one that loaded SavedStateHolder to find the nested
		// object's class.
		this.savedParcelable = parcel.readParcelable(loader == null ? SavedStateHolder.class.getClassLoader() : loader);
	}

	public SavedState(Parcelable parcelable) {
		super(parcelable);
	}

	@Override
	public final void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeParcelable(this.savedParcelable, 0);
	}
}
