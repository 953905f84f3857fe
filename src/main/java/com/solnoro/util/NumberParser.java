/*
 * Wraps commons-lang NumberUtils, which returns zero rather than throwing for null or unparsable
 * text.
 */
package com.solnoro.util;

import org.apache.commons.lang3.math.NumberUtils;

public class NumberParser {
	public static int parseInt(String str) {
		return NumberUtils.toInt(str);
	}

	public static Float parseFloat(String str) {
		return NumberUtils.toFloat(str);
	}
}
