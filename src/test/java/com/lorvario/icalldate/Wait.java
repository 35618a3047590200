/*
 * Polls for tests whose results come from worker threads. Each round runs the paused main looper
 * for 100 ms of simulated time, then sleeps 20 ms of real time. It fails after about 15 real
 * seconds.
 */
package com.lorvario.icalldate;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: the replies of the worker threads arrive there. */
public class Wait {
	public static void until(BooleanSupplier condition) {
		// The deadline is wall-clock time, not looper time, because the worker threads run in real
		// time.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Advancing the looper delivers the messages the workers posted and fires timers that
			// are due. The sleep gives the threads real time to post more.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
