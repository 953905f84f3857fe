/*
 * Composes the card bitmap off the UI thread, then passes it to the activity's setupDocument and
 * hides the entrance image view. The LoadImageRunnable given to the constructor is used only to
 * reach its activity.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;
import android.view.View;

import cool.writeon.lovely.image.AppProgressTask;

class SetupDocumentTask extends AppProgressTask<Void, Void, Bitmap> {
    final LCardEditingActivity activity;

    SetupDocumentTask(LoadImageRunnable runnable) {
        activity = runnable.activity;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return activity.cardHelper.compose();
    }

    @Override
    protected void onPostExecute(Bitmap background) {
        super.onPostExecute(background);
        activity.setupDocument(background);
        // the card is in the writing view now; the entrance picture is done
        activity.imageView.setVisibility(View.GONE);
    }
}
