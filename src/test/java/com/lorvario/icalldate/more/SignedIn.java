/*
 * Shares steps that the More and main-screen tests repeat: adding a complete user to the servers,
 * signing in through a real sign-in screen, and opening the screen a click starts. Each step waits
 * through Wait.until and reads started intents from Robolectric shadows, so callers never handle
 * asynchronous replies themselves.
 */
package com.lorvario.icalldate.more;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.login.LoginActivity;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;

import stubserver.StubServers;

/** Test steps shared by the main-screen and More tests: a user who signs in, and screens opened. */
public class SignedIn {
	/** A registered user with a complete profile and a head picture, as after finishing sign-up. */
	public static void addUser(StubServers servers, String phone, String password, String nick, String sex, String birthday) throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// An 8 by 8 bitmap compressed to JPEG at quality 90 gives a small real picture, served at
		// the path the account's headImg field points to.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		servers.state.files.put("/icextension/headimg/" + phone + ".jpg", jpeg.toByteArray());
		// state.addUser returns the account object, so the head picture path and a signature built
		// from the nickname are added to the stored account.
		servers.state.addUser(phone, password, nick, sex, birthday).put("headImg", "headimg/" + phone + ".jpg").put("sign", nick + "的签名");
	}

	/** Signs in on the sign-in screen; the main screen it opens, shown on tab (or its first tab when tab is -1). */
	public static MainActivity signIn(String phone, String password, int tab) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		Intent main = next(login);
		// state stays null for -1 or any other negative tab, which builds the main screen with no
		// saved state.
		Bundle state = null;
		if (tab >= 0) {
			// The main screen as recreated on that tab, which it shows without making the first tab's fragment.
			state = new Bundle();
			state.putInt("tab", tab);
		}
		// setup(state) hands the bundle over as saved instance state, as a recreated activity
		// would get it.
		return state == null ? Robolectric.buildActivity(MainActivity.class, main).setup().get()
				: Robolectric.buildActivity(MainActivity.class, main).setup(state).get();
	}

	/** Waits for the screen that activity starts and returns its intent. */
	public static Intent next(Activity activity) {
		// A one-element array lets the lambda store the intent, because the locals it captures
		// must be effectively final; each poll consumes one started intent.
		Intent[] next = new Intent[1];
		Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks view and opens the screen that activity starts because of it. */
	public static <T extends Activity> T open(Activity activity, View view, Class<T> screen) {
		view.performClick();
		Intent intent = next(activity);
		// Fails with the name of the screen actually started, so a wrong navigation shows where it
		// went.
		if (!intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("opened " + intent.getComponent().getClassName());
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Throws if no view has that id or if the view is not a TextView.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
