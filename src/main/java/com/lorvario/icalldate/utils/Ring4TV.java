/*
 * Keeps at most one looping player for the whole process in a static field. Both methods are
 * synchronized on the class, so a start and a stop can't interleave.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays a ring-back tone over and over until it is stopped. */
public class Ring4TV {
	private static MediaPlayer player;

	public static synchronized void startRing(Context context, int rawResId) {
		// Any tone already playing is released first, so a new start replaces it instead of
		// layering over it.
		stopRing();
		player = MediaPlayer.create(context, rawResId);
		if (player != null) {
			player.setLooping(true);
			player.start();
		}
	}

	public static synchronized void stopRing() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
