/*
 * Opens LCardEditingActivity for the tapped thumbnail with the window animation turned off. The
 * intent carries the card name, thumbnail path, screen orientation and the view's on-screen left,
 * top, width and height; for example, a 300x400 view at screen point (40,120) sends those four
 * numbers.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.view.View;

class OpenEditorClickListener implements View.OnClickListener {
    final MyCardsFragment.CardThumbnailFragment thumbnailFragment;

    OpenEditorClickListener(MyCardsFragment.CardThumbnailFragment fragment) {
        thumbnailFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent openEditor = new Intent(thumbnailFragment.getActivity(), LCardEditingActivity.class);
        openEditor.putExtra("cardName", thumbnailFragment.card.getName());

        int[] location = new int[2];
        // getLocationOnScreen fills the array with x then y in screen pixels, not relative to the
        // parent.
        v.getLocationOnScreen(location);
        openEditor.putExtra("orientation", thumbnailFragment.getResources().getConfiguration().orientation)
                .putExtra("imagePath", thumbnailFragment.card.getThumbnailPath())
                .putExtra("left", location[0])
                .putExtra("top", location[1])
                .putExtra("width", v.getWidth())
                .putExtra("height", v.getHeight());
        thumbnailFragment.getActivity().startActivity(openEditor);
        thumbnailFragment.getActivity().overridePendingTransition(0, 0);
    }
}
