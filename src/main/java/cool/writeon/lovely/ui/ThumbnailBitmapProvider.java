/*
 * Decoder the thumbnail view uses to load a template preview, decoding the fragment's preview
 * asset at the thumbnail's current width and height. It reads the fragment's card, thumbnail and
 * activity at decode time, so all must still be set.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.image.ImageLoader;

class ThumbnailBitmapProvider implements
		ImageLoader.BitmapDecoder {
	final TemplateCardsFragment.ThumbnailFragment fragment;

	ThumbnailBitmapProvider(TemplateCardsFragment.ThumbnailFragment thumbnailFragment) {
		fragment = thumbnailFragment;
	}

	@Override
	public Bitmap decode(ImageLoader.DecodeTarget target) {
		return BitmapUtils.decodeAsset(
				fragment.getActivity().getApplicationContext(),
				fragment.card.getPreviewPath(),
				fragment.thumbnail.getWidth(),
				fragment.thumbnail.getHeight());
	}
}
