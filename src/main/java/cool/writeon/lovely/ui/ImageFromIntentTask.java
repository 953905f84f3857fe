/*
 * Loads the image returned in an Intent for the card's selected photo slot and starts aligning it.
 * In the background it decodes the image at the slot's size and composes the card through
 * cardHelper with that slot selected. On the main thread it builds a matrix that places the image
 * over the slot and passes both to beginAlignment.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.image.AppProgressTask;

class ImageFromIntentTask extends AppProgressTask<Void, Void, Bitmap> {
    final LCardEditingActivity activity;
    final Intent data;
    private RectF slot;
    private Bitmap image;

    ImageFromIntentTask(LCardEditingActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        slot = activity.card.getLocation(activity.selectedIndex);
        image = BitmapUtils.decodeUri(activity.getContentResolver(), data.getData(), (int) slot.width(), (int) slot.height());
        // A failed decode yields null, which onPostExecute treats as nothing to do.
        if (image == null) {
            return null;
        }
        // the card without the slot's photo, for the picked one to be aligned under it
        activity.cardHelper.setSelectedIndex(activity.selectedIndex);
        return activity.cardHelper.compose();
    }

    @Override
    protected void onPostExecute(Bitmap background) {
        super.onPostExecute(background);
        if (background == null) {
            return;
        }
        // the photo starts centred on its slot, covering it
        float scale = Math.max(slot.width() / image.getWidth(), slot.height() / image.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(slot.centerX() - image.getWidth() * scale / 2, slot.centerY() - image.getHeight() * scale / 2);
        activity.backgroundView.setSelectedImage(image, new PointF());
        activity.beginAlignment(background, matrix, 0, null);
    }
}
