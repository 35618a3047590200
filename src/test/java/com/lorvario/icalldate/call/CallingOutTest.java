/*
 * Tests outgoing free calls through CallingOutActivity to a callee account added in setUp. A call
 * is placed from the contacts list, or by opening the screen with a phonenumber extra. The stub
 * session's remote method plays the far end's ringing and answer. Other tests cover a callee
 * reached only once they come online, a hang-up before that, a timeout left by an earlier call,
 * and the hang-up after a minute without answer. tearDown closes any IM peer and then the host.
 */
package com.lorvario.icalldate.call;

import static com.lorvario.icalldate.call.CallsHost.contact;
import static com.lorvario.icalldate.call.CallsHost.dialTab;
import static com.lorvario.icalldate.call.CallsHost.idle;
import static com.lorvario.icalldate.call.CallsHost.row;
import static com.lorvario.icalldate.call.CallsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.contact.ContactActivity;
import com.valriren.smartphone.util.MyEngine;
import com.valriren.taojinim.ImPeer;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import stubserver.StubServers;

/** A free (SIP) call to an app user from the contacts: ring-back, answer, in-call controls, hang up. */
@RunWith(RobolectricTestRunner.class)
public class CallingOutTest {
	private CallsHost host;
	/**
	 * Set only by tests that bring the callee online, as an ImPeer logged in on the stub IM
	 * server.
	 */
	private ImPeer callee;

	@Before
	public void setUp() throws Exception {
		host = new CallsHost();
		host.servers.state.addUser("13800000000", "123456", "张三", "0", "1990-1-1");
	}

	@After
	public void tearDown() throws Exception {
		if (callee != null) {
			callee.close();
		}
		host.stop();
	}

	@Test
	public void freeCallToAnOnlineUser_connectsWithControls_andHangsUp() throws Exception {
		contact("张三", "13800000000");
		// The callee logs in to the IM server before the call, so it counts as online.
		callee = new ImPeer(StubServers.imPort(), "13800000000", "123456");
		MainActivity main = dialTab();
		// btn_contact on the dial tab opens the contacts screen.
		main.findViewById(R.id.btn_contact).performClick();
		ContactActivity contacts = host.next(main, ContactActivity.class);
		ListView list = (ListView) contacts.findViewById(R.id.lv_contact_contacts);
		// Waits until the list holds more than one row, so the added contact is among them.
		Wait.until(() -> list.getAdapter().getCount() > 1);
		// ll_icall is the free-call action of the contact's row.
		row(list, "张三").findViewById(R.id.ll_icall).performClick();
		// The call screen is started after background work. peek polls for it without consuming
		// it, and host.next consumes it.
		Wait.until(() -> shadowOf(contacts).peekNextStartedActivity() != null);
		CallingOutActivity out = host.next(contacts, CallingOutActivity.class);
		assertEquals("张三", ((TextView) out.findViewById(R.id.call_name)).getText().toString());
		Wait.until(() -> ((TextView) out.findViewById(R.id.tv_area)).getText().toString().equals("北京"));
		NgnAVSession call = NgnAVSession.getSession(CallingOutActivity.sessionid);
		assertEquals(NgnInviteEventTypes.INPROGRESS, call.getState());
		// The user part of the URI is the number with 86 in front; the host part is not checked.
		assertTrue(call.getRemotePartyUri().startsWith("sip:8613800000000@"));

		// The session stays INPROGRESS until remote events arrive. After RINGING the speaker must
		// be on, and after CONNECTED the in-call controls show.
		call.remote(NgnInviteEventTypes.RINGING, "Ringing");
		idle();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());
		call.remote(NgnInviteEventTypes.CONNECTED, "OK");
		idle();
		assertEquals(View.VISIBLE, out.findViewById(R.id.ll_mute).getVisibility());
		TextView time = (TextView) out.findViewById(R.id.call_state);
		// Polls until the call timer reads one second, which needs both real time and looper time.
		Wait.until(() -> time.getText().toString().equals("00:01"));

		out.findViewById(R.id.voice_switch).performClick();
		assertTrue(call.isMicrophoneMute());
		out.findViewById(R.id.key_board).performClick();
		assertEquals(View.VISIBLE, out.findViewById(R.id.board_layout).getVisibility());
		type(out, "1#");
		assertEquals("1#", call.getDtmf());

		// key_dial hangs up during a call. The session is removed, the screen finishes, and the
		// last history entry records an outgoing call.
		out.findViewById(R.id.key_dial).performClick();
		assertNull(NgnAVSession.getSession(call.getId()));
		assertTrue(out.isFinishing());
		List<NgnHistoryEvent> history = MyEngine.getInstance().getCallHistoryService().getAllCallHistory();
		// The history entry's display name is the number with 86 in front, not the contact's name.
		assertEquals("8613800000000", history.get(history.size() - 1).getDisplayName());
		assertEquals(NgnHistoryEvent.StatusType.Outgoing, history.get(history.size() - 1).getStatus());
	}

	@Test
	public void offlineUser_isCalledOnceOnline() throws Exception {
		// With this phonenumber form and the callee not online, no new session may appear during
		// 11 seconds of looper time.
		CallingOutActivity out = host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "88613800000000"));
		int calls = NgnAVSession.getSessions().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals(calls, NgnAVSession.getSessions().size());
		// Once the callee logs in, the screen must place the call to a URI whose user part is the
		// number with 86 in front.
		callee = new ImPeer(StubServers.imPort(), "13800000000", "123456");
		Wait.until(() -> NgnAVSession.getSession(CallingOutActivity.sessionid) != null);
		assertTrue(NgnAVSession.getSession(CallingOutActivity.sessionid).getRemotePartyUri().startsWith("sip:8613800000000@"));
		// The screen stays open while the call proceeds.
		assertFalse(out.isFinishing());
	}

	@Test
	public void hungUpWhileTheUserIsOffline_noCallOnceOnline() throws Exception {
		CallingOutActivity out = host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "88613800000000"));
		// Hangs up before the callee is online.
		out.findViewById(R.id.key_dial).performClick();
		int calls = NgnAVSession.getSessions().size();
		callee = new ImPeer(StubServers.imPort(), "13800000000", "123456");
		// Waits until the stub servers list the callee as online, keyed by the number with 86 in
		// front.
		Wait.until(() -> host.servers.state.online.contains("8613800000000"));
		// Thirty rounds, each of 1 s looper time and 100 ms real time, give about 30 s of looper
		// time and 3 s of real time for a late call to appear. The session count must stay the
		// same.
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(100);
		}
		assertEquals(calls, NgnAVSession.getSessions().size());
	}

	@Test
	public void hungUpEarly_itsTimeoutLeavesTheNextCallAlone() {
		// The first call is hung up at once, and the second starts 30 s later. At 61 s, a
		// one-minute timeout left by the first call would be due, while the second call's own
		// timeout would not be due until 90 s. The second call must survive.
		CallingOutActivity first = host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "8613800000000"));
		first.findViewById(R.id.key_dial).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "8613800000000"));
		long call = CallingOutActivity.sessionid;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertNotNull(NgnAVSession.getSession(call));
	}

	@Test
	public void noAnswerInAMinute_hangsUp() {
		// The no-answer limit falls between 59 s and 61 s of looper time. At 59 s the session is
		// still INPROGRESS; by 61 s it is removed and the screen is finishing.
		CallingOutActivity out = host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "8613800000000"));
		long call = CallingOutActivity.sessionid;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(NgnInviteEventTypes.INPROGRESS, NgnAVSession.getSession(call).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(NgnAVSession.getSession(call));
		assertTrue(out.isFinishing());
	}
}
