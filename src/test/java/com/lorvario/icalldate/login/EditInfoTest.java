/*
 * Tests for the profile-completion screen: choosing a picture from camera or album, one toast per
 * missing field in a fixed order, and a full save that reaches the server and comes back on a
 * later login. It extends WithServers, whose servers.state holds accounts and served files. open
 * sets ICallApplication's static credentials before building the screen. complete, picked and
 * shownWidth are static so other tests can reuse them, as RegisterTest does with complete.
 */
package com.lorvario.icalldate.login;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditInfoTest extends WithServers {

	private static Activity open(String phone, String password) {
		// These statics must be set before the build, as the activity starts with whatever they
		// hold.
		ICallApplication.USERNAME = phone;
		ICallApplication.PASSWORD = password;
		return Robolectric.buildActivity(EditInfoActivity.class).setup().get();
	}

	/** Chooses "camera" (0) or "album" (1) and answers the picture screen with data. */
	private static void picture(Activity edit, int item, Intent data) {
		edit.findViewById(R.id.img_headpic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The picture screen is answered with RESULT_OK and the given data.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
	}

	private static void birthday(Activity edit, int year, int month, int day) {
		edit.findViewById(R.id.et_age).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so month 4 is May and is saved as "1990-5-20".
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the date button posts before the caller checks fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String saveToast(Activity edit) {
		edit.findViewById(R.id.btn_save).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Fills in a woman, Lin, born 1990-5-20, in finance (the area as looked up), and saves it: the main screen opens. */
	static void complete(Activity edit) {
		// The area is filled by a lookup; saving before it arrives would fail on the missing area.
		Wait.until(() -> ((TextView) edit.findViewById(R.id.et_area)).length() > 0);
		((EditText) edit.findViewById(R.id.et_nickname)).setText("Lin");
		((RadioButton) edit.findViewById(R.id.rb_female)).setChecked(true);
		((EditText) edit.findViewById(R.id.et_theme)).setText("hi");
		birthday(edit, 1990, 4, 20);
		edit.findViewById(R.id.et_job).performClick();
		ListView jobs = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_ages);
		// Row 3 is the job that is later shown as "金融/银行/投资/保险" and stored as "3".
		jobs.performItemClick(jobs.getAdapter().getView(3, null, jobs), 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.btn_save).performClick();
		Wait.until(edit::isFinishing);
		// A complete save finishes the screen and starts the main screen.
		assertEquals(MainActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
	}

	/** A picture 64 wide picked from the album, answered as its Uri alone. */
	public static Intent picked(Activity edit) throws Exception {
		File file = new File(edit.getFilesDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// A 64 by 48 PNG is written, and the intent holds only its Uri, with no extras.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Intent().setData(Uri.fromFile(file));
	}

	public static int shownWidth(Activity edit) {
		// Tests compare this with 64, the width written by picked.
		return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_headpic)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void pictureFromTheAlbum_andEachEmptyFieldsToast() throws Exception {
		Activity edit = open("13700000000", "pw");
		picture(edit, 1, picked(edit));
		assertEquals(64, shownWidth(edit));

		// Each save reports only the first missing field, in the order nickname, signature, birth
		// date, area, job.
		assertEquals("您尚未输入昵称", saveToast(edit));
		((EditText) edit.findViewById(R.id.et_nickname)).setText("Lin");
		assertEquals("您尚未输入个性签名", saveToast(edit));
		((EditText) edit.findViewById(R.id.et_theme)).setText("hi");
		assertEquals("请选择出生日期", saveToast(edit));
		birthday(edit, 1990, 4, 20);
		assertEquals("您尚未输入地区", saveToast(edit));
		((EditText) edit.findViewById(R.id.et_area)).setText("南京");
		assertEquals("请选择职业", saveToast(edit));
	}

	@Test
	public void pictureFromTheAlbumOnAXiaomiThatAnswersWithTheUriAlone() throws Exception {
		// The manufacturer is changed through ShadowBuild, and the same album picture is still
		// shown 64 wide.
		ShadowBuild.setManufacturer("Xiaomi");
		Activity edit = open("13700000000", "pw");
		picture(edit, 1, picked(edit));
		assertEquals(64, shownWidth(edit));
	}

	@Test
	public void completeTheProfile_thenLaterLoginsCarryIt() throws Exception {
		// The stored account key is the number with "86" in front; isCompleted "0" marks the
		// profile as unfinished.
		servers.state.account("8613905101234").put("isCompleted", "0");
		Activity edit = open("13905101234", "secret");
		Wait.until(() -> "无锡".equals(((TextView) edit.findViewById(R.id.et_area)).getText().toString()));
		// The looked-up area is shown but cannot be focused for typing.
		assertFalse(edit.findViewById(R.id.et_area).isFocusable());

		// A camera answer carries its picture as a 40 by 40 bitmap in the "data" extra.
		picture(edit, 0, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		complete(edit);
		assertEquals("金融/银行/投资/保险", ((TextView) edit.findViewById(R.id.et_job)).getText().toString());
		assertEquals(ICallService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		JSONObject account = servers.state.account("8613905101234");
		// isCompleted turns to "1"; sex is "1" for the female button; the day has no zero padding;
		// the region comes from the lookup; the job is the row index 3.
		assertEquals("1|Lin|1|hi|1990-5-20|无锡|3", String.join("|", account.getString("isCompleted"), account.getString("nickName"),
				account.getString("sex"), account.getString("sign"), account.getString("day"), account.getString("region"), account.getString("job")));
		// headImg names the uploaded file, which the server holds under /icextension/.
		byte[] served = servers.state.files.get("/icextension/" + account.getString("headImg"));
		assertNotNull(served);

		// A later login, on a phone that has nothing kept, gets the profile and the picture back.
		File local = new File(Environment.getExternalStorageDirectory(), "icalldate/headpic/13905101234/headpic.jpg");
		// Clearing the "icalldate" preferences makes the later login start with nothing kept
		// locally.
		RuntimeEnvironment.getApplication().getSharedPreferences("icalldate", 0).edit().clear().commit();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), LoginTest.login(login, "13905101234", "secret", "").getComponent().getClassName());
		SharedPreferenceUtil prefs = SharedPreferenceUtil.getInstance(login);
		// Keys are suffixed with the phone number; the job is kept as its index.
		assertEquals("Lin|3|" + account.getString("headImg"), prefs.getString("icall_name_13905101234") + "|" + prefs.getString("icall_job_13905101234")
				+ "|" + prefs.getString("icall_headpic_13905101234"));
		// The picture is downloaded after login, so the file is compared only once it reaches the
		// served length.
		Wait.until(() -> local.length() == served.length);
		assertArrayEquals(served, Files.readAllBytes(local.toPath()));
	}
}
