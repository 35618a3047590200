/*
 * getInstance keeps the previous listener when it is given null, so only removeListener clears it;
 * the single instance lives as long as the process.
 */
package com.valriren.smartphone.im.util;

import android.content.Context;

/**
 * IM界面的定位监听者: 每个进程一个, 界面关闭时去掉它的监听者(演示界面不定位, 不给监听者)
 */
public class LocateUtil {
	private static LocateUtil instance;
	private Object listener;

	public static synchronized LocateUtil getInstance(Context context, Object listener) {
		if (instance == null) {
			instance = new LocateUtil();
		}
		if (listener != null) {
			instance.listener = listener;
		}
		return instance;
	}

	public void removeListener() {
		listener = null;
	}
}
