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
	private float opacity;
	private float thickness;
	private int shadowColor;
	
	public static StrokeSetting create(int penType, float strokes, float wetness, int color, boolean shadow, int shadowColor) {

		StrokeSetting setting = new StrokeSetting();
		setting.setPenType(penType);
		setting.setThickness(strokes);
		setting.setOpacity(wetness);
		setting.setColor(color);
		setting.setShadow(shadow);
		setting.setShadowColor(shadowColor);
		return setting;
	}

	public StrokeSetting() {
		super();

		color = BLACK;
		// Integer.MIN_VALUE marks "no shadow"
		shadowColor = Integer.MIN_VALUE;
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
				applyTo((ShapeElement) o);
			}
		} else if (element instanceof Brush) {
			Brush brush = (Brush) element;
			brush.setBrushType(penType);
			brush.setStrokeWidth(thickness);
			brush.setWetness(opacity);
			brush.setStrokeColor(color);
			brush.setFillColor(shadowColor);
			brush.setTransformed(true);
			
		} else {
			Logger.debug("NStrokeSetting", "Object's wrong type");
		}
	}

	public void setShadow(boolean b) {
		if (b) {
			shadowColor = Color.WHITE;
		} else {
			shadowColor = Integer.MIN_VALUE;
		}
	}

	public float getThickness() {
		return thickness;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}

	public void setPenType(int penType) {
		this.penType = penType;
	}

	public int getPenType() {
		return penType;
	}

	public void setShadowColor(int shadowColor) {
		this.shadowColor = shadowColor;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		StrokeSetting setting = new StrokeSetting();

		setting.setPenType(getPenType());
		setting.setThickness(getThickness());
		setting.setOpacity(getOpacity());
		setting.setColor(getColor());
		setting.setShadow(hasShadow());
		setting.setShadowColor(getShadowColor());

		return setting;
	}

	public int getShadowColor() {
		return shadowColor;
	}
	
	public boolean hasShadow() {
		return shadowColor != Integer.MIN_VALUE;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean ret = false;

		if (o == null) {
			return false;
		} else if (o == this) {
			return true;
		}

		if (o.getClass() == this.getClass()) {
			StrokeSetting setting = (StrokeSetting)o;
			ret = setting.getColor() == getColor() &&
					setting.hasShadow() == hasShadow() &&
					setting.getShadowColor() == getShadowColor() &&
					setting.getPenType() == getPenType() &&
					setting.getOpacity() == getOpacity() &&
					setting.getThickness() == getThickness(); 
		}
		return ret;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(color, shadowColor, penType);
	}

	public float getOpacity() {
		return opacity;
	}
}
