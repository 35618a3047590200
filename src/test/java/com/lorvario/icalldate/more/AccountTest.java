/*
 * Drives the account management screen of a signed-in user through its entries: information,
 * password change, password recovery, switching and binding accounts. Each test clicks an entry,
 * waits until its form is in the view hierarchy, fills it through type, then checks the toast, the
 * next started screen, the saved preferences or the servers' state. Several tests then sign in
 * again on a new sign-in screen, so a change is judged by what the servers now accept. Three tests
 * pop the form off the back stack before the reply arrives.
 */
package com.lorvario.icalldate.more;

import static com.lorvario.icalldate.more.SignedIn.next;
import static com.lorvario.icalldate.more.SignedIn.open;
import static com.lorvario.icalldate.more.SignedIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.login.LoginActivity;
import com.lorvario.icalldate.login.WelcomeActivity;
import com.lorvario.icalldate.more.account.AccountManagementActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServers;

/** Account management, opened from the More tab: its five screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StubServers servers;
	private MainActivity main;
	private AccountManagementActivity account;

	@Before
	public void openAccountManagement() throws Exception {
		servers = StubServers.start();
		SignedIn.addUser(servers, "13905101234", "123456", "小明", "0", "1990-5-20");
		// Tab 4 is the one whose view holds the account button that is clicked next.
		main = SignedIn.signIn("13905101234", "123456", 4);
		account = open(main, main.findViewById(R.id.btn_account), AccountManagementActivity.class);
	}

	@After
	public void stop() {
		servers.stop();
	}

	private void type(int id, String text) {
		((TextView) account.findViewById(id)).setText(text);
	}

	/** Changes the password from 123456 to 654321 on the account screen. */
	private void modifyPassword() {
		account.findViewById(R.id.ll_modify_pwd).performClick();
		// The form's fields may not exist right after the click, so typing waits for the first of
		// them; earlier, findViewById would return null and the cast call would fail.
		Wait.until(() -> account.findViewById(R.id.et_old_pwd) != null);
		type(R.id.et_old_pwd, "123456");
		type(R.id.et_new_pwd, "654321");
		type(R.id.et_confirm_pwd, "654321");
		account.findViewById(R.id.btn_ok).performClick();
	}

	/** Asks for the password of 13905101234 to be sent to the phone. */
	private void findPassword() {
		account.findViewById(R.id.ll_find_pwd).performClick();
		Wait.until(() -> account.findViewById(R.id.forget_username) != null);
		type(R.id.forget_username, "13905101234");
		account.findViewById(R.id.find_password).performClick();
	}

	/** Opens binding and gives 13505101234 as the new number, twice. */
	private void openBind() {
		account.findViewById(R.id.ll_bind_account).performClick();
		Wait.until(() -> account.findViewById(R.id.et_new_account) != null);
		type(R.id.et_new_account, "13505101234");
		type(R.id.et_confirm_account, "13505101234");
	}

	/** Signs in on a new sign-in screen; the toast it shows, or null when it opens the main screen. */
	private String logIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_username)).setText(phone);
		((TextView) login.findViewById(R.id.login_password)).setText(password);
		// Clears earlier toasts so the wait below reacts only to this attempt.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// A successful sign-in shows as the screen finishing; a refusal shows as a toast.
		Wait.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		// A finishing screen wins even if a toast also appeared, so success always returns null.
		return login.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void accountInfoShowsBalanceRegistrationAndNoPackage() {
		account.findViewById(R.id.ll_account_info).performClick();
		// The balance view can exist before its value is filled in, so the wait also needs
		// non-empty text before the assertions read it.
		Wait.until(() -> account.findViewById(R.id.tv_account_banlance) != null && text(account, R.id.tv_account_banlance).length() > 0);
		assertEquals("13905101234", text(account, R.id.tv_account));
		assertEquals("0.00元", text(account, R.id.tv_account_banlance));
		// The expected registration date is today's, formatted with the same yyyy-MM-dd pattern
		// the screen uses.
		assertEquals("注册日期: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(account, R.id.tv_time));
		assertEquals("您尚未购买任何套餐", text(account, R.id.tv_youxiaoqi));
	}

	@Test
	public void modifyPasswordThenOnlyTheNewOneLogsIn() {
		modifyPassword();
		// A successful change sends the user to the sign-in screen and finishes both the main and
		// the account screens.
		assertEquals(LoginActivity.class.getName(), next(account).getComponent().getClassName());
		assertTrue(main.isFinishing() && account.isFinishing());

		// The old password must now be refused with a toast and the new one must sign in, so the
		// servers really stored the change.
		assertEquals("密码错误", logIn("13905101234", "123456"));
		assertNull(logIn("13905101234", "654321"));
	}

	@Test
	public void findPasswordSendsItToThePhone() {
		findPassword();
		Wait.until(() -> account.getString(R.string.find_password_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changeAccountStartsOverAsTheOtherAccount() throws Exception {
		SignedIn.addUser(servers, "13800001111", "abcdef", "小芳", "1", "1995-3-8");
		// The first-start preference is set to true before switching, so the welcome screen built
		// below starts in that state.
		SharedPreferenceUtil.getInstance(account).putBoolean("icalldate_isfirst_start", true, true);
		account.findViewById(R.id.ll_change_account).performClick();
		Wait.until(() -> account.findViewById(R.id.et_account) != null);
		type(R.id.et_account, "13800001111");
		type(R.id.et_password, "abcdef");
		account.findViewById(R.id.btn_ok).performClick();
		Intent welcome = next(account);
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		// The welcome screen is built from the intent the switch produced; it must go on to the
		// main screen with the static USERNAME now the second account.
		Activity started = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		assertEquals(MainActivity.class.getName(), next(started).getComponent().getClassName());
		assertEquals("13800001111", ICallApplication.USERNAME);
	}

	@Test
	public void bindANewNumberWithItsCodeThenSignInWithIt() throws Exception {
		openBind();
		account.findViewById(R.id.btn_code).performClick();
		Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The servers keep each sent code under the number with its 86 prefix, so the test reads
		// back the code that was really issued.
		type(R.id.et_code, servers.state.codes.get("8613505101234"));
		account.findViewById(R.id.btn_ok).performClick();
		assertEquals(LoginActivity.class.getName(), next(account).getComponent().getClassName());
		// Binding replaces the saved sign-in name with the new number.
		assertEquals("13505101234", SharedPreferenceUtil.getInstance(account).getString("login_username"));

		// The old number is now unknown to the servers, while the new one signs in with the
		// unchanged password.
		assertEquals("该账号未注册", logIn("13905101234", "123456"));
		assertNull(logIn("13505101234", "123456"));
	}

	@Test
	public void afterTheScreenIsRecreatedItsEntriesStillOpen() {
		// recreate() tears down and rebuilds the activity; its entries must still open afterwards.
		AccountManagementActivity again = Robolectric.buildActivity(AccountManagementActivity.class, account.getIntent()).setup().recreate().get();
		again.findViewById(R.id.ll_account_info).performClick();
		Wait.until(() -> again.findViewById(R.id.tv_account_banlance) != null);
	}

	@Test
	public void bindWithAWrongCodeSaysSo_alsoAfterGoingBack() {
		openBind();
		// A code the servers never issued is refused with a toast.
		type(R.id.et_code, "000000");
		account.findViewById(R.id.btn_ok).performClick();
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The same wrong code is sent again and the form is popped before the reply is awaited, so
		// the toast must still appear once the form is gone.
		ShadowToast.reset();
		account.findViewById(R.id.btn_ok).performClick();
		account.getSupportFragmentManager().popBackStackImmediate();
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void findPasswordAnswersAfterGoingBack() {
		findPassword();
		// The form leaves the back stack right after the request is sent; the success toast must
		// still come.
		account.getSupportFragmentManager().popBackStackImmediate();
		Wait.until(() -> account.getString(R.string.find_password_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void modifyPasswordAnswersAfterGoingBack() {
		modifyPassword();
		// With the password form gone, the reply must still lead to the sign-in screen and store
		// the new password in preferences.
		account.getSupportFragmentManager().popBackStackImmediate();
		assertEquals(LoginActivity.class.getName(), next(account).getComponent().getClassName());
		assertEquals("654321", SharedPreferenceUtil.getInstance(account).getString("login_password"));
	}
}
