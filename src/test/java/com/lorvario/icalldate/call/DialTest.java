/*
 * Drives the calling flow through a CallsHost, which supplies the stub servers and the app's
 * screens. Dialling from the dial tab opens CallingActivity, and the tests then fake the phone by
 * setting Robolectric's TelephonyManager call state and broadcasting the change. Answering is seen
 * only as a media-button broadcast carrying the headset-hook key. Each test builds a fresh host in
 * setUp and stops it in tearDown, so server state and open screens never carry over from one test
 * to the next.
 */
package com.lorvario.icalldate.call;

import static com.lorvario.icalldate.call.CallsHost.dialTab;
import static com.lorvario.icalldate.call.CallsHost.idle;
import static com.lorvario.icalldate.call.CallsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.valriren.smartphone.util.MyEngine;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Dialling from the dial tab: the platform calls back and the phone answers it, or the SIM dials. */
@RunWith(RobolectricTestRunner.class)
public class DialTest {
	private CallsHost host;
	private Application app;

	@Before
	public void setUp() throws Exception {
		host = new CallsHost();
		app = RuntimeEnvironment.getApplication();
		// Granted before every test because the platform requires this permission to read the call
		// state that phone() makes Robolectric report.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** The phone (Robolectric's telephony) rings with the platform's call back. */
	private void phone(int state) {
		// The call state is set together with an incoming number, so a ringing state looks like a
		// real incoming call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "02512345678");
		// Setting the state alone notifies no receiver; the broadcast is what lets the app react
		// to it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		// Runs the main looper so the receivers have finished before the caller asserts anything.
		idle();
	}

	/**
	 * Scans every broadcast the application has sent so far, so a single headset-hook press at any
	 * earlier point counts as answering.
	 */
	private boolean answered() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The extra is read for every intent, but it is only dereferenced after the action
			// check succeeds, so other broadcasts with no key event never reach getKeyCode.
			KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) && key.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void dial_logsTheCall_asksForTheCallBack_answersItAndCloses() throws Exception {
		MainActivity main = dialTab();
		// With nothing typed, the click only shows the empty-number toast and opens no screen.
		main.findViewById(R.id.btn_dial).performClick();
		assertEquals("号码不能为空", ShadowToast.getTextOfLatestToast());

		type(main, "13800000000");
		main.findViewById(R.id.btn_dial).performClick();
		CallingActivity calling = host.next(main, CallingActivity.class);
		// After dialling, the dial field is cleared and the number moves to the calling screen.
		assertEquals("", ((TextView) main.findViewById(R.id.dial_number)).getText().toString());
		assertEquals("13800000000", ((TextView) calling.findViewById(R.id.call_number)).getText().toString());
		List<NgnHistoryEvent> history = MyEngine.getInstance().getCallHistoryService().getAllCallHistory();
		assertEquals(1, history.size());
		assertEquals(NgnHistoryEvent.StatusType.Outgoing, history.get(0).getStatus());
		assertEquals("13800000000", history.get(0).getDisplayName());
		// The call record reaches the stub server asynchronously, so the test waits for it instead
		// of reading the list at once.
		Wait.until(() -> host.servers.state.callRecords.size() == 1);
		JSONObject record = host.servers.state.callRecords.get(0);
		// The server's account is ME with the 86 prefix, while the destination is kept exactly as
		// typed.
		assertEquals("86" + CallsHost.ME, record.getString("account"));
		assertEquals("13800000000", record.getString("destinationNumber"));

		// Ringing triggers the headset-hook answer but leaves the calling screen open; only going
		// off-hook finishes it.
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(answered());
		assertFalse(calling.isFinishing());
		phone(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(calling.isFinishing());
	}

	@Test
	public void callBackSwitchedOff_leavesTheRingingPhoneAlone() {
		// With the call-back preference switched off, the ringing phone gets no headset-hook
		// press.
		SharedPreferenceUtil.getInstance(app).putBoolean("icall_call_back", false, true);
		// Opened directly with the phonenumber extra, so the dial tab and its call record play no
		// part in this test.
		host.open(CallingActivity.class, new Intent().putExtra("phonenumber", "13800000000"));
		phone(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(answered());
	}

	@Test
	public void noCallBackInTenSeconds_dialsThroughTheSim() {
		CallingActivity calling = host.open(CallingActivity.class, new Intent().putExtra("phonenumber", "13800000000"));
		TextView state = (TextView) calling.findViewById(R.id.tv_call_back);
		// The status text changes to the SIM-routing message first, and the ACTION_CALL intent
		// follows after it.
		Wait.until(() -> state.getText().toString().equals("因网络原因正在为您从sim卡路由呼叫对方"));
		Wait.until(() -> shadowOf(calling).peekNextStartedActivity() != null);
		Intent sim = shadowOf(calling).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, sim.getAction());
		assertEquals("tel:13800000000", sim.getDataString());
	}

	@Test
	public void hungUpBeforeTheSimDials_dialsNothing() {
		CallingActivity calling = host.open(CallingActivity.class, new Intent().putExtra("phonenumber", "13800000000"));
		TextView state = (TextView) calling.findViewById(R.id.tv_call_back);
		Wait.until(() -> state.getText().toString().equals("因网络原因正在为您从sim卡路由呼叫对方"));
		// Pressing this key after the SIM message appears, then letting three seconds of
		// main-looper time pass, must still start no activity.
		calling.findViewById(R.id.key_dial).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(calling).getNextStartedActivity());
	}
}
