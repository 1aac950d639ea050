/*
 * Writes info-level log lines; String.valueOf logs a null message as the text "null", and the
 * one-argument form uses the tag CytalorGameSDK.
 */
package com.cytalor.platform.comm;

import android.util.Log;

public class LogHelp {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i("CytalorGameSDK", msg);
	}
}
