/*
 * Renders the current card to a JPEG in the background and then offers it through the system share
 * chooser. The background step saves card state, composes the background, draws the handwriting
 * over it at scale 1.0 and writes the file at quality 100, returning its path. The UI step sends
 * an ACTION_SEND intent with the file URI and asks for a media scan of the file.
 */
package cool.writeon.lovely.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.solnoro.ui.WRKView;

import cool.writeon.lovely.R;
import cool.writeon.lovely.image.AppProgressTask;
import cool.writeon.lovely.image.BackgroundComposer;
import cool.writeon.lovely.image.Utils;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;

class ShareTask extends AppProgressTask {
	final LCardEditingActivity activity;

	ShareTask(LCardEditingActivity lCardEditingActivity) {
		
		activity = lCardEditingActivity;
	}
	
	protected String buildShareImage(
			Void... params) {
		String result = null;
		try {
			if (activity.card != null) {
				activity.saveCardState();
				BackgroundComposer composer = new BackgroundComposer(
						activity.card);
				Bitmap bmp = WRKView
						.getHandwritingImage(
								activity.card
										.loadWriting(),
								composer.compose(),
								1.0f);
				File picFile = Utils
						.createImageFile(
								"Lovely",
								activity.card
										.getName());
				String picFilePath = picFile
						.getPath();
				Utils.saveBitmap(bmp,
						picFilePath,
						Bitmap.CompressFormat.JPEG,
						100);
				result = picFilePath;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	protected void shareImage(String picFilePath) {
		super.onPostExecute(picFilePath);
		// Null or empty path means nothing to share, so no chooser opens.
		if (!StringUtils
				.isEmpty(picFilePath)) {
			Intent share = new Intent(
					Intent.ACTION_SEND);

			Uri uri = Uri.fromFile(new File(
					picFilePath));

			share.setType("image/jpeg");
			share.putExtra(
					Intent.EXTRA_STREAM, uri);
			activity.startActivity(Intent
					.createChooser(
							share,
							activity.getResources()
									.getString(
											R.string.share)));

			// Scanned after the chooser starts so the image also appears in the gallery.
			Utils.scanMediaFile(picFilePath,
					activity);

		}
	}

	// the task is used raw; forward to the typed methods
	@Override
	protected Object doInBackground(Object[] params) {
		return buildShareImage();
	}

	@Override
	protected void onPostExecute(Object result) {
		shareImage((String) result);
	}
}
