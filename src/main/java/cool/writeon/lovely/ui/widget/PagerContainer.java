/*
 * Hosts a ViewPager as its first child and turns taps on the container into page changes. A tap
 * within the touch slop is converted into an offset from the center, measured in category-item
 * widths, and added to the current item. Every touch is then forwarded to the ViewPager. When
 * registered as the pager's page-change listener, it redraws itself while the pager is scrolling.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import android.graphics.Point;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cool.writeon.lovely.R;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	boolean dragging = false;
	private Point centerPoint = new Point();
	private Point tmpPoint = new Point();
	float downX = -1f;

	public PagerContainer(Context context) {
		super(context);
		initView();
	}

	public PagerContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PagerContainer(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
		initView();
	}

	private void initView(){
		// With child clipping off, the pager can draw outside its own bounds; software layer
		// rendering is forced for the whole container.
		setClipChildren(false);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if( dragging) { 
			invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {}

	@Override
	public void onPageScrollStateChanged(int state) { dragging = state != ViewPager.SCROLL_STATE_IDLE;}

	public ViewPager getViewPager() { return viewPager;}
	
	@Override
	protected void onFinishInflate() {
		// A first child that is not a ViewPager fails the cast and is reported as an
		// IllegalStateException; with no child at all, viewPager is simply null.
		try{
			viewPager = (ViewPager)getChildAt(0);
		}
		catch(Exception e){
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerPoint.x = w / 2;
		centerPoint.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
			case MotionEvent.ACTION_DOWN:{
				downX = ev.getX();
				break;
			}
			case MotionEvent.ACTION_UP:{
				float currentX = ev.getX();
				try{
					// Movement beyond the touch slop counts as a swipe, not a tap, so no page is
					// selected.
					if(Math.abs(downX - currentX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()){
						break;
					}
					float categoryItemWidth = getResources().getDimension(R.dimen.category_item_width);
					int currentItem = viewPager.getCurrentItem();
					float centerX = ev.getX() - getWidth()/2.0f;
					// Example: width 1000, item width 200, tap at x 730 gives 230 / 200 = 1.15,
					// which rounds to 1, so current item 4 becomes 5. A tap at x 100 gives -400 /
					// 200 = -2.
					int indexOffsetFromCenter = Math.round(centerX/categoryItemWidth);
					int scrollToIndex = indexOffsetFromCenter + currentItem;
					// Negative targets are dropped, and any exception in this block is swallowed.
					if(scrollToIndex<0){
						break;
					}
					viewPager.setCurrentItem(scrollToIndex, true);
				}
				catch(Exception e){
					
				}

			}
			// ACTION_UP falls through to here, which does nothing.
			default: // do nothing
		}

		// Taps and swipes both reach the ViewPager, so it still handles its own drags.
		return viewPager.dispatchTouchEvent(ev);
	}

}
