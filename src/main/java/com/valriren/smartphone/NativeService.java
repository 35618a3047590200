package com.valriren.smartphone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The smartphone SDK's background service, which keeps the SIP engine running. */
public class NativeService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
