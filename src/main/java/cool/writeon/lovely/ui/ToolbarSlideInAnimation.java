/*
 * Slides a toolbar in from the left while fading it in, by rewriting its left margin and alpha on
 * every frame until it rests at targetMargin.
 */
package cool.writeon.lovely.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

class ToolbarSlideInAnimation extends Animation {
    final LCardEditingActivity activity;
    final FrameLayout.LayoutParams params;
    final int targetMargin;
    final View toolbar;

    ToolbarSlideInAnimation(LCardEditingActivity activity, FrameLayout.LayoutParams params, int targetMargin, View toolbar) {
        this.activity = activity;
        this.params = params;
        this.targetMargin = targetMargin;
        this.toolbar = toolbar;
    }

    /**
     * For example, a toolbar measured 120 wide at interpolated time 0.25 gets margin targetMargin
     * - 90 and alpha 0.25; at time 1 it is at targetMargin and fully opaque.
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // slide in from under the toolbar on its left, fading in
        params.leftMargin = targetMargin - (int) (toolbar.getMeasuredWidth() * (1 - interpolatedTime));
        toolbar.setLayoutParams(params);
        toolbar.setAlpha(interpolatedTime);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
