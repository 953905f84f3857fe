/*
 * Helpers that build drawables giving pressed and selected feedback and attach them to views.
 * createShape makes a rectangle sized in dp. createStateDrawable either pairs two such shapes or
 * wraps an existing drawable in a PressedTintDrawable. applyStateColorsToView picks the drawable
 * to wrap by view type, and for buttons and text views it also adds a text press highlight.
 * Integer.MIN_VALUE as the normal colour means none was given. A view drawable that is already a
 * PressedTintDrawable has its colours updated instead of being wrapped again.
 */
package cool.writeon.lovely.image;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cool.writeon.lovely.LApp;

public class ShapeDrawables
{
	/**
	 * The dash lengths are in dp and are converted once when the class loads, so
	 * LApp.getInstance() must already give a usable context at that point.
	 */
	public static DashPathEffect longDash =
			new DashPathEffect(new float[]
					{
							Utils.dpToPx(LApp.getInstance(), 10),
							Utils.dpToPx(LApp.getInstance(), 6)
					}, 0);

	public static DashPathEffect shortDash =
			new DashPathEffect(new float[]
					{
							Utils.dpToPx(LApp.getInstance(), 5),
							Utils.dpToPx(LApp.getInstance(), 3)
					}, 0);


	public static GradientDrawable createShape(int fillColor, int strokeColor,
	                                           float strokeWidth, float cornerRadius)
	{
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);

		// A zero or negative width or radius leaves that feature off; positive values are taken as
		// dp.
		if (strokeWidth > 0)
		{
			gradientDrawable.setStroke(Utils.dpToPx(LApp.getInstance(), strokeWidth), strokeColor);
		}

		if (cornerRadius > 0)
		{
			gradientDrawable.setCornerRadius(Utils.dpToPx(LApp.getInstance(), cornerRadius));
		}

		gradientDrawable.setColor(fillColor);

