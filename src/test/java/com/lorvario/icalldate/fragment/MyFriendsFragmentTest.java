/*
 * Drives the main screen's friends tab against the stub IM servers that the ImUsers rule sets up.
 * It waits for the single seeded friend to appear, has that friend send a message, and checks the
 * row's unread badge. It then taps the row and the tab's buttons and checks which screen each tap
 * opens, with which extras.
 */
package com.lorvario.icalldate.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.ImUsers;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.addfriend.NewFriendActivity;
import com.lorvario.icalldate.im.esaypage.SearchFriendActivity;
import com.lorvario.icalldate.im.group.IMGroupChooseContactActivity;
import com.valriren.taojinim.bean.FriendsInfor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFriendsFragmentTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Test
	public void friendsTabListsFriendsWithUnreadCountsAndOpensChatsRequestsSearchAndGroups() throws Exception {
		FragmentActivity main = ImUsers.friendsTab();
		ListView friends = (ListView) main.findViewById(R.id.lv_friends);
		// The adapter only exists once the friend list has come from the server, so both the null
		// check and the count are polled. One row is expected because the rule befriends exactly
		// one account.
		Wait.until(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
		assertEquals("小周", row(friends).<TextView>findViewById(R.id.tv_name).getText().toString());
		// With no unread messages the badge is hidden entirely rather than showing zero.
		assertEquals(View.GONE, row(friends).findViewById(R.id.tv_number).getVisibility());

		// a message arrives while the tab shows: the row counts it
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "在吗");
		// Delivery is asynchronous, so a freshly built row is polled until the badge appears; it
		// then reads 1 for the one message.
		Wait.until(() -> row(friends).<TextView>findViewById(R.id.tv_number).getVisibility() == View.VISIBLE);
		assertEquals("1", row(friends).<TextView>findViewById(R.id.tv_number).getText().toString());

		friends.performItemClick(row(friends), 0, 0);
		// Robolectric queues the intents from startActivity and this call takes the oldest, so
		// each assertion below reads the intent started by the tap just before it.
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageIntoActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(10, chat.getIntExtra("chattype", 0));
		assertEquals(ImUsers.FRIEND, ((FriendsInfor) chat.getSerializableExtra("friendsInfor")).getPhoneNumber());

		main.findViewById(R.id.rl_new_friend).performClick();
		assertEquals(NewFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_im_search).performClick();
		assertEquals(SearchFriendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_create).performClick();
		Intent create = shadowOf(main).getNextStartedActivity();
		assertEquals(IMGroupChooseContactActivity.class.getName(), create.getComponent().getClassName());
		assertTrue(create.getBooleanExtra("isCreate", false));
	}

	/**
	 * Row 0 is built anew with no view to recycle, so every call reflects the adapter's current
	 * data, which the polling lambdas above rely on.
	 */
	private static View row(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter.getView(0, null, list);
	}
}
