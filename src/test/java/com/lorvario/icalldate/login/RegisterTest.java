/*
 * Tests for registration, where the code comes from an incoming call, for refused registrations
 * and for password recovery of known numbers only. type and text read and write views by id. The
 * first test continues past registration: it completes the profile with EditInfoTest.complete,
 * clears local preferences and signs in through SignedIn, then checks the nickname on the More
 * header and in the profile editor.
 */
package com.lorvario.icalldate.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.more.EditMyInfoActivity;
import com.lorvario.icalldate.more.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends WithServers {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void registerWithTheCodeFromTheCall() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_username, "13800002222");
		register.findViewById(R.id.get_code).performClick();
		// Asking for a code starts a countdown shown on the button, which stays disabled
		// meanwhile.
		Wait.until(() -> text(register, R.id.get_code).equals("59秒"));
		assertFalse(register.findViewById(R.id.get_code).isEnabled());

		// The code call rings: the phone's state changes and the platform broadcasts it.
		shadowOf((TelephonyManager) register.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "055500000000");
		register.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "055500000000"));
		Wait.until(() -> text(register, R.id.register_code).matches("\\d{6}"));

		type(register, R.id.register_password, "pw1");
		type(register, R.id.register_password_confirm, "pw1");
		register.findViewById(R.id.register).performClick();
		// Registration is refused until the terms box is checked.
		assertEquals("您尚未读服务条款", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.register_terms).performClick();
		Intent terms = shadowOf(register).getNextStartedActivity();
		Activity service = Robolectric.buildActivity(ServiceActivity.class, terms).setup().get();
		// The terms link opens ServiceActivity showing the terms text.
		assertTrue(text(service, R.id.tv_terms).startsWith("使用本软件即表示您同意"));

		((CheckBox) register.findViewById(R.id.checkBox_service)).setChecked(true);
		register.findViewById(R.id.register).performClick();
		Wait.until(register::isFinishing);
		assertEquals(EditInfoActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		// The account is stored under "86" plus the number, with the password exactly as typed.
		assertEquals("pw1", servers.state.account("8613800002222").optString("password"));

		// completed without a picture, then signed in on a phone that kept nothing: the More header and 编辑资料 show it
		EditInfoTest.complete(Robolectric.buildActivity(EditInfoActivity.class).setup().get());
		RuntimeEnvironment.getApplication().getSharedPreferences("icalldate", 0).edit().clear().commit();
		// Clearing preferences first means the nickname shown afterwards comes from the server.
		MainActivity main = SignedIn.signIn("13800002222", "pw1", 4);
		assertEquals("Lin", text(main, R.id.tv_name));
		assertEquals("Lin", text(SignedIn.open(main, main.findViewById(R.id.rl_info), EditMyInfoActivity.class), R.id.et_nickname));
	}

	@Test
	public void registeredNumberOrWrongCodeIsRefused() {
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.register_username, "13905101234");
		type(register, R.id.register_code, "123456");
		type(register, R.id.register_password, "pw1");
		type(register, R.id.register_password_confirm, "pw1");
		((CheckBox) register.findViewById(R.id.checkBox_service)).setChecked(true);
		register.findViewById(R.id.register).performClick();
		// An already registered number is refused even though a code was typed.
		Wait.until(() -> "该号码已注册".equals(ShadowToast.getTextOfLatestToast()));

		type(register, R.id.register_username, "13800003333");
		register.findViewById(R.id.get_code).performClick();
		// For a new number, a code is requested and the typed "123456" is then rejected as wrong.
		Wait.until(() -> !((Button) register.findViewById(R.id.get_code)).isEnabled());
		register.findViewById(R.id.register).performClick();
		Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void findPasswordOfAKnownNumberOnly() {
		Activity find = Robolectric.buildActivity(FindPassWordActivity.class).setup().get();
		type(find, R.id.forget_username, "13800004444");
		find.findViewById(R.id.find_password).performClick();
		Wait.until(() -> "该账号未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(find, R.id.forget_username, "13905101234");
		find.findViewById(R.id.find_password).performClick();
		Wait.until(() -> find.getString(R.string.find_password_success).equals(ShadowToast.getTextOfLatestToast()));
		find.findViewById(R.id.find_password).performClick();
		// A second submission is refused at once, without waiting for the server.
		assertEquals("请勿重复提交", ShadowToast.getTextOfLatestToast());
	}
}
