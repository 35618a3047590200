package com.lorvario.icalldate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The app's background service, started after sign-in and stopped at exit. */
public class ICallService extends Service {
	private static ICallService instance;

	public static ICallService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
