/*
 * A StateListDrawable that shows the same drawable in every state and recolors it with
 * LightingColorFilters instead. One color applies while pressed, focused, selected, checked or
 * activated, and another applies otherwise. A color whose alpha is below 255 also sets the
 * drawable's alpha. A disabled state uses Constants.DISABLED_ALPHA.
 */
package cool.writeon.lovely.image;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import cool.writeon.lovely.Constants;

public class PressedTintDrawable extends StateListDrawable {

    private LightingColorFilter pressedFilter = null;
    int pressedColor = Integer.MIN_VALUE;

    private LightingColorFilter normalFilter = null;
    int normalColor = Integer.MIN_VALUE;

    public PressedTintDrawable(Drawable drawable, int selectColor, int normalColor) {
        addState(new int[] { android.R.attr.state_pressed }, drawable);
        addState(new int[] { android.R.attr.state_enabled }, drawable);
        addState(new int[] {}, drawable);

        setPressedColor(selectColor);
        setNormalColor(normalColor);
    }

    public void setPressedColor(int color) {
        // A multiply color of 0xFF000000 zeroes every source RGB channel, so the add color alone
        // sets the RGB, and LightingColorFilter ignores alpha.
        if (Color.alpha(color) == 255) {
            pressedFilter = new LightingColorFilter(0xFF000000,
                    color != Integer.MIN_VALUE ? color : 0xFF44A3E8);
            pressedColor = color;
        } else {
            // Reached for translucent colors, including the Integer.MIN_VALUE default, whose alpha
            // is 128; in that case the fallback add color is used. The multiply RGB is still zero.
            int pressed = Color.argb(Color.alpha(color), 0, 0, 0);
            pressedFilter = new LightingColorFilter(pressed,
                    color != Integer.MIN_VALUE ? color : 0xFF44A3E8);
            pressedColor = color;
        }
    }

    public void setNormalColor(int color) {
        // Integer.MIN_VALUE means no normal tint: normalFilter keeps its previous value, which is
        // null at first, and onStateChange then clears the filter.
        if (color != Integer.MIN_VALUE) {
            normalFilter = new LightingColorFilter(0xFF000000, color);
        }
        normalColor = color;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean enabled = false;
        boolean pressed = false;

        for (int state : states) {
            // All five of these states count as pressed and select the pressed tint.
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_activated
                    || state == android.R.attr.state_focused
                    || state == android.R.attr.state_checked
                    || state == android.R.attr.state_selected) {
                pressed = true;
            }

            if (state == android.R.attr.state_enabled) {
                enabled = true;
            }
        }

        if (pressed) {
            setColorFilter(pressedFilter);
        } else if (normalFilter != null) {
            setColorFilter(normalFilter);
        } else {
            clearColorFilter();
        }

        // Alpha order: disabled wins, then a translucent pressed color, then a translucent normal
        // color, otherwise 255. For example, pressed with 0x80FFFFFF sets alpha 128.
        if (!enabled) {
            setAlpha(Constants.DISABLED_ALPHA);
        } else if (pressed && pressedFilter != null && Color.alpha(pressedColor) != 255) {
            setAlpha(Color.alpha(pressedColor));
        } else if (normalFilter != null && ! pressed && Color.alpha(normalColor) != 255) {
            setAlpha(Color.alpha(normalColor));
        }
        else {
            setAlpha(255);
        }

        return super.onStateChange(states);
    }

}
