/*
 * Formats a time in milliseconds, or the current time, as a year-month-day hour:minute:second
 * string.
 */
package com.valriren.taojinim.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 消息时间, 格式 yyyy-MM-dd HH:mm:ss
 */
public class MyDate {
	public static String getDateEN() {
		return getDateEN(System.currentTimeMillis());
	}

	public static String getDateEN(long millis) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
