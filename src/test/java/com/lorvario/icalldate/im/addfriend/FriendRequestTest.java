/*
 * Covers the app's user and accounts that aren't friends, and how incoming messages and requests
 * surface. It tests a stranger chat that sends and asks to befriend, and a notification for a
 * message that arrives outside any open chat. It also tests a received request that is listed and
 * accepted, leaving the two accounts friends on both sides.
 */
package com.lorvario.icalldate.im.addfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.ImUsers;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Test
	public void strangerChatSendsAndAsksToBeFriends() throws Exception {
		// a date's or the approach screen's private message to someone who isn't a friend
		FriendsInfor stranger = new FriendsInfor();
		// The stranger's entry is built by hand with the phone number as user id. Friends loaded
		// from the database carry the IM uid instead.
		stranger.setUserId(ImUsers.STRANGER);
		stranger.setPhoneNumber(ImUsers.STRANGER);
		stranger.setRealName("小吴");
		// chattype 30 opens the chat in the form that shows the not-friend bar, checked just
		// below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageIntoActivity.class).putExtra("chattype", 30)
				.putExtra("friendsInfor", stranger);
		MessageIntoActivity chat = Robolectric.buildActivity(MessageIntoActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.ll_not_friend).getVisibility());

		((EditText) chat.findViewById(R.id.send_message_edittext)).setText("你好，周末有空吗");
		chat.findViewById(R.id.send_message_button).performClick();
		// A chat with a non-friend goes out as MSMESSAGE, naming the app's user by phone number in
		// sendname.
		Map<String, String> letter = users.stranger.next("MSMESSAGE");
		assertEquals("你好，周末有空吗", letter.get("msg"));
		assertEquals(ImUsers.ME, letter.get("sendname"));

		// The click is repeated on each poll until the latest toast reads that text, so the test
		// holds however many clicks the screen needs.
		Wait.until(() -> {
			chat.findViewById(R.id.ll_add_friend).performClick();
			return shadowOfToast().equals("已发送添加好友请求");
		});
		Map<String, String> request = users.stranger.next("MESSAGE");
		// The request travels as an ordinary MESSAGE with fromuid 73. Its text begins with the
		// sender's phone number, IM uid and name, separated by commas.
		assertEquals("73", request.get("fromuid"));
		assertTrue(request.get("msg").startsWith(ImUsers.ME + "," + users.uid(ImUsers.ME) + ",小林,"));
	}

	@Test
	public void aMessageOutsideTheOpenChatNotifiesAndItsTapOpensThatChat() throws Exception {
		// the user is on the main screen, whose friends tab has loaded the friends
		ImUsers.friendsTab();
		Wait.until(() -> !ICallService.getInstance().getFriendsInfors().isEmpty());
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "在吗");
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Wait.until(() -> !shadowOf(notices).getAllNotifications().isEmpty());
		// The content intent is a PendingIntent, and its saved intent shows the chat it opens: a
		// friend chat keyed by the friend's IM uid.
		Intent tap = shadowOf(shadowOf(notices).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MessageIntoActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(10, tap.getIntExtra("chattype", 0));
		assertEquals(users.uid(ImUsers.FRIEND), ((FriendsInfor) tap.getSerializableExtra("friendsInfor")).getUserId());
	}

	@Test
	public void aRequestShowsInNewFriendsAndAcceptingMakesBothFriends() throws Exception {
		// A direct message comes first, then a request in the same shape the app sends: phone
		// number, IM uid, name and a last field, here 0.
		users.stranger.send("cmd", "MSMESSAGE", "toname", ImUsers.ME, "msg", "你好");
		users.stranger.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "fromuid", "73", "msg",
				ImUsers.STRANGER + "," + users.uid(ImUsers.STRANGER) + ",小吴,0");
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Wait.until(() -> !shadowOf(notices).getAllNotifications().isEmpty());
		Notification notice = shadowOf(notices).getAllNotifications().get(0);
		// A request's notification opens ReceivedInvitation rather than a chat.
		assertEquals(ReceivedInvitation.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());

		NewFriendActivity newFriends = Robolectric.buildActivity(NewFriendActivity.class).setup().get();
		ListView strangers = (ListView) newFriends.findViewById(R.id.lv_strangers);
		assertEquals(1, strangers.getAdapter().getCount());
		assertEquals(View.VISIBLE, newFriends.findViewById(R.id.img_prompt).getVisibility());
		newFriends.findViewById(R.id.rl_new_friend).performClick();
		Intent invitations = shadowOf(newFriends).getNextStartedActivity();
		ActivityController<ReceivedInvitation> open = Robolectric.buildActivity(ReceivedInvitation.class, invitations).setup();
		ReceivedInvitation received = open.get();
		ListView list = (ListView) received.findViewById(R.id.lv_friend_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("小吴", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.btn_accept).performClick();
		// Acceptance completes asynchronously, so the row is rebuilt on each poll until its added
		// label shows.
		Wait.until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);

		assertTrue(users.friends().stream().anyMatch(friend -> ImUsers.STRANGER.equals(friend.getPhoneNumber())));
		users.stranger.send("cmd", "FETCH_FRIEND_LIST");
		// The stranger's own server friend list now begins with the app's user, as uid and phone
		// number joined by a bar.
		assertTrue(users.stranger.next("FETCH_FRIEND_LIST").get("userid1").startsWith(users.uid(ImUsers.ME) + "|" + ImUsers.ME));

		// closed, the screen answers no more requests
		received.findViewById(R.id.ll_back).performClick();
		open.pause().stop().destroy();
		boolean[] came = new boolean[1];
		// The receiver only records that the ADD_FRIEND broadcast went out. That way the test
		// knows the friend's command was handled before it checks that no dialog opened.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				came[0] = true;
			}
		}, new IntentFilter("ADD_FRIEND"));
		users.friend.send("cmd", "ADD_FRIEND", "touid", users.uid(ImUsers.ME));
		Wait.until(() -> came[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Returns an empty string before any toast exists, so the comparison in the wait never meets
	 * null.
	 */
	private static String shadowOfToast() {
		CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
		return text == null ? "" : text.toString();
	}
}
