/*
 * Runs multi-party calls end to end against StubServers and the SIP classes: the user is signed
 * in, three phone contacts exist, and the meeting the app creates is read back from the servers'
 * state. Setup seeds the user, the contacts and the SIP registration. Every screen built through
 * next or startMeeting is kept in screens, so tearDown can destroy it, hang up any session left
 * open and stop the servers, in that order. member reads the member list the servers keep, and its
 * state values are the numbers the tests put and assert.
 */
package com.lorvario.icalldate.mutilcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.call.CallsHost;
import com.valriren.smartphone.util.RegisterService;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.sip.NgnAVSession;
import org.json.JSONObject;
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
public class MutilCallTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		servers.state.addUser("13905100001", "secret1", "小林", "1", "1990-04-01");
		// USERNAME and MutilCallID are static, so they are set here to keep values from an earlier
		// test out of this one.
		ICallApplication.USERNAME = "13905100001";
		ICallApplication.MutilCallID = "";
		// Registers the contacts provider under its authority, so the contacts added next can be
		// stored and then listed by the chooser.
		Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
		CallsHost.contact("张三", "13800000001");
		CallsHost.contact("李四", "13800000002");
		CallsHost.contact("王五", "13800000003");
		// Registers the user under the number with its 86 prefix and the same password before any
		// screen opens.
		new RegisterService().register("8613905100001", "secret1", RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		for (ActivityController<?> screen : screens) {
			screen.destroy();
		}
		for (NgnAVSession session : NgnAVSession.getSessions()) {
			session.hangUpCall();
		}
		servers.stop();
	}

	/**
	 * Every controller built in a test, so tearDown can destroy them all even after a failed
	 * assertion.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	private <T extends Activity> T next(Activity from, Class<T> screen) {
		// Consumes the next started intent, fails if it names another screen, then builds that
		// screen and records its controller.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.add(controller);
		return controller.get();
	}

	/** Chooses the contacts at these rows on a member list and confirms. */
	private static void choose(ChooseContactActivity chooser, int count, int... rows) {
		ListView list = (ListView) chooser.findViewById(R.id.lv_add_contact);
		// Waiting for exactly count rows makes the clicks land on loaded contacts; each row is
		// clicked with its index as both position and id.
		Wait.until(() -> list.getAdapter().getCount() == count);
		for (int row : rows) {
			list.performItemClick(null, row, row);
		}
		chooser.findViewById(R.id.tv_complete).performClick();
	}

	private String state(MutilCallingActivity calling, int member) {
		GridView grid = (GridView) calling.findViewById(R.id.grid_mutil);
		// Builds the grid item for that member position from the adapter and reads its state
		// label.
		View item = grid.getAdapter().getView(member, null, grid);
		return ((TextView) item.findViewById(R.id.tv_state)).getText().toString();
	}

	private JSONObject meeting() {
		// Waits until the servers hold exactly one meeting and returns it.
		Wait.until(() -> servers.state.meetings.size() == 1);
		return servers.state.meetings.values().iterator().next();
	}

	/** A member as the softswitch keeps it. */
	private JSONObject member(int i) {
		// The opt calls give null when the member list or that index is missing, which the add
		// test uses to wait for a third member.
		return meeting().optJSONArray("members").optJSONObject(i);
	}

	private MutilCallingActivity startMeeting() throws Exception {
		ActivityController<MutilActivity> controller = Robolectric.buildActivity(MutilActivity.class).setup();
		screens.add(controller);
		MutilActivity mutil = controller.get();
		mutil.findViewById(R.id.btn_begin).performClick();
		ChooseContactActivity chooser = next(mutil, ChooseContactActivity.class);
		// Rows 0 and 1 of the three contacts are chosen, so the meeting starts with two members.
		choose(chooser, 3, 0, 1);
		MutilCallingActivity calling = next(chooser, MutilCallingActivity.class);
		// Returns only after the servers mark the meeting as started.
		Wait.until(() -> meeting().has("start"));
		return calling;
	}

	@Test
	public void chooseMembersStartPollAddAndHangUp() throws Exception {
		MutilCallingActivity calling = startMeeting();
		// Two members out of a limit of 30; the host is the user's number with the 86 prefix, and
		// member 1 is the second chosen contact.
		assertEquals("当前通话成员 2 / 30 人", ((TextView) calling.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("8613905100001", meeting().getString("host"));
		assertEquals("13800000002", member(1).getString("phonenumber"));

		// the softswitch calls the host in, which the screen answers by itself
		NgnAVSession.incoming("sip:" + meeting().getString("confno") + "@127.0.0.1");
		Wait.until(() -> "会议中...".equals(((TextView) calling.findViewById(R.id.tv_mutil_state)).getText().toString()));
		// a member answers: the next poll shows it
		member(0).put("state", 2);
		Wait.until(() -> state(calling, 0).equals("在线"));
		// Member 1 keeps the state the servers gave it, so its label stays unchanged.
		assertEquals("连接中", state(calling, 1));

		calling.findViewById(R.id.btn_add).performClick();
		// The request is peeked before next consumes the started intent, because receiveResult
		// below needs that request.
		Intent request = shadowOf(calling).peekNextStartedActivityForResult().intent;
		MutilCallAddActivity add = next(calling, MutilCallAddActivity.class);
		// beside the one left, the voice-code caller the app adds to the phone's contacts
		choose(add, 2, 0);
		// The add screen finishes with result code 20; passed back to the calling screen, it adds
		// the third contact, so the count reads 3 of 30.
		assertEquals(20, shadowOf(add).getResultCode());
		shadowOf(calling).receiveResult(request, 20, shadowOf(add).getResultIntent());
		Wait.until(() -> member(2) != null);
		assertEquals("13800000003", member(2).getString("phonenumber"));
		assertEquals("当前通话成员 3 / 30 人", ((TextView) calling.findViewById(R.id.tv_number)).getText().toString());

		// Hanging up removes the meeting, records it under the host and leaves no SIP session.
		calling.findViewById(R.id.btn_handup).performClick();
		Wait.until(calling::isFinishing);
		assertTrue(servers.state.meetings.isEmpty());
		assertEquals("8613905100001", servers.state.meetingRecords.get(0).getString("uname"));
		assertTrue(NgnAVSession.getSessions().isEmpty());
	}

	@Test
	public void speakerBeforeTheHostIsCalledIn_switchesTheSpeaker() throws Exception {
		MutilCallingActivity calling = startMeeting();
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Two taps before the host is reached end with the speaker on, as both the latest toast
		// and the AudioManager show.
		calling.findViewById(R.id.img_speaker).performClick();
		calling.findViewById(R.id.img_speaker).performClick();
		assertEquals("开启免提", ShadowToast.getTextOfLatestToast());
		assertTrue(audio.isSpeakerphoneOn());
	}

	@Test
	public void banMuteKickRecallAndGlobalControls() throws Exception {
		MutilCallingActivity calling = startMeeting();
		// before the softswitch reaches the host, tapping the host offers to call it again
		calling.findViewById(R.id.img_head).performClick();
		assertEquals(View.VISIBLE, calling.findViewById(R.id.ll_host_recall).getVisibility());
		// Both members are set online; once member 1, set last, shows as online, a poll has run
		// after both changes.
		member(0).put("state", 2);
		member(1).put("state", 2);
		Wait.until(() -> state(calling, 1).equals("在线"));
		GridView grid = (GridView) calling.findViewById(R.id.grid_mutil);

		// Opens member 0's controls: silencing sets its state to 5 and a second tap lifts it,
		// muting sets 7, and kicking it out brings back the all-members controls and changes the
		// member's label once polled.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(View.VISIBLE, calling.findViewById(R.id.ll_member_control).getVisibility());
		calling.findViewById(R.id.ll_member_silence).performClick();
		Wait.until(() -> "TA将无法发言，再点击可解除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, member(0).getInt("state"));
		calling.findViewById(R.id.ll_member_silence).performClick();
		Wait.until(() -> "解除禁言".equals(ShadowToast.getTextOfLatestToast()));
		calling.findViewById(R.id.ll_member_mute).performClick();
		Wait.until(() -> "TA将无法听到您说话，再点击可解除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, member(0).getInt("state"));
		calling.findViewById(R.id.ll_member_kickout).performClick();
		Wait.until(() -> "TA已被请出".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, calling.findViewById(R.id.ll_all_control).getVisibility());
		Wait.until(() -> state(calling, 0).equals("已断线"));
		// Reopening member 0 and recalling it calls one member and sets its state to 1.
		grid.getAdapter().getView(0, null, grid).performClick();
		calling.findViewById(R.id.ll_member_recall).performClick();
		Wait.until(() -> "已呼叫1位成员".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, member(0).getInt("state"));

		// The global controls act on every member: silencing all sets member 1 to 5 and lifting it
		// sets 2, and muting all sets 7; recording then turns the meeting's recording flag on and
		// off.
		calling.findViewById(R.id.btn_chat).performClick();
		Wait.until(() -> "所有成员无法发言，再点击可解除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, member(1).getInt("state"));
		calling.findViewById(R.id.btn_chat).performClick();
		Wait.until(() -> "解除禁言".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, member(1).getInt("state"));
		calling.findViewById(R.id.btn_mute).performClick();
		Wait.until(() -> "所有成员将无法听到您说话，再点击可解除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, member(1).getInt("state"));
		// each click waits for the reply the screen shows, as the next code depends on it
		calling.findViewById(R.id.btn_record).performClick();
		Wait.until(() -> "开始录音".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(meeting().optBoolean("recording"));
		calling.findViewById(R.id.btn_record).performClick();
		Wait.until(() -> "停止录音".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(meeting().optBoolean("recording"));
	}
}
