/*
 * Drives MainActivity's approach tab against stub servers seeded with three users: the signed-in
 * 13905100001 (sex "0"), 小美 (sex "1") and 大壮 (sex "0"). The tests cover the online count and
 * male-to-female ratio, the filter dialog's effect on SharedPreferences and on the server's
 * isRefused flag, destroying the screen while a match is about to show, and a full search. The
 * search test goes through matching an online user, calling, finding her offline, calling again
 * and cancelling.
 */
package com.lorvario.icalldate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.approach.ApproachCallingActivity;
import com.lorvario.icalldate.utils.MediaService;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.view.dialog.ApproachDialog;
import com.lorvario.icalldate.view.dialog.SelectDialog;
import com.valriren.taojinim.ImPeer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ApproachedFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServers servers;
	/**
	 * Kept so tearDown can destroy the activity; a test that destroys it itself sets this to null
	 * so it is not destroyed twice.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		servers.state.addUser("13905100001", "secret1", "小林", "0", "1990-04-01");
		servers.state.addUser("13905100002", "secret2", "小美", "1", "2004-01-01").put("sign", "爱旅行");
		servers.state.addUser("13905100003", "secret3", "大壮", "0", "1994-01-01");
		// Set before any activity is built so the screen signs in as the first user.
		ICallApplication.USERNAME = "13905100001";
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.destroy();
		}
		servers.stop();
	}

	/** The main screen signed in, on the approach tab. */
	private MainActivity approachTab() {
		Bundle tab = new Bundle();
		tab.putInt("tab", 1);
		// setup(Bundle) passes the bundle as saved instance state, which is how the tab index
		// reaches the activity.
		main = Robolectric.buildActivity(MainActivity.class).setup(tab);
		return main.get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void countsFiltersAndDoNotDisturb() {
		MainActivity main = approachTab();
		// Three users, two with sex "0" and one with "1", give "3人" and a ratio of 2.0:1.
		Wait.until(() -> text(main, R.id.tv_number).equals("3人在随机呼"));
		assertEquals("男女比例 2.0:1", text(main, R.id.tv_prop));

		main.findViewById(R.id.ll_select).performClick();
		SelectDialog filter = (SelectDialog) ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.ll_female).performClick();
		filter.findViewById(R.id.cb_disturb).performClick();
		// The do-not-disturb box sets isRefused on the server as soon as it is clicked, before OK;
		// OK then saves the female choice as icall_sex 0.
		Wait.until(() -> "1".equals(servers.state.account("8613905100001").optString("isRefused")));
		filter.findViewById(R.id.btn_ok).performClick();
		assertEquals(0, SharedPreferenceUtil.getInstance(app).getInt("icall_sex", 2));

		// who opted out is no longer counted
		this.main.pause().stop().restart().start().resume();
		Wait.until(() -> text(main, R.id.tv_number).equals("2人在随机呼"));
		assertEquals("男女比例 1.0:1", text(main, R.id.tv_prop));
		main.findViewById(R.id.ll_select).performClick();
		filter = (SelectDialog) ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.cb_disturb).performClick();
		Wait.until(() -> "0".equals(servers.state.account("8613905100001").optString("isRefused")));
	}

	@Test
	public void filterListsClosedWithoutAChoice_keepTheSavedChoices() {
		// Saved choices are seeded first. Each list dialog is cancelled without a pick, and the
		// looper is idled so any callbacks queued by the cancels run before OK saves.
		SharedPreferenceUtil.getInstance(app).putInt("icall_ages", 2, true);
		SharedPreferenceUtil.getInstance(app).putInt("icall_distances", 1, true);
		MainActivity main = approachTab();
		main.findViewById(R.id.ll_select).performClick();
		SelectDialog filter = (SelectDialog) ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.btn_age).performClick();
		ShadowDialog.getLatestDialog().cancel();
		filter.findViewById(R.id.btn_arround).performClick();
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		filter.findViewById(R.id.btn_ok).performClick();
		assertEquals(2, SharedPreferenceUtil.getInstance(app).getInt("icall_ages", -1));
		assertEquals(1, SharedPreferenceUtil.getInstance(app).getInt("icall_distances", -1));
	}

	@Test
	public void closedWhileAMatchIsAboutToShow_doesNotCrash() {
		MainActivity main = approachTab();
		main.findViewById(R.id.btn_start).performClick();
		Wait.until(() -> text(main, R.id.tv_number).equals("人来了,正在连接中..."));
		this.main.pause().stop().destroy();
		this.main = null;
		// Runs five seconds of delayed main-looper work after destroy; the test passes only if
		// none of that work throws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	private Intent called(MainActivity main) {
		// A one-element array lets the lambda keep the intent it polled.
		Intent[] call = new Intent[1];
		Wait.until(() -> (call[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ApproachCallingActivity.class.getName(), call[0].getComponent().getClassName());
		return call[0];
	}

	@Test
	public void searchOnlineThenOfflineThenCancel() throws Exception {
		// The sex filter 0 limits the search to 小美, and signing her in to IM through ImPeer makes
		// her online.
		SharedPreferenceUtil.getInstance(app).putInt("icall_sex", 0, true);
		// she is signed in to IM: online
		ImPeer her = new ImPeer(StubServers.imPort(), "13905100002", "secret2");
		MainActivity main = approachTab();
		Button start = (Button) main.findViewById(R.id.btn_start);
		start.performClick();
		// While searching, the tab host hides and MediaService runs; once a match shows, the
		// button reads 抢陌 and the service is stopped.
		assertEquals(View.GONE, MainActivity.fragmentTabHost.getVisibility());
		assertEquals(MediaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Wait.until(() -> start.getText().toString().equals("抢陌"));
		assertEquals("小美", text(main, R.id.tv_name));
		assertEquals("爱旅行", text(main, R.id.tv_theme));
		assertEquals(R.drawable.headpic_icon_female, shadowOf(main.findViewById(R.id.img_sex).getBackground()).getCreatedFromResId());
		assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		start.performClick();
		Intent call = called(main);
		assertEquals("8613905100002", call.getStringExtra("phonenumber"));
		assertEquals("小美", call.getStringExtra("name"));

		// the call ends: searching again, and now she is offline
		her.close();
		Wait.until(() -> !servers.state.online.contains("8613905100002"));
		// After she has left IM, returning from the call with result code 30 restarts the search,
		// shown as 取消. The offline ApproachDialog is dismissed, and the OK on the next dialog
		// starts a second call whose number has a different prefix.
		shadowOf(main).receiveResult(call, 30, null);
		assertEquals("取消", start.getText().toString());
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ApproachDialog);
		Dialog offline = ShadowDialog.getLatestDialog();
		offline.findViewById(R.id.btn_cancel).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != offline && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		call = called(main);
		assertEquals("3313905100002", call.getStringExtra("phonenumber"));

		shadowOf(main).receiveResult(call, 30, null);
		// Tapping the button during the search stops it: the button reads 开始, the tab host shows
		// again and icall_approach_isStop is saved as true.
		start.performClick();
		assertEquals("开始", start.getText().toString());
		assertEquals(View.VISIBLE, MainActivity.fragmentTabHost.getVisibility());
		assertTrue(SharedPreferenceUtil.getInstance(app).getBoolean("icall_approach_isStop", false));
	}
}
