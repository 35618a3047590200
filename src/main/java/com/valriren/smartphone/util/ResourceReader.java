/*
 * Returns the id of the named resource of that type in the app's package, or 0 if there is none.
 */
package com.valriren.smartphone.util;

import android.content.Context;

/** Finds the app's resources by name, so the SDK needs no R class of the app. */
public class ResourceReader {
	public static int read(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
