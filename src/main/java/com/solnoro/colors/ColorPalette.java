/*
 * Named opaque colours packed as ARGB ints with Color.argb, so each value has 0xFF in the alpha
 * byte followed by the red, green and blue bytes; RED, for instance, is 0xFFFF0000. Subclasses can
 * read them by bare name.
 */
package com.solnoro.colors;

import android.graphics.Color;

/**
 * Declared abstract and holding only constants; StrokeSetting extends it so it can use BLACK
 * unqualified.
 */
public abstract class ColorPalette {

	public final static int DARK_RED = Color.argb(255, 0x98, 0x0, 0x0);
	public final static int RUST = Color.argb(255, 0xCC, 0x41, 0x25);
	public final static int RED = Color.argb(255, 0xFF, 0x0, 0x0);
	public final static int LIGHT_RED = Color.argb(255, 0xE0, 0x66, 0x66);
	
	public final static int ORANGE = Color.argb(255, 0xFF, 0x99, 0x00);
	public final static int LIGHT_ORANGE = Color.argb(255, 0xF6, 0xB2, 0x6B);
	public final static int GOLD = Color.argb(255, 0xF1, 0xC2, 0x32);
	public final static int YELLOW = Color.argb(255, 255, 255, 0x00);
	
	public final static int DARK_GREEN = Color.argb(255, 0x38, 0x76, 0x1D);
	public final static int GREEN = Color.argb(255, 0x00, 0xFF, 0x00);
	public final static int DARK_TEAL = Color.argb(255, 0x13, 0x4F, 0x5C);
	public final static int CYAN = Color.argb(255, 0x00, 0xFF, 0xFF);
	
	/**
	 * STEEL_BLUE and DEEP_BLUE differ only in the blue byte, 0x95 against 0x94, so they are
	 * distinct ints and never compare equal.
	 */
	public final static int STEEL_BLUE = Color.argb(255, 0x0B, 0x53, 0x95);
	public final static int CORNFLOWER_BLUE = Color.argb(255, 0x4A, 0x86, 0xE8);
	public final static int DEEP_BLUE = Color.argb(255, 0x0B, 0x53, 0x94);
	public final static int BLUE = Color.argb(255, 0x00, 0x00, 0xFF);
	
	public final static int INDIGO = Color.argb(255, 0x35, 0x1C, 0x75);
	public final static int PURPLE = Color.argb(255, 0x99, 0x00, 0xFF);
	public final static int MAROON = Color.argb(255, 0x74, 0x1B, 0x47);
	public final static int MAGENTA = Color.argb(255, 0xFF, 0x00, 0xFF);
	
	public final static int BLACK = Color.argb(255, 0x00, 0x00, 0x00);
	public final static int GRAY = Color.argb(255, 0x99, 0x99, 0x99);
	public final static int LIGHT_GRAY = Color.argb(255, 0xD9, 0xD9, 0xD9);
	public final static int WHITE = Color.argb(255, 0xFF, 0xFF, 0xFF);
}
