/*
 * Logs at error level under the tag ErrorLogger, with the stack trace; a null message is logged as
 * "null".
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Exception ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
