/*
 * Tests for the login screen and for auto-login from the welcome screen, run against WithServers.
 * Before each test an incomplete account is added. login types the credentials, presses the
 * button, waits until the screen finishes or shows the expected toast, and returns the next
 * started activity. launch builds the welcome screen, advances the main looper two seconds and
 * waits for it to finish.
 */
package com.lorvario.icalldate.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends WithServers {
	@Before
	public void addAnIncompleteUser() throws Exception {
		// isCompleted "0" makes this account's login go to EditInfoActivity rather than the main
		// screen.
		servers.state.addUser("13800001111", "half", "", "0", "").put("isCompleted", "0");
	}

	/** Types the account into the login screen, presses login and waits for the screen to react. */
	static Intent login(Activity login, String phone, String password, String toast) {
		((EditText) login.findViewById(R.id.login_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		// Callers that expect navigation pass an empty toast, so in practice the wait ends when
		// the screen finishes.
		Wait.until(() -> login.isFinishing() || toast.equals(ShadowToast.getTextOfLatestToast()));
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void refusedLogins_andAnIncompleteProfileGoesToEditInfo() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are refused right away, since the toasts are asserted without waiting.
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.login_username)).setText("13905101234");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		login(login, "13905101234", "wrong", "密码错误");
		login(login, "13700000000", "secret", "该账号未注册");
		// A right password on an incomplete profile opens the profile editor.
		assertEquals(EditInfoActivity.class.getName(), login(login, "13800001111", "half", "").getComponent().getClassName());
	}

	@Test
	public void rightPasswordStartsTheServiceAndOpensMain() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), login(login, "13905101234", "secret", "").getComponent().getClassName());
		assertEquals(ICallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		// A successful login keeps the number under USERNAME2 for later automatic logins.
		assertEquals("13905101234", SharedPreferenceUtil.getInstance(login).getString("USERNAME2"));
	}

	@Test
	public void autoLoginWithTheSavedAccount() {
		SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		// With these three values stored, the welcome screen logs in by itself.
		prefs.putBoolean("icalldate_isfirst_start", true, true);
		prefs.putString("USERNAME2", "13905101234", true);
		prefs.putString("PASSWORD2", "secret", true);
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(ICallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Once the saved password stops matching, auto-login falls back to the login screen with
		// the wrong-password toast.
		prefs.putString("PASSWORD2", "changed", true);
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
	}

	private static Intent launch() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advancing the clock two seconds lets the welcome screen's delayed work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Wait.until(welcome::isFinishing);
		return shadowOf(welcome).getNextStartedActivity();
	}
}
