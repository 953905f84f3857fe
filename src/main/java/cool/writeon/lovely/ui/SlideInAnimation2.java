package cool.writeon.lovely.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import cool.writeon.lovely.ui.MultiCategoriesIapFragment.CardListCallback;

class SlideInAnimation2 extends Animation {
    private boolean finished = false;
    final FrameLayout.LayoutParams params;
    final CardListCallback callback;
    final float distance;
    final int targetMargin;
    final MultiCategoriesIapFragment fragment;

    SlideInAnimation2(MultiCategoriesIapFragment owner, FrameLayout.LayoutParams layoutParams, CardListCallback callback1, float distanceValue, int margin) {
        fragment = owner;
        params = layoutParams;
        callback = callback1;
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
        int i = (int) (distance * interpolatedTime);
        params.leftMargin = targetMargin - i;
        fragment.thumbnailList.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
