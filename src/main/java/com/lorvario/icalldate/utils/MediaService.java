/*
 * A started service that owns one looping MediaPlayer for a raw sound. The first start creates and
 * plays it, later starts leave it playing, and stopping the service releases it.
 */
package com.lorvario.icalldate.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.lorvario.icalldate.R;

/** Plays the search music in a loop while the approach tab looks for a stranger. */
public class MediaService extends Service {
	private MediaPlayer player;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every startService call reaches this method again, and the null check keeps a second
		// player from overlapping the first.
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.bg_mic);
			if (player != null) {
				player.setLooping(true);
				player.start();
			}
		}
		// If the system kills the service, it is not restarted, so the music does not come back on
		// its own.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
