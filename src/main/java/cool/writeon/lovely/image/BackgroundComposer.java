/*
 * Renders a card into one bitmap. Each slot's image is drawn clipped and rotated into its slot,
 * with a placeholder used when the image cannot be loaded. The card background is then painted
 * over all of them. An optional selected slot is left out of the render, and it switches the
 * output to a format with alpha and a slightly translucent background layer. Call setSelectedIndex
 * before compose for a selection to take effect.
 */
package cool.writeon.lovely.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import cool.writeon.lovely.template.Card;

public class BackgroundComposer
{
	Card backgroundSource;
	private Paint paint;
	/**
	 * -1 means no slot is selected; any other value is skipped when the slots are drawn.
	 */
	private int selectedIndex = -1;

	public BackgroundComposer(Card backgroundSource)
	{
		this.backgroundSource = backgroundSource;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
	}

	private boolean hasSelection()
	{
		return selectedIndex != -1;
	}

	public Bitmap compose()
	{
		// The background sets the output size. RGB_565 has no alpha channel, so only a render with
		// a selection keeps alpha.
		Bitmap dst = backgroundSource.loadBackground(null);

		// Create a new bitmap
		Bitmap bmp = Bitmap.createBitmap(dst.getWidth(),
				dst.getHeight(),
				hasSelection() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		if (bmp == null)
			throw new RuntimeException("onSizeChanged: Unable to allocate bitmap (" +
					dst.getWidth() + "x" + dst.getHeight() + ")");

		Canvas bmpCanvas = new Canvas(bmp);

		for (int i = 0; i < backgroundSource.getSlotCount(); i++)
		{
			if (i == selectedIndex)
				continue;

			bmpCanvas.save();

			RectF rect = backgroundSource.getLocation(i);
			RectF clipRect = Pools.obtainRectF();
			clipRect.set(rect);
			// A negative inset grows the clip by 3 px on every side, e.g. a 100x80 slot clips to
			// 106x86.
			clipRect.inset(-3, -3);
			bmpCanvas.clipRect(clipRect);

			try
			{
				Bitmap src = backgroundSource.loadImage(i, null);
				Matrix transform = backgroundSource.getTransform(i);
				float angle = backgroundSource.getRotateAngle(i);

				if (src == null)
				{
					// Try to load placeholder over inaccessible asset
					src = backgroundSource.loadPlaceholder(i, null);

					if (src == null)
					{
						Logger.info("LCardBackgroundComposer", "LCardBackgroundComposer cannot load bitmap at Path = " +
								backgroundSource.getImagePath(i));

						// Restore here because continue skips the restore at the end of the loop,
						// and save and restore must stay paired.
						bmpCanvas.restore();
						continue;
					}
					else
					{
						// Set appropriate transform for placeholder
						transform.setTranslate(rect.centerX() - (src.getWidth() / 2.0f),
								rect.centerY() - (src.getHeight() / 2.0f));
					}
				}

				RectF finalRect = new RectF(0, 0, src.getWidth(), src.getHeight());
				// finalRect becomes the axis-aligned bounds of the transformed image, and the
				// image is stretched to fill it.
				transform.mapRect(finalRect);

				float centerX = finalRect.centerX();
				float centerY = finalRect.centerY();

				bmpCanvas.translate(centerX, centerY);
				// Rotation turns about the centre of finalRect and converts radians to degrees,
				// e.g. PI/2 becomes 90.
				bmpCanvas.rotate(angle * 180.0f / (float) Math.PI);
				bmpCanvas.translate(-centerX, -centerY);

				paint.setAlpha(255);
				bmpCanvas.drawBitmap(src, null, finalRect, paint);
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

			bmpCanvas.restore();
		}

		if (hasSelection())
		{
			// 229 of 255 is about 90% opacity, so the slot images drawn beneath show faintly
			// through the background.
			paint.setAlpha(229);
			bmpCanvas.drawBitmap(dst, 0, 0, paint);
		}

		else
		{
			paint.setAlpha(255);
			bmpCanvas.drawBitmap(dst, 0, 0, paint);
		}

		return bmp;
	}

	public void setSelectedIndex(int selectedIndex)
	{
		this.selectedIndex = selectedIndex;
	}
}
