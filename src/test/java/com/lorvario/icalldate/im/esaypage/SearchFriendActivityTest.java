/*
 * Tests the contact search screen. Typing a number or a name fills the result list from the stub
 * server. Tapping a result opens a chat whose type and user id depend on whether the match is a
 * friend. A recycled result row must drop a picture left over from another user.
 */
package com.lorvario.icalldate.im.esaypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.ImUsers;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.valriren.taojinim.bean.FriendsInfor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendActivityTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Test
	public void typedNumberOrNameFindsUsersWhoOpenAsFriendOrStranger() {
		Wait.until(() -> !users.friends().isEmpty());
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		ListView results = (ListView) search.findViewById(R.id.lv_friends);
		EditText typed = (EditText) search.findViewById(R.id.ed_contact_search);

		typed.setText(ImUsers.STRANGER);
		Wait.until(() -> results.getAdapter().getCount() == 1);
		assertEquals("小吴", name(results, 0));
		results.performItemClick(null, 0, 0);
		Intent stranger = shadowOf(search).getNextStartedActivity();
		assertEquals(MessageIntoActivity.class.getName(), stranger.getComponent().getClassName());
		// A stranger opens as chattype 30 with the phone number as user id, and a friend, below,
		// as chattype 10 with the IM uid.
		assertEquals(30, stranger.getIntExtra("chattype", 0));
		assertEquals(ImUsers.STRANGER, ((FriendsInfor) stranger.getSerializableExtra("friendsInfor")).getUserId());

		typed.setText("小周");
		// The name is polled too, so the stranger result still on screen cannot satisfy the wait.
		Wait.until(() -> results.getAdapter().getCount() == 1 && name(results, 0).equals("小周"));
		results.performItemClick(null, 0, 0);
		Intent friend = shadowOf(search).getNextStartedActivity();
		assertEquals(10, friend.getIntExtra("chattype", 0));
		assertEquals(users.uid(ImUsers.FRIEND), ((FriendsInfor) friend.getSerializableExtra("friendsInfor")).getUserId());
	}

	@Test
	public void aUserWithoutAPictureShowsTheDefaultHeadInARowThatShowedAnother() throws Exception {
		// The stub account, keyed by 86 and the number, gets the literal string null as its
		// picture.
		users.servers.state.accounts.get("86" + ImUsers.STRANGER).put("headImg", "null");
		SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
		ListView results = (ListView) search.findViewById(R.id.lv_friends);
		((EditText) search.findViewById(R.id.ed_contact_search)).setText("1390510000");
		// The shared number prefix matches the seeded accounts, and the wait expects two result
		// rows.
		Wait.until(() -> results.getAdapter().getCount() == 2);
		View row = results.getAdapter().getView(0, null, results);
		ImageView head = (ImageView) row.findViewById(R.id.img_head);
		// Waits until row 0's image has loaded something other than the default head.
		Wait.until(() -> shadowOf(head.getDrawable()).getCreatedFromResId() != R.drawable.headpic_call);
		// Position 1 is bound into the same row view, which must fall back to the default head
		// rather than keep the previous picture.
		results.getAdapter().getView(1, row, results);
		assertEquals(R.drawable.headpic_call, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_name)).getText().toString();
	}
}
