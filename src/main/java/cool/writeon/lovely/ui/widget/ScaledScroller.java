/*
 * Scroller whose explicit-duration startScroll multiplies the requested duration by a settable
 * factor, which defaults to 1.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScaledScroller extends Scroller {
   private double durationScale = 1.0D;

   public ScaledScroller(Context context, Interpolator interpolator) {
      super(context, interpolator);
   }

   public void setDurationScale(double scale) {
      this.durationScale = scale;
   }

   @Override
   public void startScroll(int startX, int startY, int dx, int dy, int duration) {
      // The product is truncated to int: a scale of 0.5 turns 250 ms into 125 ms, and a scale of 0
      // gives a zero duration.
      super.startScroll(startX, startY, dx, dy, (int)(duration * this.durationScale));
   }
}
