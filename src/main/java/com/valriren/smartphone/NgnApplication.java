package com.valriren.smartphone;

import android.app.Application;

/** The smartphone SDK's application: the app's own application extends it. */
public class NgnApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
