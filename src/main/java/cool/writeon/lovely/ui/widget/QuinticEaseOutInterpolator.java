/*
 * Quintic ease-out: computes (t-1)^5 + 1, so 0 maps to 0, 0.5 to 0.96875, and 1 to 1.
 */
package cool.writeon.lovely.ui.widget;

import android.view.animation.Interpolator;

final class QuinticEaseOutInterpolator implements Interpolator {
   @Override
   public float getInterpolation(float t) {
      --t;
      return t * (t * t * t * t) + 1.0F;
   }
}
