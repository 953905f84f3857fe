/*
 * An ImageView that waits until it is first drawn before asking ImageLoader for its image.
 * setImage shows a placeholder drawable, records the path and decoder, and cancels any request for
 * a different previous path; if a load has already happened, it starts the new one right away.
 * Detaching clears the drawable's callback and drops the request and decoder references.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cool.writeon.lovely.image.ImageLoader;

public class LThumbnailView extends ImageView {
	protected boolean loaded = false;
	protected String imagePath;
	protected ImageLoader.ImageRequest loadRequest;
	protected ImageLoader.BitmapDecoder imageCallback;
	protected boolean imageInAssets = false;

	public LThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LThumbnailView(Context context) {
		super(context);
	}
	
	public void setImage( String imagePath, Drawable drawable, ImageLoader.BitmapDecoder imageCallback){
		// Setting the same non-null path again changes nothing, not even the placeholder.
		if(this.imagePath !=null){
			if( this.imagePath.equals(imagePath))
				return;
			ImageLoader.getInstance().cancelRequest(loadRequest, this.imagePath);
		}
		setImageDrawable(drawable);
		this.imagePath = imagePath;
		this.imageCallback = imageCallback;

		// Before the first draw, loaded is false and the request waits for onDraw; after that, a
		// new path loads immediately.
		if(this.loaded && this.imagePath !=null){
			loadRequest = ImageLoader.getInstance().load(this, this.imagePath, this.imageCallback);
		}
	}
	public String getImagePath(){
		return imagePath;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		Drawable d = getDrawable();
		if(d !=null){
			d.setCallback(null);
		}
		loadRequest = null;
		imageCallback = null;
		super.onDetachedFromWindow();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The first draw that has a path starts the load, and loaded then stays true for every
		// later path.
		if(!loaded && getImagePath()!=null){
			loadRequest = ImageLoader.getInstance().load(this, imagePath, imageCallback);
			loaded = true;
		}
		super.onDraw(canvas);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setImageInAssetsFolder( boolean flag){
		imageInAssets = flag;
	}
}
