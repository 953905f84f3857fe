/*
 * Fades the activity's dimOverlay in linearly from 0 to the given alpha. For example, a target of
 * 0.6 gives 0.3 at half time.
 */
package cool.writeon.lovely.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FadeAnimation extends Animation {
    final LLovelyActivity activity;
    final float alpha;

    FadeAnimation(LLovelyActivity activity, float alpha) {
        this.activity = activity;
        this.alpha = alpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        activity.dimOverlay.setAlpha(alpha * interpolatedTime);
    }
}
