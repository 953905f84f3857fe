/*
 * Supplies the image loader with one template's preview thumbnail. decode reads the template's
 * preview asset through BitmapUtils, sized to the adapter's thumbnail width and height, with the
 * application context of the activity that hosts the adapter's fragment.
 */
package cool.writeon.lovely.ui;

import android.graphics.Bitmap;

import com.solnoro.util.BitmapUtils;

import cool.writeon.lovely.template.Template;
import cool.writeon.lovely.image.ImageLoader;

class IapThumbnailBitmapProvider implements ImageLoader.BitmapDecoder {
    final Template template;
    final MultiCategoriesIapFragment.ThumbnailAdapter adapter;
    IapThumbnailBitmapProvider(MultiCategoriesIapFragment.ThumbnailAdapter thumbnailAdapter, Template template) {
        adapter = thumbnailAdapter;
        this.template = template;
    }

    @Override
    public Bitmap decode(ImageLoader.DecodeTarget target) {
        return BitmapUtils.decodeAsset(adapter.fragment.getActivity().getApplicationContext(), template.getPreviewPath(), adapter.thumbnailWidth, adapter.thumbnailHeight);
    }
}
