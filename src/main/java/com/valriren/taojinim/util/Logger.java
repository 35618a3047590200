/*
 * Thin wrapper that forwards to android.util.Log at debug, info and warning levels.
 */
package com.valriren.taojinim.util;

import android.util.Log;

/**
 * IM日志
 */
public class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
