/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the stack's application, which gives the stack its context and the phone's audio settings.
 */
package org.doubango.ngn;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

public class NgnApplication extends Application {
	private static NgnApplication sInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static Context getContext() {
		return sInstance;
	}

	public static AudioManager getAudioManager() {
		return (AudioManager) sInstance.getSystemService(Context.AUDIO_SERVICE);
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Devices that switch the speaker only in call mode; the stand-in knows none. */
	public static boolean useSetModeToHackSpeaker() {
		return false;
	}
}
