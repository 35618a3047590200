/*
 * Looks up an app string resource by its name at run time, so library code can read it without the
 * app's R class.
 */
package com.valriren.taojinim.util;

import android.content.Context;

/**
 * 按名字读取应用的资源(SDK不引用应用的R)
 */
public class ResourceReader {
	public static String readString(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}
}
