/*
 * Decodes the thumbnail file of the owning CardThumbnailFragment's card for the image loader. The
 * width and height of the thumbnail view are read at decode time, so they reflect the view's
 * layout at that moment.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.image.ImageLoader;

class CardThumbnailBitmapProvider implements ImageLoader.BitmapDecoder {
    final MyCardsFragment.CardThumbnailFragment thumbnailFragment;

    CardThumbnailBitmapProvider(MyCardsFragment.CardThumbnailFragment fragment) {
        thumbnailFragment = fragment;
    }

    @Override
    public Bitmap decode(ImageLoader.DecodeTarget target) {
        return BitmapUtils.decodeFile(thumbnailFragment.card.getThumbnailPath(), thumbnailFragment.thumbnailView.getWidth(), thumbnailFragment.thumbnailView.getHeight());
    }
}