		return gradientDrawable;
	}

	public static StateListDrawable createStateDrawable(int normalColor, int pressedColor,
	                                                    int pressedStrokeColor, float strokeWidth, float cornerRadius,
	                                                    int normalInset, int pressedInset)
	{
		// The normal shape never gets a stroke because its width is 0, so the stroke colour only
		// matters for the pressed shape.
		GradientDrawable stateOne = createShape(normalColor, Color.WHITE, 0, cornerRadius);
		GradientDrawable stateTwo = createShape(pressedColor, pressedStrokeColor, strokeWidth, cornerRadius);

		StateListDrawable stateListDrawable = new StateListDrawable();

		// A StateListDrawable uses its first matching entry, so the empty state set must come last
		// as the fallback. Pressed and selected share one look.
		if (normalInset == 0 && pressedInset == 0)
		{
			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateTwo);
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, stateTwo);
			stateListDrawable.addState(new int[]{}, stateOne);
		}
		else
		{
			// Insets are in pixels on all four sides, e.g. 4 shrinks the shape by 8 px in each
			// direction.
			InsetDrawable stateTwoInset = new InsetDrawable(stateTwo, pressedInset);
			InsetDrawable stateOneInset = new InsetDrawable(stateOne, normalInset);

			stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, stateTwoInset);
			stateListDrawable.addState(new int[]{android.R.attr.state_selected}, stateTwoInset);
			stateListDrawable.addState(new int[]{}, stateOneInset);
		}

		return stateListDrawable;
	}

	public static StateListDrawable createStateDrawable(Drawable normalStateDrawable, int pressedColor)
	{
		// Integer.MIN_VALUE marks that no normal colour was given.
		return createStateDrawable(normalStateDrawable, pressedColor, Integer.MIN_VALUE);
	}

	public static StateListDrawable createStateDrawable(Drawable normalStateDrawable, int pressedColor,
	                                                    int normalColor)
	{
		return new PressedTintDrawable(normalStateDrawable, pressedColor, normalColor);
	}

	public static void applyStateColors(View view, int pressedColor, int normalColor)
	{
		// This overload goes to applyStateColorsToView, so it acts on the view's content
		// drawables, not its background.
		applyStateColorsToView(view, pressedColor, normalColor, false);
	}

	public static void applyStateColors(View view, int pressedColor, int normalColor, boolean mutate)
	{
		Drawable viewDrawable = view.getBackground();
		// With mutate, the wrapper gets a fresh copy built from the mutated constant state, so
		// other users of the same resource keep their look. Without it, the background itself is
		// wrapped.
		Drawable src = (mutate) ? viewDrawable.mutate().getConstantState().newDrawable(view.getResources()) : viewDrawable;

		// An existing PressedTintDrawable is recoloured in place and not wrapped a second time.
		if (viewDrawable instanceof PressedTintDrawable)
		{
			PressedTintDrawable d = (PressedTintDrawable) viewDrawable;

			d.setPressedColor(pressedColor);
			d.setNormalColor(normalColor);
		}

		else if (normalColor != Integer.MIN_VALUE)
		{
			Utils.setBackground(view, createStateDrawable(src, pressedColor, normalColor));
		}

		else
		{
			Utils.setBackground(view, createStateDrawable(src, pressedColor));
		}
	}

	public static void applyStateColorsToView(View view, int pressedColor, int normalColor, boolean mutate)
	{
		if (view instanceof ImageView)
		{
			ImageView v = (ImageView) view;
			Drawable viewDrawable = v.getDrawable();
			Drawable src = (mutate) ? viewDrawable.mutate().getConstantState().newDrawable(view.getResources()) : viewDrawable;

			if (viewDrawable instanceof PressedTintDrawable)
			{
				PressedTintDrawable d = (PressedTintDrawable) viewDrawable;

				d.setPressedColor(pressedColor);
				d.setNormalColor(normalColor);
			}

			else if (normalColor != Integer.MIN_VALUE)
			{
				v.setImageDrawable(createStateDrawable(src, pressedColor, normalColor));
			}

			else
			{
				v.setImageDrawable(createStateDrawable(src, pressedColor));
			}
		}

		else if (view instanceof CompoundButton)
		{
			CompoundButton c = (CompoundButton) view;
			Drawable[] drawables = c.getCompoundDrawables();

			// Compound drawables come in the order left, top, right, bottom. Null entries are
			// skipped and stay null.
			if (drawables == null) return;
			if (drawables.length == 0) return;

			for (int i = 0; i < drawables.length; i++)
			{
				if (drawables[i] == null) continue;

				Drawable viewDrawable = drawables[i];
				Drawable src = (mutate) ? viewDrawable.mutate().getConstantState().newDrawable(view.getResources()) : viewDrawable;

				if (viewDrawable instanceof PressedTintDrawable)
				{
					PressedTintDrawable d = (PressedTintDrawable) viewDrawable;

					d.setPressedColor(pressedColor);
					d.setNormalColor(normalColor);
					// This returns at once, before setCompoundDrawables runs, so entries already
					// replaced earlier in this loop are not put back on the view.
					return;
				}

				if (normalColor != Integer.MIN_VALUE)
				{
					drawables[i] = createStateDrawable(src, pressedColor, normalColor);
				}

				else
				{
					drawables[i] = createStateDrawable(src, pressedColor);
				}

				// setCompoundDrawables draws a drawable with its own bounds, so a wrapper with
				// empty bounds is given a 32x32 dp box.
				if(drawables[i].getBounds().width() == 0)
				{
					drawables[i].setBounds(0, 0,
							Utils.dpToPx(LApp.getInstance(), 32),
							Utils.dpToPx(LApp.getInstance(), 32));
				}
			}

			c.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
		}

		else if (view instanceof Button)
		{
			// CompoundButton was tested first and extends Button, so this branch covers plain
			// buttons, with the same per-drawable handling as above.
			Button b = (Button) view;
			Drawable[] drawables = b.getCompoundDrawables();

			if (drawables == null) return;
			if (drawables.length == 0) return;

			for (int i = 0; i < drawables.length; i++)
			{
				if (drawables[i] == null) continue;

				Drawable viewDrawable = drawables[i];
				Drawable src = (mutate) ? viewDrawable.mutate().getConstantState().newDrawable(view.getResources()) : viewDrawable;

				if (viewDrawable instanceof PressedTintDrawable)
				{
					PressedTintDrawable d = (PressedTintDrawable) viewDrawable;

					d.setPressedColor(pressedColor);
					d.setNormalColor(normalColor);
					return;
				}

				if (normalColor != Integer.MIN_VALUE)
				{
					drawables[i] = createStateDrawable(src, pressedColor, normalColor);
				}

				else
				{
					drawables[i] = createStateDrawable(src, pressedColor);
				}

				if(drawables[i].getBounds().width() == 0)
				{
					drawables[i].setBounds(0, 0,
							Utils.dpToPx(LApp.getInstance(), 32),
							Utils.dpToPx(LApp.getInstance(), 32));
				}
			}

			b.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

			// Button extends TextView, so this test always passes and every button here also gets
			// the text press highlight.
			if (view instanceof TextView)
			{
				TextView t = (TextView) view;
				t.setOnTouchListener(new PressHighlightListener(t));
			}
		}

		else if (view instanceof TextView)
		{
			// Any other text view only gets the text highlight; views of other types are left
			// unchanged.
			TextView v = (TextView) view;
			v.setOnTouchListener(new PressHighlightListener(v));
		}
	}
}
