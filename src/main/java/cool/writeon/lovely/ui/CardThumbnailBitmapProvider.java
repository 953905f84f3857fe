package cool.writeon.lovely.ui;

import android.graphics.Bitmap;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.template.Template;
import cool.writeon.lovely.image.ImageLoader;

class CardThumbnailBitmapProvider implements ImageLoader.BitmapDecoder {
    final Template card;
    final MultiCategoriesIapFragment.ThumbnailAdapter adapter;
    CardThumbnailBitmapProvider(MultiCategoriesIapFragment.ThumbnailAdapter thumbnailAdapter, Template template) {
        adapter = thumbnailAdapter;
        card = template;
    }

    @Override
    public Bitmap decode(ImageLoader.DecodeTarget target) {
        return BitmapUtils.decodeAsset(adapter.fragment.getActivity().getApplicationContext(), card.getPreviewPath(), adapter.thumbnailWidth, adapter.thumbnailHeight);
    }
}
