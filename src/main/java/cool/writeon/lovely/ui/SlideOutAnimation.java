/*
 * Animates the thumbnail list out of view by moving its left margin, then hides it. Each frame
 * sets leftMargin from the share of distance covered so far. At the end it marks the list gone,
 * runs the optional callback, unchecks pendingCategory in the category list and sets isReady to
 * true. The finished flag makes that end step run once even if more frames arrive.
 */
package cool.writeon.lovely.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class SlideOutAnimation extends Animation {
    final CardListCallback callback;
    final float distance;
    final int targetMargin;
    final FrameLayout.LayoutParams params;
    final MultiCategoriesIapFragment fragment;

    private boolean finished = false;

    SlideOutAnimation(MultiCategoriesIapFragment owner, CardListCallback callback, float distanceValue, int margin, FrameLayout.LayoutParams layoutParams) {
        fragment = owner;
        this.callback = callback;
        distance = distanceValue;
        targetMargin = margin;
        params = layoutParams;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (!finished) {
            if (interpolatedTime >= 1) {
                fragment.thumbnailList.setVisibility(View.GONE);
                if (callback != null) {
                    callback.onAction();
                }
                fragment.categoryList.setItemChecked(fragment.pendingCategory, false);
                fragment.isReady = true;
                finished = true;
            } else {
                // Slide away from the side the list starts on
                int offset = (int) (distance * interpolatedTime);
                // With distance 300 at half time, a starting margin of 0 gives -150, so the list
                // moves left, and a starting margin of 50 gives 200, so it moves right.
                if (targetMargin <= 0) {
                    params.leftMargin = targetMargin - offset;
                } else {
                    params.leftMargin = offset + targetMargin;
                }
                fragment.thumbnailList.setLayoutParams(params);
            }
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
