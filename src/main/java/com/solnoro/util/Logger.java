package com.solnoro.util;

import android.util.Log;

import com.solnoro.WriteOnConfig;

/**
 * A Logger that only writes while logging is enabled in WriteOnConfig.
 */
public class Logger {

	/**
	 * Sends a debug message to log level.
	 */
	public static void debug(String tag, String msg) {
		// Messages are dropped, not buffered, while WriteOnConfig.isEnabled() is false.
		if (WriteOnConfig.isEnabled()) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Sends a information message to log level.
	 */
	public static void info(String tag, String msg) {
		if (WriteOnConfig.isEnabled()) {
			Log.i(tag, msg);
		}
	}
	
	/**
	 * Sends a warning message to Log level 
	 */
	public static void warn(String tag, String msg) {
		if (WriteOnConfig.isEnabled()) {
			Log.w(tag, msg);
		}
	}
}
