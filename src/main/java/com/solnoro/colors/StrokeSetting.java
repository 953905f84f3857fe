/*
 * Holds one brush style (pen type, thickness, wetness, stroke colour and fill colour) and copies
 * it onto drawing elements. The static create sets each field through its setter. applyTo walks a
 * Group's children recursively and writes the style onto every Brush it reaches. Fill has no
 * separate flag: a fillColor of exactly Integer.MIN_VALUE means no fill, and hasFill, setFill,
 * equals and clone all rely on that sentinel.
 */
package com.solnoro.colors;

import android.graphics.Color;

import com.solnoro.brush.Brush;
import com.solnoro.brush.Group;
import com.solnoro.svg.element.ShapeElement;
import com.solnoro.svg.element.XmlNode;
import com.solnoro.util.Logger;

public class StrokeSetting extends ColorPalette {

	private int penType;
	private int color;
	private float wetness;
	private float thickness;
	private int fillColor;
	
	public static StrokeSetting create(int penType, float thickness, float wetness, int color, boolean fill, int fillColor) {

		StrokeSetting setting = new StrokeSetting();
		setting.setPenType(penType);
		setting.setThickness(thickness);
		setting.setWetness(wetness);
		setting.setColor(color);
		// setFill runs before setFillColor, so the explicit fillColor argument wins; create(...,
		// true, Integer.MIN_VALUE) ends with no fill.
		setting.setFill(fill);
		setting.setFillColor(fillColor);
		return setting;
	}

	public StrokeSetting() {
		super();

		color = BLACK;
		// Integer.MIN_VALUE marks "no fill"
		fillColor = Integer.MIN_VALUE;
	}

	public int getColor() {
		return color;
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void applyTo(ShapeElement element) {
		if (element instanceof Group) {
			for (XmlNode o : ((Group)element).getChildren()) {
				// Each child is cast to ShapeElement, so a child of another type throws
				// ClassCastException; nested Groups recurse to any depth.
				applyTo((ShapeElement) o);
			}
		} else if (element instanceof Brush) {
			Brush brush = (Brush) element;
			brush.setBrushType(penType);
			brush.setStrokeWidth(thickness);
			brush.setWetness(wetness);
			brush.setStrokeColor(color);
			brush.setFillColor(fillColor);
			brush.setTransformed(true);
			
		} else {
			// Elements that are neither Group nor Brush are left unchanged; only a debug log notes
			// them.
			Logger.debug("NStrokeSetting", "Object's wrong type");
		}
	}

	public void setFill(boolean fill) {
		if (fill) {
			// Turning fill on resets the fill colour to white, discarding any earlier setFillColor
			// value.
			fillColor = Color.WHITE;
		} else {
			fillColor = Integer.MIN_VALUE;
		}
	}

	public float getThickness() {
		return thickness;
	}

	public void setWetness(float wetness) {
		this.wetness = wetness;
	}

	public void setPenType(int penType) {
		this.penType = penType;
	}

	public int getPenType() {
		return penType;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		StrokeSetting setting = new StrokeSetting();

		setting.setPenType(getPenType());
		setting.setThickness(getThickness());
		setting.setWetness(getWetness());
		setting.setColor(getColor());
		setting.setFill(hasFill());
		setting.setFillColor(getFillColor());

		return setting;
	}

	public int getFillColor() {
		return fillColor;
	}
	
	public boolean hasFill() {
		return fillColor != Integer.MIN_VALUE;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;

		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		}

		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// StrokeSetting.
		if (o.getClass() == this.getClass()) {
			StrokeSetting setting = (StrokeSetting)o;
			ret = setting.getColor() == getColor() &&
					setting.hasFill() == hasFill() &&
					setting.getFillColor() == getFillColor() &&
					setting.getPenType() == getPenType() &&
					setting.getWetness() == getWetness() &&
					setting.getThickness() == getThickness(); 
		}
		return ret;
	}

	@Override
	public int hashCode() {
		// Hashes only colour, fill colour and pen type, a subset of the fields equals compares, so
		// equal settings still get equal hashes.
		return java.util.Objects.hash(color, fillColor, penType);
	}

	public float getWetness() {
		return wetness;
	}
}
