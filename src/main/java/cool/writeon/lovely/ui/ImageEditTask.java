/*
 * Ends photo alignment in two steps: the background thread clears the card helper's selected photo
 * and composes the card, then the UI thread shows the composed bitmap in the background view and
 * calls finishAlignment.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;
import android.graphics.PointF;

import cool.writeon.lovely.image.AppProgressTask;

/** Leaves the alignment of a photo: the card is composed again with all its photos. */
class ImageEditTask extends AppProgressTask<Void, Void, Bitmap> {
    final LCardEditingActivity activity;

    ImageEditTask(LCardEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // The selection is set to -1 before compose runs, not after.
        activity.cardHelper.setSelectedIndex(-1);
        return activity.cardHelper.compose();
    }

    @Override
    protected void onPostExecute(Bitmap background) {
        super.onPostExecute(background);
        // A new PointF is (0, 0), so the composed card is placed at the view's origin.
        activity.backgroundView.setBackgroundImage(background, new PointF());
        activity.finishAlignment();
    }
}
