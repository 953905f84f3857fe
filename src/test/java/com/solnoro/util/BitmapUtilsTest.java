/*
 * Checks that BitmapUtils.decodeUri closes every stream it opens from a ContentResolver, running
 * under Robolectric with native graphics so real bitmaps are encoded and decoded. The test makes
 * one PNG and registers a supplier that hands out a counting stream over it for a single content
 * URI. It then calls decodeUri with and without a target size and compares the open and close
 * counts.
 */
package com.solnoro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    @Test
    public void decodeUriClosesTheStreamsItOpens() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 200 x 100 ARGB image is compressed to PNG once, and its bytes are reused for every
        // stream the supplier makes.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // One-element arrays let the lambda and the anonymous class bump the counters, since
        // captured locals must be effectively final.
        final int[] opened = {0};
        final int[] closed = {0};
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://photos/1");
        shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
            opened[0]++;
            // Each open gets a fresh stream over the same bytes, so a second read of the URI
            // starts at byte zero again; the override only counts closes.
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    closed[0]++;
                }
            };
        });

        // The requested 50 x 25 is a quarter of the 200 x 100 source on each side.
        assertNotNull(BitmapUtils.decodeUri(resolver, uri, 50, 25));
        assertNotNull(BitmapUtils.decodeUri(resolver, uri, -1, -1));
        // Three opens over two calls means the URI was read more than once, and the close count
        // must match it exactly, so any stream left open fails the test.
        assertEquals(3, opened[0]);
        assertEquals(3, closed[0]);
    }
}
