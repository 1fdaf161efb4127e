/*
 * A TextView that records where each touch gesture began, storing the ACTION_DOWN coordinates in
 * lastX and lastY, and then lets normal TextView touch handling run unchanged.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;

public final class ClickTrackingTextView extends TextView {
   public ArrayList spans;
   public ViewAction tapHandler;
   public float lastX;
   public float lastY;

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         this.lastX = event.getX();
         this.lastY = event.getY();
      }

      return super.onTouchEvent(event);
   }

   public ClickTrackingTextView(Context context) {
      super(context);
   }
}
