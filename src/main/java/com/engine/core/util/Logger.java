/*
 * Passes each tag and message straight on, at info level for log, debug for debugLog and error for
 * logError.
 */
package com.engine.core.util;

import android.util.Log;

/**
 * Thin front over android.util.Log.
 */
public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void debugLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
}
