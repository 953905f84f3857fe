/*
 * Holds fixed integer identifiers for drawables and dimensions; PreferenceStore passes the two ink
 * dimensions to Resources.getValue to read the default pen thickness and wetness.
 */
package com.solnoro;

public final class AppResources {
	public static final class Drawables {
		public static final int ic_launcher = 0x7f020068;

		public static final int wrk_brush_type_ballpoint = 0x7f02009d;

		public static final int wrk_brush_type_calligraphy = 0x7f02009e;

		public static final int wrk_brush_type_fountain = 0x7f02009f;

		public static final int wrk_brush_type_no_style = 0x7f0200a0;

		public static final int wrk_brush_type_wet_brush = 0x7f0200a1;

		public static final int wrk_eraser = 0x7f0200a2;
	}

	/**
	 * The two ink entries are read with TypedValue.getFloat, so they are expected to hold plain
	 * float values.
	 */
	public static final class Dimens {
		public static final int ink_default_thickness = 0x7f090047;

		public static final int ink_default_wetness = 0x7f090048;

		public static final int scroll_area_size = 0x7f090057;
	}
}
