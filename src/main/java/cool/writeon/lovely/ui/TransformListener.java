/*
 * Keeps each photo button over its card position as the handwriting view's matrix changes. Each
 * button's card location is mapped through the matrix, and its container is offset by half the
 * button size so the button is centred there. No drawing bitmap is supplied, and viewport changes
 * are ignored.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.solnoro.ui.WRKView;

class TransformListener implements WRKView.WRKViewRenderingInformationListener {
    final LCardEditingActivity activity;
    final int buttonSize;
    /**
     * Reused buffer for mapPoints, so a matrix change allocates nothing.
     */
    private final float[] point = new float[2];

    TransformListener(LCardEditingActivity activity, int buttonSize) {
        this.activity = activity;
        this.buttonSize = buttonSize;
    }

    @Override
    public Bitmap getDrawingBitmap() {
        return null;
    }

    @Override
    public void onMatrixChanged(Matrix matrix) {
        // keep each photo button centred on its card position
        for (int i = 0; i < activity.photoContainers.size(); i++) {
            PointF location = activity.card.getImageButtonLocation(i);
            point[0] = location.x;
            point[1] = location.y;
            matrix.mapPoints(point);
            View container = activity.photoContainers.get(i);
            // Example: a location mapped to (300,200) with a 48-pixel button gives a translation
            // of (276,176).
            container.setTranslationX(point[0] - buttonSize / 2f);
            container.setTranslationY(point[1] - buttonSize / 2f);
        }
    }

    @Override
    public void onViewportChanged(RectF viewPort) {
    }
}
