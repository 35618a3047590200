/*
 * Alerts the user to a new message in two ways. notice plays the default notification sound or
 * vibrates for 300 ms, depending on the phone's ringer mode. titlebarNotice hands the message's
 * Bundle to a broadcast, and a receiver there posts the status-bar notice. Both need only a
 * Context and keep no state.
 */
package com.valriren.taojinim.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;

/**
 * 新消息提醒
 */
public class MessageNoticeUtil {
	/** 按手机的情景模式响铃或振动 */
	public static void notice(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// In silent mode neither branch matches, so nothing plays and nothing vibrates.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// RingtoneManager.getRingtone returns null when no ringtone can be loaded for the URI,
			// so the play call is guarded.
			if (ringtone != null) {
				ringtone.play();
			}
		} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		}
	}

	/** 状态栏提醒: 广播 IMMessageNotice, 由应用的接收者显示通知 */
	public static void titlebarNotice(Context context, Bundle bundle) {
		Intent intent = new Intent("IMMessageNotice");
		// The receiver reads the message fields as extras of this intent.
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
