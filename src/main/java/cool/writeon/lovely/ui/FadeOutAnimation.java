package cool.writeon.lovely.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class FadeOutAnimation extends Animation {
    final LLovelyActivity activity;

    FadeOutAnimation(LLovelyActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1.0f) {
            activity.rootLayout.removeView(activity.dimOverlay);
            activity.dimOverlay = null;
        } else {
            float alpha = activity.dimOverlay.getAlpha();
            activity.dimOverlay.setAlpha(alpha - interpolatedTime);
        }
    }
}
