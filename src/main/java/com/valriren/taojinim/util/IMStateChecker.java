/*
 * Watches the IM connection on a timer. Every 30 seconds it asks the listener whether the socket
 * is alive and sends a heartbeat if it is. Otherwise it reports a disconnect and asks the listener
 * to reconnect, up to five times, then reports failure on each tick until cancelReConnection
 * resets the count. Every method takes the same lock, so the count is never read and changed at
 * once.
 */
package com.valriren.taojinim.util;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * IM连接检测: 定时发心跳, 发现断线时重连, 多次重连不上则报告失败
 */
public class IMStateChecker {
	private static final long PERIOD_SECONDS = 30;
	private static final int MAX_RECONNECTIONS = 5;
	private static IMStateChecker instance;
	private ScheduledExecutorService timer;
	private int reconnections;

	public interface IMStateListener {
		void onDisConnection();

		void onReConnection();

		void onReConnectFailed();

		boolean detectSocketConnection();

		void sendHeartBeat();
	}

	public static synchronized IMStateChecker getInstance() {
		if (instance == null) {
			instance = new IMStateChecker();
		}
		return instance;
	}

	public synchronized void registerIMStateListener(Context context, final IMStateListener listener) {
		// Stops any earlier timer, so only one listener is checked at a time; the reconnect count
		// is not reset here.
		release();
		timer = Executors.newSingleThreadScheduledExecutor();
		// With a fixed delay, the next check starts 30 seconds after the last one ends, so a slow
		// reconnect never overlaps the next check.
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				check(listener);
			}
		}, PERIOD_SECONDS, PERIOD_SECONDS, TimeUnit.SECONDS);
	}

	private synchronized void check(IMStateListener listener) {
		if (listener.detectSocketConnection()) {
			listener.sendHeartBeat();
		} else if (reconnections < MAX_RECONNECTIONS) {
			reconnections++;
			listener.onDisConnection();
			listener.onReConnection();
		} else {
			// Failure is reported again on every tick until cancelReConnection runs or the timer
			// is released.
			listener.onReConnectFailed();
		}
	}

	/** 登录成功后, 重连次数清零 */
	public synchronized void cancelReConnection() {
		reconnections = 0;
	}

	public synchronized void release() {
		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
	}
}
