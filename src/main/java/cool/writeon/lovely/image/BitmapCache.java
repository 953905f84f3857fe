/*
 * An LruCache of bitmaps keyed by path that charges each entry its byte count from
 * Utils.getBitmapSize, so the maxSize passed in is a byte budget.
 */
package cool.writeon.lovely.image;

import android.graphics.Bitmap;
import android.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {

    BitmapCache(ImageLoader manager, int maxSize) {
        super(maxSize);
        this.manager = manager;
    }

    /**
     * @param path 为图片路径
     *
     * */
    protected int bitmapSize(String path, Bitmap value) {
        return Utils.getBitmapSize(value);
    };

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapSize(key, value);
    }

    final ImageLoader manager;
}
