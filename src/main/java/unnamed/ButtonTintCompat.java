/*
 * Static pass-throughs that read and set a CompoundButton's button tint list and tint mode by
 * calling the button's own getters and setters directly, with no version check or fallback.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.CompoundButton;

public abstract class ButtonTintCompat {
   public static ColorStateList getButtonTintList(CompoundButton button) {
      return button.getButtonTintList();
   }

   public static PorterDuff.Mode getButtonTintMode(CompoundButton button) {
      return button.getButtonTintMode();
   }

   public static void setButtonTintList(CompoundButton button, ColorStateList list) {
      button.setButtonTintList(list);
   }

   public static void setButtonTintMode(CompoundButton button, PorterDuff.Mode mode) {
      button.setButtonTintMode(mode);
   }
}
