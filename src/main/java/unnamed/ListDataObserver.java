/*
 * Relays data-set events to one of two targets chosen by kind. Kind 0 treats the target as a
 * TrackingAdapter, updating its dataValid flag before forwarding the event. Any other kind treats
 * it as a DropDownPopup.
 */
package unnamed;

import android.database.DataSetObserver;

public final class ListDataObserver extends DataSetObserver {
   public final int kind;
   public final Object target;

   public ListDataObserver(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void onChanged() {
      switch (kind) {
      case 0: {
         TrackingAdapter adapter = (TrackingAdapter) target;
         adapter.dataValid = true;
         adapter.notifyDataSetChanged();
         break;
      }
      default: {
         DropDownPopup popup = (DropDownPopup) target;
         // The popup is re-shown only if it is already showing, so a data change never opens a
         // closed popup.
         if (popup.popup.isShowing()) {
            popup.show();
         }
      }
      }
   }

   @Override
   public final void onInvalidated() {
      switch (kind) {
      case 0: {
         TrackingAdapter adapter = (TrackingAdapter) target;
         adapter.dataValid = false;
         adapter.notifyDataSetInvalidated();
         break;
      }
      default: {
         DropDownPopup popup = (DropDownPopup) target;
         popup.dismiss();
      }
      }
   }
}
