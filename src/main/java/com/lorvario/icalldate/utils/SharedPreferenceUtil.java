/*
 * Wraps one private SharedPreferences file behind a single instance that getInstance hands out.
 * Reads return the caller's default when a key is missing. Each put opens its own editor for one
 * key and saves it as save decides.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. The last argument of each put says whether to write it to disk
 * now (commit) or in the background (apply).
 */
public class SharedPreferenceUtil {
	private static SharedPreferenceUtil instance;
	private final Context app;
	private final SharedPreferences preferences;

	private SharedPreferenceUtil(Context context) {
		app = context.getApplicationContext();
		preferences = app.getSharedPreferences("icalldate", Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferenceUtil getInstance(Context context) {
		// A new instance is made when none exists or when the application context differs from the
		// stored one. Only the application context is kept, so holding it never holds an Activity.
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new SharedPreferenceUtil(context);
		}
		return instance;
	}

	public String getString(String key) {
		// A missing key reads as the empty string, not null.
		return preferences.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * Each call writes only its own key, so two puts are two separate saves.
	 */
	public void putString(String key, String value, boolean commitNow) {
		save(preferences.edit().putString(key, value), commitNow);
	}

	public void putBoolean(String key, boolean value, boolean commitNow) {
		save(preferences.edit().putBoolean(key, value), commitNow);
	}

	public void putInt(String key, int value, boolean commitNow) {
		save(preferences.edit().putInt(key, value), commitNow);
	}

	/**
	 * commit writes synchronously and blocks the calling thread. apply updates memory at once and
	 * writes to disk later, so a crash right afterwards can lose the value.
	 */
	private static void save(SharedPreferences.Editor editor, boolean commitNow) {
		if (commitNow) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
