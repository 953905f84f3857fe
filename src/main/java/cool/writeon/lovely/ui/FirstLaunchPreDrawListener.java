/*
 * Starts a CopyThankYouCardTask just before the root layout first draws. It first removes itself
 * so later frames don't start the task again, and returns true so the frame still draws.
 */
package cool.writeon.lovely.ui;

import android.view.ViewTreeObserver;

class FirstLaunchPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final LLovelyActivity activity;

    FirstLaunchPreDrawListener(LLovelyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreDraw() {
        activity.rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        new CopyThankYouCardTask(this).execute();
        return true;
    }
}
