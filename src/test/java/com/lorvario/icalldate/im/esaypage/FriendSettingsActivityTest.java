/*
 * Tests the per-friend settings screen opened from a chat: blocking and unblocking, clearing the
 * history and deleting the friend. It also checks that a deletion concerning someone else leaves
 * the screen open. Results reach the chat by replaying the settings screen's result code through
 * receiveResult. roundTrip makes the test wait until the app's earlier requests have gone through.
 */
package com.lorvario.icalldate.im.esaypage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.ImUsers;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.view.dialog.DeleteConfirmDialog;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FriendSettingsActivityTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Test
	public void blockClearAndDeleteTheFriend() throws Exception {
		MessageIntoActivity chat = users.openChat();
		chat.findViewById(R.id.btn_user).performClick();
		// The settings screen is opened for a result. Its intent is reused to build the screen
		// and, later, to deliver the result to the chat.
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		FriendSettingsActivity settings = Robolectric.buildActivity(FriendSettingsActivity.class, open).setup().get();
		CheckBox block = (CheckBox) settings.findViewById(R.id.cb_shield);

		block.performClick();
		roundTrip();
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "被屏蔽");
		users.friend.send("cmd", "SEARCH_FRIEND", "keyword", ImUsers.ME, "page", "0");
		// Awaiting the reply to the friend's search gives the blocked message time to pass before
		// the block is lifted.
		users.friend.next("SEARCH_FRIEND");
		block.performClick();
		roundTrip();
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "解除了");
		// Only the message sent after unblocking is stored; the blocked one never reaches the
		// history.
		Wait.until(() -> history().size() == 1);
		assertEquals("解除了", history().get(0).getMessage());

		settings.findViewById(R.id.rl_delete).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		assertTrue(settings.isFinishing());
		// Robolectric does not pass results between separately built activities, so the result
		// code is handed to the chat by hand. The chat's list then empties along with the stored
		// history.
		shadowOf(chat).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertEquals(0, ((ListView) chat.findViewById(R.id.message_content_listView)).getAdapter().getCount());
		assertTrue(history().isEmpty());

		settings = Robolectric.buildActivity(FriendSettingsActivity.class, open).setup().get();
		settings.findViewById(R.id.btn_delete2).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		FriendSettingsActivity deleting = settings;
		// Clearing finished the screen at once, but deleting finishes it only some time later, so
		// the state is polled.
		Wait.until(deleting::isFinishing);
		shadowOf(chat).receiveResult(open, shadowOf(settings).getResultCode(), null);
		// The delete result closes the chat as well.
		assertTrue(chat.isFinishing());
		roundTrip();
		assertTrue(users.friends().isEmpty());
		users.friend.send("cmd", "FETCH_FRIEND_LIST");
		// The friend's server list now has no entry at all, so no userid1 key.
		assertFalse(users.friend.next("FETCH_FRIEND_LIST").containsKey("userid1"));
	}

	@Test
	public void aDeleteThisScreenDidNotStartLeavesItOpen() throws Exception {
		MessageIntoActivity chat = users.openChat();
		chat.findViewById(R.id.btn_user).performClick();
		FriendSettingsActivity settings = Robolectric.buildActivity(FriendSettingsActivity.class,
				shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
		// Deletes the stranger, who is not the friend this screen was opened for, directly through
		// the chat service.
		ImClient.getInstance(settings).getImChatService().deleteFriend(IMGlobalEnv.FromUid, users.uid(ImUsers.STRANGER));
		roundTrip();
		assertFalse(settings.isFinishing());
	}

	private List<ChatMsgEntity> history() {
		return ImClient.getInstance(RuntimeEnvironment.getApplication()).getImMessageService().loadDefaultChatMsg(ImUsers.ME,
				users.uid(ImUsers.FRIEND), 10);
	}

	/** Fetches the friend list, as the friends tab does, and waits for it: what the app sent before has been handled. */
	private void roundTrip() {
		// The one-element array lets the anonymous receiver set the flag. The receiver is
		// registered before the fetch so its end broadcast cannot be missed, and it is removed
		// afterwards so receivers don't pile up across calls.
		boolean[] ended = new boolean[1];
		Context app = RuntimeEnvironment.getApplication();
		BroadcastReceiver end = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				ended[0] = true;
			}
		};
		app.registerReceiver(end, new IntentFilter("FETCH_FRIEND_END"));
		ImClient.getInstance(app).getImChatService().fetchFriendList();
		Wait.until(() -> ended[0]);
		app.unregisterReceiver(end);
	}
}
