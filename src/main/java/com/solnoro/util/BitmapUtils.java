/*
 * Helpers for converting dp to pixels, decoding images at a reduced size, and a few view and
 * rectangle conversions. When reqHeight is zero or more, each decode method makes two passes. The
 * first uses inJustDecodeBounds to read only the image dimensions into the Options.
 * calculateInSampleSize then picks a power-of-two divisor, and a second pass decodes the pixels. A
 * negative reqHeight skips this and decodes at full size.
 */
package com.solnoro.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.solnoro.WriteOnConfig;

import org.apache.commons.io.IOUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

	static float minFloat = Float.MIN_VALUE;
	
	public static int dpToPx(float dp) {
		Context context = WriteOnConfig.getApplicationContext();
		Resources r = context.getResources();
		// DENSITY_DEFAULT is 160, so at 480 dpi, 10 dp gives 480 * 10 / 160 = 30 px; the cast
		// truncates, so 10.5 px becomes 10.
		float px = r.getDisplayMetrics().densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT;
		return (int) px;
	}

	public static int calculateInSampleSize(		
															Options options, int reqWidth, int reqHeight)	
	{
		// Raw height and width of image
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;

		// Returns 1, meaning no subsampling, unless at least one raw dimension exceeds the
		// request.
		if (height > reqHeight || width > reqWidth) {

			// Half of the raw height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			while (heightRatio/inSampleSize > reqHeight
					&& widthRatio/inSampleSize > reqWidth) {
				// Doubles while both halved dimensions still exceed the request. For a 4000x3000
				// image and 1000x750 requested, 1500/1 > 750 and 2000/1 > 1000, so the size
				// becomes 2. Then 1500/2 = 750 is not > 750, so the result is 2 and the decode is
				// 2000x1500.
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static Bitmap decodeUri(ContentResolver resolver, Uri uri, int reqWidth, int reqHeight) {
		Bitmap bitmap = null; 

		try {
			// A negative reqHeight means decode at full size in one pass; reqWidth is then
			// ignored.
			if (reqHeight < 0) {
				Options options = new Options();
				InputStream in = resolver.openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in, null, 
						options);
				IOUtils.closeQuietly(in);
			} else {
				// First decode with inJustDecodeBounds=true to check dimensions
				final Options options = new Options();
				options.inJustDecodeBounds = true;
				InputStream in = resolver.openInputStream(uri);
				BitmapFactory.decodeStream(in, null, 
						options);
				IOUtils.closeQuietly(in);

				// Calculate inSampleSize
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				in = resolver.openInputStream(uri);
				// A fresh stream is opened for this pass because the bounds pass has already read
				// the first one.
				bitmap = BitmapFactory.decodeStream(in, null, 
						options);
				IOUtils.closeQuietly(in);
			}

		} catch (FileNotFoundException e) {
			// If the URI cannot be opened, the trace is printed and null is returned.
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap decodeAsset(Context context, String filename, int reqWidth, int reqHeight) {
		Bitmap bitmap = null; 

		if (reqHeight < 0) {
			Options options = new Options();
			InputStream in = openAsset(context, filename);
			bitmap = BitmapFactory.decodeStream(in, null, 
					options);
			IOUtils.closeQuietly(in);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final Options options = new Options();
			options.inJustDecodeBounds = true;
			// openAsset prints and swallows the IOException and returns null when the asset cannot
			// be opened.
			InputStream in = openAsset(context, filename);
			BitmapFactory.decodeStream(in, null, 
					options);
			IOUtils.closeQuietly(in);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			in = openAsset(context, filename);
			bitmap = BitmapFactory.decodeStream(in, null, 
					options);
			IOUtils.closeQuietly(in);
		}
		return bitmap;
	}

	public static Bitmap decodeFile(String filename, int reqWidth, int reqHeight) {
		Bitmap bitmap = null; 

		if (reqHeight < 0) {
			Options options = new Options();
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			// First decode with inJustDecodeBounds=true to check dimensions
			final Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, 
					options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// BitmapFactory.decodeFile takes a path and opens the file itself on each pass, so no
			// stream handling is needed here.
			bitmap = BitmapFactory.decodeFile(filename, 
					options);
		}
		return bitmap;
	}

	public static Rect toRect(RectF rectF) {
		Rect rect = (rectF == null ? null : new Rect());
		if (rect != null) {
			// roundOut floors left and top and ceils right and bottom, so (0.2, 0.5, 3.1, 4.0)
			// becomes (0, 0, 4, 4); a null RectF gives null.
			rectF.roundOut(rect);
		}
		return rect;
	}

	public static InputStream openAsset(Context context, String filename) {
		AssetManager assetManager = context.getAssets();

		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	public static void setBackgroundCompat(View view, Drawable drawable) {
		// View.setBackground exists from API 16 (Jelly Bean); older releases fall back to
		// setBackgroundDrawable.
		if(hasJellyBean()) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	
	private static int cachedDensity = -1;
	
	
}
