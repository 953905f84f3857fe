/*
 * A ViewPager whose page-scroll animation runs through a ScaledScroller. That scroller is
 * installed by reflection into ViewPager's private scroller field and built with ViewPager's own
 * interpolator. setScrollDurationFactor forwards a duration factor to it.
 */
package cool.writeon.lovely.ui.widget;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class ViewPagerCustomScrollingSpeed extends ViewPager {
    private ScaledScroller scroller = null;

    public ViewPagerCustomScrollingSpeed(Context context) {
        super(context);
        initScroller();
    }

    public ViewPagerCustomScrollingSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }
    /**
     * Reads the static interpolator with get(null) and replaces this instance's scroller. Any
     * reflection error is swallowed and leaves scroller null.
     */
    private void initScroller(){
        try {
            Field scrollerField=ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField=ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            scroller =new ScaledScroller(getContext(),(Interpolator)interpolatorField.get(null));
            scrollerField.set(this, scroller);
        }catch(Exception e){
        }
    }

    public void setScrollDurationFactor(double factor) {
        scroller.setDurationScale(factor);
    }
}
