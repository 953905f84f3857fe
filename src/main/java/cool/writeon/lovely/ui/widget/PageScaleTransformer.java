package cool.writeon.lovely.ui.widget;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class PageScaleTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // Pages more than one page width away stay at the floor of scale 0.7 and alpha 0.5.
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            view.setAlpha(0.5f);

        } else if (position <= 1) { // [-1,1]

            // Shrink and fade the page as it moves away from the center
            float scaleFactor = Math.max(0.7f, 1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            // Alpha maps scale 0.7..1 to 0.5..1, and scale reaches its floor at |position| 0.3.
            // Position 0.2 gives scale 0.8 and alpha about 0.67.
            view.setAlpha(0.5f+  0.5f* ((scaleFactor - 0.7f)/0.3f));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            view.setAlpha(0.5f);
        }
    }

}
