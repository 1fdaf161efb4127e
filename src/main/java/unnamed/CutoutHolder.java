/*
 * Wraps a possibly null DisplayCutout as a value object. Two holders are equal when their cutouts
 * are equal under ObjectUtils.areEqual, and hashCode is 0 for a null cutout, otherwise the
 * cutout's own hash.
 */
package unnamed;

import android.view.DisplayCutout;

public final class CutoutHolder {
   public final DisplayCutout cutout;

   public CutoutHolder(DisplayCutout cutout) {
      this.cutout = cutout;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null) {
         Class otherClass = other.getClass();
         if (CutoutHolder.class == otherClass) {
            CutoutHolder holder = (CutoutHolder)other;
            return ObjectUtils.areEqual(this.cutout, holder.cutout);
         } else {
            return false;
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return this.cutout == null ? 0 : this.cutout.hashCode();
   }

   @Override
   public final String toString() {
      // A null cutout prints as DisplayCutoutCompat{null}.
      return "DisplayCutoutCompat{" + this.cutout + "}";
   }
}
