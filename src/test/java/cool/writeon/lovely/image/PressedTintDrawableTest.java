/*
 * Checks that PressedTintDrawable takes the alpha of its pressed colour only while the pressed
 * state is set, and returns to full alpha once the state drops it again.
 */
package cool.writeon.lovely.image;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PressedTintDrawableTest {
    @Test
    public void aHalfSeeThroughPressedColourFadesOnlyThePressedState() {
        PressedTintDrawable drawable = new PressedTintDrawable(new ColorDrawable(Color.WHITE), 0x80FF0000, Integer.MIN_VALUE);
        drawable.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(255, drawable.getAlpha());
        drawable.setState(new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed});
        // 0x80 is the alpha byte of the pressed colour 0x80FF0000, that is 128 of 255.
        assertEquals(0x80, drawable.getAlpha());
        drawable.setState(new int[] {android.R.attr.state_enabled});
        assertEquals(255, drawable.getAlpha());
    }
}
