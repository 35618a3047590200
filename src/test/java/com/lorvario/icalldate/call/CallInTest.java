/*
 * Tests the incoming SIP call screen. Each test gets a CallsHost with stub servers, a signed-in
 * user and a contacts provider, plus an ImHost whose ICallService is started. A stub incoming
 * session makes the service start CallInActivity, and ring opens that screen through the host so
 * stop() can close it later. Calls are answered or rejected by dragging the slider's thumbs with
 * synthetic touch events. Outcomes are read from the session state, the screen's finishing flag
 * and the call history.
 */
package com.lorvario.icalldate.call;

import static com.lorvario.icalldate.call.CallsHost.contact;
import static com.lorvario.icalldate.call.CallsHost.dialTab;
import static com.lorvario.icalldate.call.CallsHost.idle;
import static com.lorvario.icalldate.call.CallsHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.valriren.smartphone.Engine;
import com.valriren.smartphone.util.MyEngine;
import com.valriren.taojinim.ImHost;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.sip.NgnAVSession;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A SIP call to this phone: the incoming-call screen, slide to answer or reject, the call's controls. */
@RunWith(RobolectricTestRunner.class)
public class CallInTest {
	private CallsHost host;
	private ImHost service;

	@Before
	public void setUp() throws Exception {
		host = new CallsHost();
		service = new ImHost();
		service.startICallService();
	}

	@After
	public void tearDown() {
		// The IM host is stopped before host, whose stop also shuts down the servers.
		service.stop();
		host.stop();
	}

	/** The far end calls; the service opens the incoming-call screen. */
	private CallInActivity ring(String number) {
		// The user part of the URI is the bare number, and the screen receives it as
		// incomingnumber.
		NgnAVSession.incoming("sip:" + number + "@127.0.0.1");
		idle();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CallInActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(number, intent.getStringExtra("incomingnumber"));
		// Opening through the host lets its stop() pause, stop and destroy the screen after the
		// test.
		return host.open(CallInActivity.class, intent);
	}

	/** Drags a thumb of the slider from one side to the other. */
	private static void slide(CallInActivity screen, int thumb, boolean toTheRight) {
		View slider = screen.findViewById(R.id.sliderLayout);
		View from = screen.findViewById(thumb);
		// The drag starts at the thumb's centre, computed from its left and top offsets within its
		// parent.
		float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
		// The drag ends one pixel inside the slider's far edge. For example, a 480-pixel slider
		// ends at x 479 going right, or at x 1 going left.
		float to = toTheRight ? slider.getWidth() - 1 : 1;
		// All three events share one timestamp, so the drag takes no time.
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, y, 0));
		// Lets the screen react to the finished drag on the main looper.
		idle();
	}

	@Test
	public void callFromAContact_answeredBySliding_controlsThenTheFarEndHangsUp() throws Exception {
		// An incoming call relies on SIP registration, and this confirms it is in place before
		// ringing.
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		// The caller is added as an app user as well as a phone contact.
		host.servers.state.addUser("13905100002", "123456", "王五", "0", "1990-1-1");
		contact("王五", "13905100002");
		// The dial tab is opened first, as the app is in normal use, before the call arrives.
		dialTab();
		CallInActivity in = ring("13905100002");
		NgnAVSession call = NgnAVSession.getSession(CallInActivity.sessionid);
		assertEquals("王五", ((TextView) in.findViewById(R.id.answer_name)).getText().toString());
		TextView area = (TextView) in.findViewById(R.id.answer_area);
		// The area text arrives later from the background, so the test waits for it.
		Wait.until(() -> area.getText().toString().equals("无锡"));

		// Dragging the accept thumb to the right answers, and the session moves to CONNECTED.
		slide(in, R.id.answer_accept, true);
		assertEquals(NgnInviteEventTypes.CONNECTED, call.getState());
		assertEquals(View.VISIBLE, in.findViewById(R.id.call_layout).getVisibility());
		TextView time = (TextView) in.findViewById(R.id.call_state);
		// Polls until the call timer reads one second, which needs both real time and looper time
		// to pass.
		Wait.until(() -> time.getText().toString().equals("00:01"));
		in.findViewById(R.id.voice_switch).performClick();
		assertTrue(call.isMicrophoneMute());
		// key_board shows the keypad. type then presses keys, and each press is recorded on the
		// session as DTMF.
		in.findViewById(R.id.key_board).performClick();
		type(in, "5*");
		assertEquals("5*", call.getDtmf());

		// The far end hangs up. Once the event is delivered, the screen finishes and the first
		// history entry is an incoming call.
		call.remote(NgnInviteEventTypes.TERMINATED, "Call Terminated");
		idle();
		assertTrue(in.isFinishing());
		List<NgnHistoryEvent> history = MyEngine.getInstance().getCallHistoryService().getAllCallHistory();
		assertEquals(NgnHistoryEvent.StatusType.Incoming, history.get(0).getStatus());
	}

	@Test
	public void callFromAStranger_rejectedBySliding() {
		CallInActivity in = ring("13500000000");
		NgnAVSession call = NgnAVSession.getSession(CallInActivity.sessionid);
		// A number that is not in the contacts shows the unknown-caller text.
		assertEquals("未知", ((TextView) in.findViewById(R.id.answer_name)).getText().toString());
		// Dragging the hang-up thumb to the left rejects the call, and it is logged as missed.
		slide(in, R.id.answer_handup, false);
		assertEquals(NgnInviteEventTypes.TERMINATED, call.getState());
		assertTrue(in.isFinishing());
		assertEquals(NgnHistoryEvent.StatusType.Missed,
				MyEngine.getInstance().getCallHistoryService().getAllCallHistory().get(0).getStatus());
	}

	@Test
	public void rejectThumbLetGoEarly_slidesBackAndStops() {
		CallInActivity in = ring("13500000000");
		View slider = in.findViewById(R.id.sliderLayout);
		View thumb = in.findViewById(R.id.answer_handup);
		// A move of only 10 pixels to the left is too short to reject, so the thumb is released
		// short of the end.
		float x = thumb.getLeft() + thumb.getWidth() / 2f, y = thumb.getTop() + thumb.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 10, y, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x - 10, y, 0));
		idle();
		assertFalse(in.isFinishing());
		// nothing left to run later: the thumb is back and its animation has stopped
		assertFalse(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
	}

	@Test
	public void aCallRejectedWhileCallingOut_leavesTheCallOut() {
		// An outgoing call is placed first. Its session id is kept to check that rejecting the
		// incoming call leaves this session in place.
		host.open(CallingOutActivity.class, new Intent().putExtra("phonenumber", "8613800000000"));
		long out = CallingOutActivity.sessionid;
		CallInActivity in = ring("13500000000");
		slide(in, R.id.answer_handup, false);
		assertTrue(in.isFinishing());
		assertNotNull(NgnAVSession.getSession(out));
	}
}
