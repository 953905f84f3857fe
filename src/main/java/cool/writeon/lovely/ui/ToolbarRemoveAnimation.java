/*
 * Fades a run of visible toolbars out over the animation, then removes them from the editing
 * container and from the visible list on the final frame. After that it calls the callback. The
 * views are copied at construction, with start and end inclusive, so later changes to
 * visibleToolbars don't change which views fade.
 */
package cool.writeon.lovely.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

class ToolbarRemoveAnimation extends Animation {
    final LCardEditingActivity activity;
    final List<View> toolbars;
    final LCardEditingActivity.Callback callback;

    private boolean finished = false;

    ToolbarRemoveAnimation(LCardEditingActivity activity, int start, int end, LCardEditingActivity.Callback callback) {
        this.activity = activity;
        this.toolbars = new ArrayList<>(activity.visibleToolbars.subList(start, end + 1));
        this.callback = callback;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The flag keeps the removal and callback to a single run even if more frames arrive at
        // time 1.
        if (finished) {
            return;
        }
        if (interpolatedTime < 1) {
            for (View toolbar : toolbars) {
                toolbar.setAlpha(1 - interpolatedTime);
            }
            return;
        }
        finished = true;
        for (View toolbar : toolbars) {
            activity.editingContainer.removeView(toolbar);
            activity.visibleToolbars.remove(toolbar);
            // the stroke style button is selected while its panel is open
            if (toolbar == activity.strokeStyleView) {
                activity.strokeStyleButton.setSelected(false);
            }
        }
        if (callback != null) {
            callback.onFinished();
        }
    }
}
