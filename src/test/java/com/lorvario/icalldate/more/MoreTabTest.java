/*
 * Covers the More tab of a user signed in on tab 4 and each screen its buttons open, with fresh
 * StubServers for every test. Most tests open a screen through SignedIn.open, act on it, then
 * check both what it shows and what the servers or preferences now hold. A result between two
 * separately built activities is handed back by hand with receiveResult.
 */
package com.lorvario.icalldate.more;

import static com.lorvario.icalldate.more.SignedIn.open;
import static com.lorvario.icalldate.more.SignedIn.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.login.EditInfoTest;
import com.lorvario.icalldate.more.about.AboutActivity;
import com.lorvario.icalldate.more.callsettings.CallSettingsActivity;
import com.lorvario.icalldate.more.common.CommonSettingsActivity;
import com.lorvario.icalldate.more.recharge.RechargeActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.umeng.socialize.controller.UMSocialService;
import com.valriren.smartphone.NativeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServers;

/** The More tab of a signed-in user and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private StubServers servers;
	private MainActivity main;

	@Before
	public void signIn() throws Exception {
		servers = StubServers.start();
		SignedIn.addUser(servers, "13905101234", "123456", "小明", "0", "1990-5-20");
		main = SignedIn.signIn("13905101234", "123456", 4);
	}

	@After
	public void stop() {
		servers.stop();
	}

	@Test
	public void headerShowsTheProfileSavedAtSignIn() throws Exception {
		// The header shows the profile added in setup: the nickname, the number, the signature
		// SignedIn.addUser built, the age as the servers computed it, and sex 0 as the male
		// background.
		assertEquals("小明", text(main, R.id.tv_name));
		assertEquals("13905101234", text(main, R.id.tv_number));
		assertEquals("小明的签名", text(main, R.id.tv_theme));
		assertEquals(servers.state.account("8613905101234").getString("age"), text(main, R.id.tv_age));
		assertEquals(R.drawable.more_bg_male, shadowOf(main.findViewById(R.id.ll_sex).getBackground()).getCreatedFromResId());
	}

	@Test
	public void editMyInfoSavesItAndUpdatesTheHeader() throws Exception {
		EditMyInfoActivity edit = open(main, main.findViewById(R.id.rl_info), EditMyInfoActivity.class);
		assertEquals("小明", text(edit, R.id.et_nickname));
		((TextView) edit.findViewById(R.id.et_nickname)).setText("小红");
		((TextView) edit.findViewById(R.id.et_theme)).setText("新的签名");
		edit.findViewById(R.id.rb_female).performClick();
		edit.findViewById(R.id.btn_save).performClick();
		Wait.until(edit::isFinishing);
		// The editor finishes with result code 40 only after the servers saved the new nickname,
		// and sex 1 for the female button.
		assertEquals(40, shadowOf(edit).getResultCode());
		assertEquals("小红", servers.state.account("8613905101234").getString("nickName"));
		assertEquals("1", servers.state.account("8613905101234").getString("sex"));

		// The result goes back to the main screen together with the intent it started; the header
		// then shows the new name, signature and background.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 40, null);
		assertEquals("小红", text(main, R.id.tv_name));
		assertEquals("新的签名", text(main, R.id.tv_theme));
		assertEquals(R.drawable.more_bg_female, shadowOf(main.findViewById(R.id.ll_sex).getBackground()).getCreatedFromResId());
	}

	@Test
	public void editMyInfoKeepsTheJobWhenItsListIsLeftWithoutAChoice() throws Exception {
		// Stores job 3 for this user, so the editor opens with a job already chosen.
		SharedPreferenceUtil.getInstance(main).putString("icall_job_13905101234", "3", true);
		EditMyInfoActivity edit = open(main, main.findViewById(R.id.rl_info), EditMyInfoActivity.class);
		edit.findViewById(R.id.et_job).performClick();
		// Cancelling the job list makes no choice; idling the main looper runs the dialog's
		// pending work before saving, and the stored job must still be 3.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		edit.findViewById(R.id.btn_save).performClick();
		Wait.until(edit::isFinishing);
		assertEquals("3", servers.state.account("8613905101234").getString("job"));
	}

	@Test
	public void editMyInfoTakesAnAlbumPictureThatComesAsItsUriAlone() throws Exception {
		// The manufacturer is set before the editor is built, so the editor sees it from the
		// start.
		ShadowBuild.setManufacturer("Xiaomi");
		EditMyInfoActivity edit = open(main, main.findViewById(R.id.rl_info), EditMyInfoActivity.class);
		edit.findViewById(R.id.img_headpic).performClick();
		// Item 1 is the dialog's second entry; its request is answered with EditInfoTest.picked,
		// and the editor must then show the picture at the width EditInfoTest.shownWidth reports.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, EditInfoTest.picked(edit));
		assertEquals(64, EditInfoTest.shownWidth(edit));
	}

	@Test
	public void updateCheckSaysLatestOrDownloadsTheNewerVersion() throws Exception {
		// With only a 1.0 package on the file server, the check reports that nothing newer exists.
		servers.state.files.put("/icextension/update/icalldate_1.0.apk", new byte[] { 1 });
		main.findViewById(R.id.btn_update).performClick();
		Wait.until(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// A 1.1 package of 5000 zero bytes makes the check offer an update that names 1.1 in its
		// confirm dialog.
		byte[] apk = new byte[5000];
		servers.state.files.put("/icextension/update/icalldate_1.1.apk", apk);
		main.findViewById(R.id.btn_update).performClick();
		// Waits for a dialog that has the content view, so an earlier dialog without one is not
		// taken for the confirm.
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("检测到有新版本1.1,确定要更新吗?", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		File file = new File(Environment.getExternalStorageDirectory(), "icall/update/icalldate_1.1.apk");
		// After confirming, the latest dialog is the progress one; it closes when the download
		// ends, its title set, and the file saved under external storage must match the served
		// bytes.
		Dialog progress = ShadowDialog.getLatestDialog();
		Wait.until(() -> !progress.isShowing());
		assertEquals("下载完成", ((TextView) progress.findViewById(R.id.title)).getText().toString());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aboutShowsTheHelpCenterAndBackCloses() {
		AboutActivity about = open(main, main.findViewById(R.id.btn_about), AboutActivity.class);
		ExpandableListView help = (ExpandableListView) about.findViewById(R.id.elv_more_help);
		// The help adapter is set after the screen opens, so the test waits for it before checking
		// 3 groups and the text of group 1 and its first child.
		Wait.until(() -> help.getExpandableListAdapter() != null);
		assertEquals(3, help.getExpandableListAdapter().getGroupCount());
		assertEquals("话费如何计算?", ((java.util.Map<?, ?>) help.getExpandableListAdapter().getGroup(1)).get("group"));
		assertTrue(((java.util.Map<?, ?>) help.getExpandableListAdapter().getChild(1, 0)).get("child").toString().contains("话费明细"));
		about.findViewById(R.id.ll_back).performClick();
		Wait.until(about::isFinishing);
	}

	@Test
	public void callSettingsSwitchTheCallBackAndShownNumber() {
		CallSettingsActivity settings = open(main, main.findViewById(R.id.btn_call_settings), CallSettingsActivity.class);
		CheckBox callBack = (CheckBox) settings.findViewById(R.id.cb_callback);
		// Call back starts on; both preferences are read with a default of true, so false can only
		// come from a value the clicks wrote.
		assertTrue(callBack.isChecked());
		callBack.performClick();
		((CheckBox) settings.findViewById(R.id.cb_auto_show)).performClick();
		assertFalse(SharedPreferenceUtil.getInstance(settings).getBoolean("icall_call_back", true));
		assertFalse(SharedPreferenceUtil.getInstance(settings).getBoolean("icall_auto_show", true));
		// A freshly built settings screen reads the stored value and shows auto-show unchecked.
		settings = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
		assertFalse(((CheckBox) settings.findViewById(R.id.cb_auto_show)).isChecked());
	}

	@Test
	public void commonSettingsTurnMessageSoundAndVibrationOff() {
		CommonSettingsActivity settings = open(main, main.findViewById(R.id.btn_common_settings), CommonSettingsActivity.class);
		CheckBox remind = (CheckBox) settings.findViewById(R.id.cb_message_remind);
		// One click turns both the voice and vibration flags of ICallApplication off, and a second
		// click turns both on.
		assertTrue(remind.isChecked());
		remind.performClick();
		assertFalse(ICallApplication.IsVoiceOn);
		assertFalse(ICallApplication.IsVibrateOn);
		remind.performClick();
		assertTrue(ICallApplication.IsVoiceOn && ICallApplication.IsVibrateOn);
	}

	@Test
	public void shareHandsTheTextToWeChat() {
		ShareActivity share = open(main, main.findViewById(R.id.btn_share), ShareActivity.class);
		// UMSocialService.SENT collects each sent text with its platform tag; after the success
		// toast it must hold the share text.
		share.findViewById(R.id.ll_wechat).performClick();
		Wait.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(UMSocialService.SENT.contains("WEIXIN: " + share.getString(R.string.share_content1)));
	}

	@Test
	public void rechargeIsUnpaidAndTheBalanceStays_untilPaid() throws Exception {
		RechargeActivity recharge = open(main, main.findViewById(R.id.btn_recharge), RechargeActivity.class);
		// Waits for the balance fetched from the servers: 0.00 for a new user.
		Wait.until(() -> text(recharge, R.id.tv_recharge_banlance).equals("0.00元"));
		((TextView) recharge.findViewById(R.id.et_money)).setText("50");
		recharge.findViewById(R.id.ll_zhifubao).performClick();
		// While the servers report no payment, the screen shows a toast, and the stored balance
		// stays 0.00.
		Wait.until(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.00", servers.state.account("8613905101234").getString("balance"));

		// Once paid is set, the same recharge of 50 raises the shown balance to 50.00.
		servers.state.paid = true;
		recharge.findViewById(R.id.ll_zhifubao).performClick();
		Wait.until(() -> text(recharge, R.id.tv_recharge_banlance).equals("50.00元"));
	}

	@Test
	public void exitStopsTheServices() {
		main.findViewById(R.id.btn_exit).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("是否退出软件?", ((TextView) confirm.findViewById(R.id.tv_content)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		// Confirming stops two services, read back in the order they were stopped: ICallService
		// first, then NativeService.
		Intent first = shadowOf(main.getApplication()).getNextStoppedService();
		Intent second = shadowOf(main.getApplication()).getNextStoppedService();
		assertEquals(ICallService.class.getName(), first.getComponent().getClassName());
		assertEquals(NativeService.class.getName(), second.getComponent().getClassName());
	}
}
