/*
 * Formats the current time with a SimpleDateFormat pattern the caller supplies.
 */
package com.lorvario.icalldate.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

	/**
	 * 按指定格式获取当前时间
	 * 
	 * @param type
	 * @return
	 */
	public static String getFormatTimetemp(String type) {
		SimpleDateFormat formatter = new SimpleDateFormat(type);
		return (formatter.format(new Date()));
	}
	
	
	
}
