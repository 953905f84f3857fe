/*
 * Formats a date with a new SimpleDateFormat on each call, in the default time zone, with
 * Locale.US so digits stay ASCII; a null pattern gives yyyyMMdd-HHmmss.
 */
package com.solnoro.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter {
	 public static String format(Date mDate, String format) {
		 SimpleDateFormat df;
		 if (format == null) {
			 df = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		 } else {
			 df = new SimpleDateFormat(format, Locale.US);
		 }
		 df.setTimeZone(TimeZone.getDefault());
		 return df.format(mDate);
	 }
}
