/*
 * Slides the IAP fragment's thumbnail list leftwards by changing its left margin frame by frame:
 * the margin goes from targetMargin at time 0 to targetMargin minus distance at time 1. When the
 * last frame arrives it runs the optional callback, checks the pending category in the category
 * list and marks the fragment ready.
 */
package cool.writeon.lovely.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class SlideInAnimation extends Animation {
    private boolean finished = false;
    final FrameLayout.LayoutParams params;
    final CardListCallback callback;
    final float distance;
    final int targetMargin;
    final MultiCategoriesIapFragment fragment;

    SlideInAnimation(MultiCategoriesIapFragment owner, FrameLayout.LayoutParams layoutParams, CardListCallback callback, float distanceValue, int margin) {
        fragment = owner;
        params = layoutParams;
        this.callback = callback;
        distance = distanceValue;
        targetMargin = margin;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime >= 1) {
            params.leftMargin = 0;
            if (callback != null) {
                callback.onAction();
            }
            fragment.categoryList.setItemChecked(fragment.pendingCategory, true);
            fragment.isReady = true;
            finished = true;
        }
        // For example, distance 300 at interpolated time 0.5 gives an offset of 150, so the margin
        // is targetMargin - 150; the int cast drops fractions.
        int offset = (int) (distance * interpolatedTime);
        params.leftMargin = targetMargin - offset;
        fragment.thumbnailList.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
