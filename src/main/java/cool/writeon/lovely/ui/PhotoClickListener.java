/*
 * Handles a tap on a photo slot: it stores the slot's index in the activity's selectedIndex, where
 * later photo edits read it, then opens the image picker.
 */
package cool.writeon.lovely.ui;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final LCardEditingActivity activity;

    PhotoClickListener(LCardEditingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // the photo container's tag is its slot index
        activity.selectedIndex = (Integer) v.getTag();
        activity.openImagePicker();
    }
}
