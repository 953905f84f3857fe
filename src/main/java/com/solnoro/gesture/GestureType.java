package com.solnoro.gesture;

/**
 *
 * Different types of gestures reported to a {@link GestureListener}.
 *
 */
public enum GestureType {
	/** A tap gesture. **/
	TAP_GESTURE,
	/** A drag gesture. **/
	DRAG_GESTURE,
	/** A scale gesture. **/
	SCALE_GESTURE,
	/** A gesture for beginning of scaling. **/
	SCALE_BEGIN_GESTURE,
	/** A gesture for end of scaling. **/
	SCALE_END_GESTURE,
	/** A rotate gesture. **/
	ROTATE_GESTURE,
	/** A crop gesture. **/
	CROP_GESTURE,
	/** A gesture for addition of text. **/
	ADD_TEXT_GESTURE,
	/** A drag gesture identified as an attempt to scroll. **/
	SCROLL_GESTURE,
	/** A gesture to show the tool bar. **/
	SHOW_TOOL_BAR_GESTURE;
}
