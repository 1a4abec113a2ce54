/*
 * Logs an error message under the fixed tag "ErrorLog" through the inherited two-argument
 * logError.
 */
package com.engine.core.error;

import com.engine.core.util.Logger;

public final class ErrorLog extends Logger {
	public static void logError(String p_message) {
		logError("ErrorLog", p_message);
	}
}
