/*
 * Touch listener that tints a TextView's text while it is pressed and clears the tint when the
 * touch ends, leaves or is cancelled.
 */
package cool.writeon.lovely.image;

import android.annotation.SuppressLint;
import android.graphics.LightingColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class PressHighlightListener implements View.OnTouchListener
{
	final TextView textView;
	private LightingColorFilter pressFilter;

	PressHighlightListener(TextView textView)
	{
		this.textView = textView;
		// The multiply colour has zero RGB, so the text's own colour is dropped and every drawn
		// pixel takes the add colour.
		pressFilter = new LightingColorFilter(0xFF000000, 0xFF44A3E8);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				textView.getPaint().setColorFilter(pressFilter);
				textView.invalidate();
			}
			break;

			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_HOVER_EXIT:
			case MotionEvent.ACTION_UP:
			{
				textView.getPaint().setColorFilter(null);
				textView.invalidate();
			}
			break;
		}

		// Returning false leaves the event unconsumed, so normal click handling still runs.
		return false;
	}
}
