/*
 * Renders a card to a JPEG file and offers it to other apps. The background step composes the
 * card's background, draws the card's handwriting over it and saves the result to a file created
 * for the card's name. On success, the post step opens the system share chooser for that file and
 * passes it to the media scanner.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solnoro.ui.WRKView;

import cool.writeon.lovely.R;
import cool.writeon.lovely.template.Card;
import cool.writeon.lovely.image.AppProgressTask;
import cool.writeon.lovely.image.BackgroundComposer;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.Utils;

import java.io.File;
import java.io.IOException;

class ShareCardTask extends AppProgressTask<Void, Void, String> {
    final Card card;
    final MyCardsFragment fragment;

    ShareCardTask(MyCardsFragment owner, Card newCard) {
        fragment = owner;
        card = newCard;
    }

    @Override
    protected String doInBackground(Void... params) {
        String filePath;
        try {
            BackgroundComposer composer = new BackgroundComposer(card);
            Bitmap image = WRKView.getHandwritingImage(card.loadWriting(), composer.compose(), 1);
            filePath = Utils.createImageFile("Lovely", card.getName()).getPath();
            Utils.saveBitmap(image, filePath, Bitmap.CompressFormat.JPEG, 100);
        } catch (IOException e) {
            filePath = null;
            Logger.info("LMyCardsFragment", "Cannot send card");
        }
        return filePath;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // isEmpty is true both for null from a failed save and for an empty path, so either case
        // skips sharing.
        if (!org.apache.commons.lang3.StringUtils.isEmpty(result)) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Uri.fromFile gives a file URI pointing at the saved JPEG, which goes out as
            // EXTRA_STREAM.
            Uri uri = Uri.fromFile(new File(result));
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            fragment.getActivity().startActivity(Intent.createChooser(shareIntent, fragment.getActivity().getResources().getString(R.string.share)));
            Utils.scanMediaFile(result, fragment.getActivity());
        }
    }
}
