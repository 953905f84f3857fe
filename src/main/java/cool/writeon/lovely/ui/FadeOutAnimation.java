/*
 * Fades dimOverlay out from the alpha it had when this animation was built. On the last frame it
 * removes the overlay from rootLayout and nulls the field.
 */
package cool.writeon.lovely.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FadeOutAnimation extends Animation {
    final LLovelyActivity activity;
    final float alpha;

    FadeOutAnimation(LLovelyActivity activity) {
        this.activity = activity;
        this.alpha = activity.dimOverlay.getAlpha();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1.0f) {
            activity.rootLayout.removeView(activity.dimOverlay);
            activity.dimOverlay = null;
        } else {
            // A start alpha of 0.6 gives 0.45 at a quarter of the way through.
            activity.dimOverlay.setAlpha(alpha * (1 - interpolatedTime));
        }
    }
}
