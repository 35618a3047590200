/*
 * Tests the approach call screens with stub SIP sessions and stub servers. setUp adds two users,
 * signs the first in through ICallService and waits for login code 200. tearDown destroys any open
 * screen, hangs up every remaining session, then stops the host and the servers. One test places
 * an outgoing call and exercises mute, speaker, the friend request, its failure without IM, and
 * hang-up. The other answers two incoming calls: the first is hung up locally and the second is
 * ended by the far end.
 */
package com.lorvario.icalldate.approach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.valriren.taojinim.ImHost;
import com.valriren.taojinim.ImPeer;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.time.Duration;
import java.util.Map;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ApproachCallTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServers servers;
	private ImHost host;
	/**
	 * The last screen built, so tearDown can destroy it even when an assertion failed midway.
	 */
	private ActivityController<?> screen;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		servers.state.addUser("13905100001", "secret1", "小林", "1", "1990-04-01");
		servers.state.addUser("13905100002", "secret2", "小美", "1", "2004-01-01");
		ICallApplication.USERNAME = "13905100001";
		ICallApplication.PASSWORD = "secret1";
		host = new ImHost();
		host.startICallService();
		Wait.until(() -> host.loginCode() == 200);
	}

	@After
	public void tearDown() {
		if (screen != null) {
			screen.destroy();
		}
		// NgnAVSession keeps its sessions in a static registry, so any still open are hung up
		// before the next test.
		for (NgnAVSession session : NgnAVSession.getSessions()) {
			session.hangUpCall();
		}
		host.stop();
		servers.stop();
	}

	@Test
	public void callAStrangerWithMuteAndSpeakerAndAskToBeFriends() throws Exception {
		// A second IM client logged in on the stub IM server as the callee. The friend request
		// sent later is read back from it.
		ImPeer her = new ImPeer(StubServers.imPort(), "13905100002", "secret2");
		// as the approach tab opens it for a stranger online
		Intent intent = new Intent(app, ApproachCallingActivity.class).putExtra("name", "小美").putExtra("sex", "0").putExtra("age", "22")
				.putExtra("headImg", "headimg/13905100002.jpg").putExtra("region", "无锡").putExtra("sign", "")
				.putExtra("phonenumber", "8613905100002");
		// Building the screen places the call at once and leaves its session id in the static
		// sessionid.
		screen = Robolectric.buildActivity(ApproachCallingActivity.class, intent).setup();
		ApproachCallingActivity call = (ApproachCallingActivity) screen.get();
		NgnAVSession session = NgnAVSession.getSession(ApproachCallingActivity.sessionid);
		// The remote URI is not the plain number from the intent. The assertion pins the exact
		// form the screen builds, at the local stub address.
		assertEquals("sip:86222213905100002@127.0.0.1", session.getRemotePartyUri());
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Two seconds of looper time let delayed work posted at start run before the speaker is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(audio.isSpeakerphoneOn());

		// remote plays the far end answering. The CONNECTED event is delivered through the main
		// looper, hence the idle.
		session.remote(NgnInviteEventTypes.CONNECTED, "Call Connected");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, call.findViewById(R.id.tv_time).getVisibility());
		// The mute and speaker controls act on the session and on AudioManager directly, so their
		// effect shows without idling.
		call.findViewById(R.id.cb_mute).performClick();
		assertTrue(session.isMicrophoneMute());
		call.findViewById(R.id.cb_speaker).performClick();
		assertFalse(audio.isSpeakerphoneOn());

		Button addFriend = (Button) call.findViewById(R.id.btn_add_friend);
		// The add-friend button becomes clickable only after background work, so the test polls
		// for it.
		Wait.until(addFriend::isClickable);
		addFriend.performClick();
		assertEquals("已发送添加好友请求", ShadowToast.getTextOfLatestToast());
		// her.next waits for the next MESSAGE packet the peer receives. Its fromuid and the start
		// of msg identify the sender.
		Map<String, String> request = her.next("MESSAGE");
		assertEquals("73", request.get("fromuid"));
		// Everything after the last comma of msg is left out of the comparison.
		assertEquals("13905100001," + servers.im.uid("13905100001") + ",小林,", request.get("msg").substring(0, request.get("msg").lastIndexOf(',') + 1));

		// Only the IM server is stopped, then IM is restarted. The client leaves the state it had
		// while logged in, and the next wait detects that.
		servers.im.stop();
		ICallService.getInstance().startIM();
		Wait.until(() -> IMGlobalEnv.IMClientState != 17);
		// The same click now only shows a toast, because the client is not connected.
		addFriend.performClick();
		assertEquals("IM服务器未连接", ShadowToast.getTextOfLatestToast());

		// btn_start hangs up here. The activity finishes with result code 30 and its session is
		// removed.
		call.findViewById(R.id.btn_start).performClick();
		assertEquals(30, shadowOf(call).getResultCode());
		assertTrue(call.isFinishing());
		assertEquals(null, NgnAVSession.getSession(session.getId()));
	}

	/**
	 * Used by the incoming test. After a session arrives, the service starts
	 * ApproachCallInActivity. The helper opens that screen with the same intent, taps btn_start
	 * once to answer and checks that the button now reads hang-up.
	 */
	private ApproachCallInActivity ringing(NgnAVSession call) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(ApproachCallInActivity.class.getName(), shown.getComponent().getClassName());
		// The intent's incomingnumber is the bare number, not the user part of the caller's URI.
		assertEquals("13905100002", shown.getStringExtra("incomingnumber"));
		screen = Robolectric.buildActivity(ApproachCallInActivity.class, shown).setup();
		ApproachCallInActivity in = (ApproachCallInActivity) screen.get();
		in.findViewById(R.id.btn_start).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("挂断", ((Button) in.findViewById(R.id.btn_start)).getText().toString());
		return in;
	}

	@Test
	public void aStrangerCallsAnswerHangUpThenTheyHangUp() {
		// incoming makes the stub deliver a new incoming session, as if the far end had called.
		NgnAVSession call = NgnAVSession.incoming("sip:86222213905100002@127.0.0.1");
		ApproachCallInActivity in = ringing(call);
		// The caller's details are looked up in the background, so the test waits for the name
		// first.
		Wait.until(() -> ((TextView) in.findViewById(R.id.tv_name)).getText().toString().equals("小美"));
		assertEquals("22", ((TextView) in.findViewById(R.id.tv_age)).getText().toString());
		// The user was added with sex field "1", and that gives the female head picture,
		// identified by the drawable's resource id.
		assertEquals(R.drawable.headpic_icon_female, shadowOf(in.findViewById(R.id.img_sex).getBackground()).getCreatedFromResId());
		// A second tap on btn_start hangs up: the screen finishes and the session is gone.
		in.findViewById(R.id.btn_start).performClick();
		assertTrue(in.isFinishing());
		assertEquals(null, NgnAVSession.getSession(call.getId()));
		// Destroyed before the second call so that only one incoming screen exists. ringing then
		// reassigns screen.
		screen.destroy();

		NgnAVSession again = NgnAVSession.incoming("sip:86222213905100002@127.0.0.1");
		ApproachCallInActivity second = ringing(again);
		// This time the far end ends the call, and the screen must finish on the TERMINATED event.
		again.remote(NgnInviteEventTypes.TERMINATED, "Call Terminated");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
	}
}
