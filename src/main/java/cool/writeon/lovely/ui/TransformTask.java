package cool.writeon.lovely.ui;

import android.graphics.Bitmap;

import cool.writeon.lovely.ui.widget.ImageEditorView;

/** Puts the aligned photo and its transform into the card, then leaves the alignment. */
class TransformTask extends ImageEditTask {
    TransformTask(LCardEditingActivity activity) {
        super(activity);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        ImageEditorView view = activity.backgroundView;
        activity.saveSnapshot(view.getSelectedImage(), view.getSelectedImageTransformMatrix(),
                view.getSelectedImageRotateAngle(), activity.selectedIndex);
        return super.doInBackground(params);
    }
}
