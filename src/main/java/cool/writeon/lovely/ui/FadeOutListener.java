/*
 * Hides a view once its animation ends, setting it to GONE so it no longer takes layout space; the
 * start and repeat callbacks do nothing.
 */
package cool.writeon.lovely.ui;

import android.view.View;
import android.view.animation.Animation;

class FadeOutListener implements Animation.AnimationListener {
    final LCardEditingActivity activity;
    final View view;

    FadeOutListener(LCardEditingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
