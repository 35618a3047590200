/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the stack's settings, kept in the app's preferences; puts take effect at commit.
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnConfigurationService;

public class NgnConfigurationService implements INgnConfigurationService {
	private SharedPreferences.Editor mEditor;

	private SharedPreferences preferences() {
		return NgnApplication.getContext().getSharedPreferences("ngn_configuration", Context.MODE_PRIVATE);
	}

	private synchronized SharedPreferences.Editor editor() {
		if (mEditor == null) {
			mEditor = preferences().edit();
		}
		return mEditor;
	}

	public boolean putString(String entry, String value) {
		editor().putString(entry, value);
		return true;
	}

	public boolean putInt(String entry, int value) {
		editor().putInt(entry, value);
		return true;
	}

	public boolean putBoolean(String entry, boolean value) {
		editor().putBoolean(entry, value);
		return true;
	}

	public synchronized boolean commit() {
		boolean done = mEditor == null || mEditor.commit();
		mEditor = null;
		return done;
	}

	public String getString(String entry, String defaultValue) {
		return preferences().getString(entry, defaultValue);
	}
}
