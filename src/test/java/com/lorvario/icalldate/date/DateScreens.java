/*
 * Gathers the helpers shared by the date tests. start() brings up stub servers with ME registered
 * and set as ICallApplication.USERNAME, and post() creates other accounts and their dates through
 * the same BaseInterfaces calls the app makes. The screen helpers run against Robolectric's paused
 * main looper: each tap is followed by idle(), which advances the clock by 200 ms so that posted
 * work and short delays run. The list helpers allow for the header and footer that the app's lists
 * carry around their items.
 */
package com.lorvario.icalldate.date;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.interfac.BaseInterfaces;
import com.lorvario.icalldate.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import stubserver.StubServers;

/**
 * What the date tests share: the replacement servers with a signed-in user, dates other accounts
 * post as the app posts them, and the taps on the screens, their popups, wheels and pickers.
 */
public class DateScreens {
	public static final String ME = "13900000001";

	/** The servers, with ME signed in (a woman born 1996-3-8) at the app's default position. */
	public static StubServers start() throws Exception {
		StubServers servers = StubServers.start();
		servers.state.addUser(ME, "123456", "小美", "1", "1996-3-8");
		// Set before any screen is built, so the screens act as ME.
		ICallApplication.USERNAME = ME;
		return servers;
	}

	/** Another account and its open date of a kind (style) at place, for tomorrow. */
	public static void post(StubServers servers, String phone, String sex, String birthday, String style, String place) throws Exception {
		// Accounts are keyed by the number with the 86 prefix, and each is created only once so
		// that several dates can share it. The name uses the digits from index 7, so "13900000002"
		// becomes "用户0002".
		if (servers.state.account("86" + phone) == null) {
			servers.state.addUser(phone, "123456", "用户" + phone.substring(7), sex, birthday);
		}
		// The digits and colon in the pattern are not pattern letters, so they print as they
		// stand: the result is the day after now, at 19:00.
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd 19:00").format(new Date(System.currentTimeMillis() + 86400000L));
		// Style "3" is posted through PostTravel; every other style goes through PostDate, which
		// receives the style itself.
		if (style.equals("3")) {
			BaseInterfaces.PostTravel(null, "86" + phone, place, "结伴出发", tomorrow, "2", "31.49", "120.31", "无锡", "1", "1", "");
		} else {
			BaseInterfaces.PostDate(null, style, "86" + phone, place, "无锡市中山路", "http://i.meituan.com/poi/101", "一起吧",
					tomorrow, "2", "31.49", "120.31", "2", "");
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	public static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	/** Lets a screen's animations run (a pager's page change) by drawing it as time passes. */
	public static void settle(Activity screen) {
		View root = screen.getWindow().getDecorView();
		// Needs a view that has already been laid out, because a zero width or height cannot make
		// a bitmap. The loop of 20 rounds at 50 ms each draws one frame per step and covers one
		// second in all.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			root.draw(new Canvas(bitmap));
		}
	}

	public static void click(Activity screen, int id) {
		click(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** A list of the app's (header first, footer last) once it shows rows, laid out. */
	public static ListView rows(ListView list, int rows) {
		// The count includes the header and the footer, so 10 results mean waiting for a count of
		// 12.
		Wait.until(() -> list.getCount() == rows + 2);
		idle();
		return list;
	}

	/** Pulls a list down from its top and lets go, as a finger would to refresh it. */
	public static void pullDown(ListView list) {
		// Each pair is an action and a y position at x 100: down at 50, moves to 100 and 250, then
		// up at 250, a 200 px pull in all.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 250 },
				{ MotionEvent.ACTION_UP, 250 } }) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 100, step[1], 0));
		}
		idle();
	}

	/** The row shown for position (1 is the first item, after the header). */
	public static View row(ListView list, int position) {
		// getChildAt counts only the children on screen, so the first visible position is
		// subtracted; the result is null when the row is off screen.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The content of the popup shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Turns a wheel down by rows and lets it go, as a finger would. */
	public static void turn(WheelView wheel, int rows) {
		// Idling first lets the wheel lay out, so its row height is not zero.
		idle();
		// Scrolls by the given number of rows times the height of the first row inside the wheel's
		// first child, then sends an ACTION_UP so the wheel settles as it would when a finger
		// lifts.
		wheel.scrollTo(0, rows * ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight());
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		idle();
	}

	/** The screen from started for a result, shown. */
	public static <T extends Activity> T opened(Activity from, Class<T> type) {
		// Only peeks, so the same intent stays queued for back() to consume later; a different
		// screen fails the test.
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		if (!next.intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next.intent.getComponent());
		}
		return Robolectric.buildActivity(type, next.intent).setup().get();
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	public static void back(Activity from, Activity screen) {
		// Consumes the queued intent, so this is called once after opened() for the same screen,
		// then passes on the result code and data that screen set.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}
}
