/*
 * Robolectric tests drive the group-chat screens against in-process IM peers: creating a group
 * from the contact picker, managing it from the settings screen, receiving a friend's group while
 * the app's user is away, coming back from settings, filtering the picker and tearing it down.
 * setUp makes ME and STRANGER friends on the server and refetches the friend list, so every test
 * starts with two friends. Each test clicks views, builds the next activity from the intent its
 * predecessor started, and then checks both the app's local stores and the commands each ImPeer
 * receives through next. The helpers choose, createdChat, create and pick all open the picker with
 * isCreate set. position and unread find list rows by their tv_name text.
 */
package com.lorvario.icalldate.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.ImUsers;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.esaypage.GroupSettingsActivity;
import com.lorvario.icalldate.view.dialog.DeleteConfirmDialog;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.ImPeer;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Before
	public void setUp() throws Exception {
		users.servers.im.befriend(ImUsers.ME, ImUsers.STRANGER);
		// Waiting for the existing friend first means a count of 2 after the explicit fetch can
		// only come from the newly befriended stranger.
		Wait.until(() -> users.friends().size() == 1);
		ImClient.getInstance(RuntimeEnvironment.getApplication()).getImChatService().fetchFriendList();
		Wait.until(() -> users.friends().size() == 2);
	}

	@Test
	public void creatingAGroupAddsThePickedFriendsAndOpensItsChat() throws Exception {
		// Two picked friends plus the creator make three members, which the title shows as "(3)".
		MessageIntoActivity chat = create("小周", "小吴");
		ChatGroupEntity group = (ChatGroupEntity) chat.getIntent().getSerializableExtra("chatGroupEntity");
		assertEquals(IMGlobalEnv.FromUid, group.getGroupCreator());
		assertEquals("(3)", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			// Every picked peer must be sent a GROUP_ITEM carrying the new group's id.
			assertEquals(group.getGroupId(), member.next("GROUP_ITEM").get("groupid"));
		}
	}

	@Test
	public void theCreatorAddsRenamesMutesClearsAndDeletes() throws Exception {
		MessageIntoActivity chat = create("小周");
		String id = ((ChatGroupEntity) chat.getIntent().getSerializableExtra("chatGroupEntity")).getGroupId();
		// A group made from the picker starts with an empty groupname until it is renamed below.
		assertEquals("", users.friend.next("GROUP_ITEM").get("groupname"));
		chat.findViewById(R.id.btn_user).performClick();
		// The settings intent is kept in open, both to rebuild the settings screen later and to
		// hand its result back to the chat.
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupSettingsActivity settings = Robolectric.buildActivity(GroupSettingsActivity.class, open).setup().get();
		GridView members = (GridView) settings.findViewById(R.id.mGridView);
		assertEquals(3, members.getAdapter().getCount()); // the two members and "add"

		// Position 2 is the trailing add cell, after the creator and the one picked friend; its
		// bnfun button starts the picker for adding.
		members.getAdapter().getView(2, null, members).findViewById(R.id.bnfun).performClick();
		IMGroupChooseContactActivity add = Robolectric.buildActivity(IMGroupChooseContactActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		pick(add, "小吴");
		add.findViewById(R.id.tv_complete).performClick();
		// The picker finishes only after completing, so the stranger's GROUP_ITEM can be read
		// right after.
		Wait.until(add::isFinishing);
		assertEquals(id, users.stranger.next("GROUP_ITEM").get("groupid"));

		settings.findViewById(R.id.rl_name).performClick();
		ModifyGroupNameActivity rename = Robolectric.buildActivity(ModifyGroupNameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) rename.findViewById(R.id.et_name)).setText("周末爬山");
		rename.findViewById(R.id.tv_complete).performClick();
		Wait.until(rename::isFinishing);
		// A rename reaches members as another GROUP_ITEM, now carrying the new name.
		assertEquals("周末爬山", users.friend.next("GROUP_ITEM").get("groupname"));

		settings.findViewById(R.id.cb_shield).performClick();
		// Rebuilding settings from the same intent shows that the name, the member count and the
		// mute state are reloaded, not held by the old instance.
		settings = Robolectric.buildActivity(GroupSettingsActivity.class, open).setup().get();
		assertEquals("周末爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
		// Four is the three members, after the stranger joined, plus the add cell.
		assertEquals(4, ((GridView) settings.findViewById(R.id.mGridView)).getAdapter().getCount());
		CheckBox mute = (CheckBox) settings.findViewById(R.id.cb_shield);
		// The mute state may arrive asynchronously, so the check waits for the box to become
		// checked rather than asserting at once.
		Wait.until(mute::isChecked);

		((EditText) chat.findViewById(R.id.send_message_edittext)).setText("大家好");
		chat.findViewById(R.id.send_message_button).performClick();
		// After sending a message, rl_delete plus the confirm button clears the history, so
		// loading up to 10 messages for the group must return nothing.
		settings.findViewById(R.id.rl_delete).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		assertTrue(ImClient.getInstance(chat).getImMessageService().loadDefaultChatMsg(ImUsers.ME, id, 10).isEmpty());

		// For the creator, btn_delete2 deletes the whole group once the dialog is confirmed.
		settings.findViewById(R.id.btn_delete2).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		GroupSettingsActivity deleting = settings;
		Wait.until(deleting::isFinishing);
		// The settings screen's result code is delivered to the chat by hand, and the chat must
		// finish in response.
		shadowOf(chat).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertTrue(chat.isFinishing());
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			// Every member is told of the deletion with DELETE_GROUP and the group id.
			Map<String, String> deleted = member.next("DELETE_GROUP");
			assertEquals(id, deleted.get("groupid"));
		}
		assertTrue(ImClient.getInstance(chat).getImFriendsService().getChatGroups(ImUsers.ME).isEmpty());
	}

	@Test
	public void aFriendsGroupReachesEveryMemberEvenAfterBeingAwayThenTheMemberExits() throws Exception {
		// Here the group is created by the friend through raw commands, so the app's user is only
		// a member and not the creator.
		users.friend.send("cmd", "CREATE_GROUP", "groupname", "球队", "desc", "");
		String id = users.friend.next("GROUP_ITEM").get("groupid");
		// touids joins the uids of ME and the stranger with ';'.
		users.friend.send("cmd", "ADD_GROUP_MEMBER", "groupid", id, "touids", users.uid(ImUsers.ME) + ";" + users.uid(ImUsers.STRANGER));
		// The group must be stored locally before the app's user goes away, so that later messages
		// have a group to land in.
		Wait.until(() -> ImClient.getInstance(RuntimeEnvironment.getApplication()).getImFriendsService().queryGroupById(
				RuntimeEnvironment.getApplication(), ImUsers.ME, id) != null);
		users.awayWhile(() -> {
			try {
				// the server has seen the app's user leave
				for (Map<String, String> m; !(m = users.friend.next("UPDATE_USER_STATUS")).get("fromuid").equals(users.uid(ImUsers.ME))
						|| !m.get("status").equals("0");) {
				}
				// Sent while the app's user is away, this message must still be delivered on
				// return.
				users.friend.send("cmd", "GROUP_MSG", "groupid", id, "username", ImUsers.FRIEND, "msg", "今晚训练");
				// The friend waits for the answer to a later SEARCH_FRIEND, so the block ends only
				// after the server has answered a command sent after the group message.
				users.friend.send("cmd", "SEARCH_FRIEND", "keyword", ImUsers.ME, "page", "0");
				users.friend.next("SEARCH_FRIEND");
			} catch (Exception e) {
				// The block cannot throw checked exceptions, so they are rethrown as a test
				// failure.
				throw new AssertionError(e);
			}
		});

		// The stranger stayed online and gets the message directly.
		assertEquals("今晚训练", users.stranger.next("GROUP_MSG").get("msg"));

		// back, the friends tab lists the group with what came meanwhile
		FragmentActivity tab = ImUsers.friendsTab();
		ListView recent = (ListView) tab.findViewById(R.id.lv_friends);
		// Three rows are the two friends and the group; the unread badge must show 1 for the one
		// message that came while away.
		Wait.until(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 3 && unread(recent, "球队").equals("1"));
		recent.performItemClick(null, position(recent, "球队"), 0);
		Intent open = shadowOf(tab).getNextStartedActivity();
		// The chat is opened with chattype 20, the same value createdChat expects for a new group.
		assertEquals(20, open.getIntExtra("chattype", 0));
		MessageIntoActivity chat = Robolectric.buildActivity(MessageIntoActivity.class, open).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		// Only the single message received while away is listed, with the sending friend's display
		// name on it.
		assertEquals(1, list.getAdapter().getCount());
		android.view.View first = list.getAdapter().getView(0, null, list);
		assertEquals("今晚训练", ((TextView) first.findViewById(R.id.chat_item_message)).getText().toString());
		assertEquals("小周", ((TextView) first.findViewById(R.id.tv_message_name)).getText().toString());

		((EditText) chat.findViewById(R.id.send_message_edittext)).setText("收到/:D");
		// The text, including "/:D", must reach both members unchanged.
		chat.findViewById(R.id.send_message_button).performClick();
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			assertEquals("收到/:D", member.next("GROUP_MSG").get("msg"));
		}
		File album = new File(Environment.getExternalStorageDirectory(), "team.png");
		// A 60 by 40 PNG in external storage stands as the album pick whose Uri is returned to the
		// chat.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", album);
		chat.findViewById(R.id.bt_more).performClick();
		chat.findViewById(R.id.ll_sendpic).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(album)));
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			// Each member receives GET_OFFLINE_FILE tagged with the group id for the sent picture.
			assertEquals(id, member.next("GET_OFFLINE_FILE").get("groupid"));
		}
		users.stranger.send("cmd", "GROUP_MSG", "groupid", id, "username", ImUsers.STRANGER, "msg", "好的");
		// Four rows are the friend's message, our text, our picture and the stranger's reply.
		Wait.until(() -> list.getAdapter().getCount() == 4); // no echo of our own
		assertEquals("好的", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.chat_item_message)).getText().toString());

		chat.findViewById(R.id.btn_user).performClick();
		Intent settingsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupSettingsActivity settings = Robolectric.buildActivity(GroupSettingsActivity.class, settingsIntent).setup().get();
		assertEquals(3, ((GridView) settings.findViewById(R.id.mGridView)).getAdapter().getCount()); // members only
		// For a member who is not the creator, btn_delete2 leaves the group; the creator then
		// receives EXIT_GROUP from ME.
		settings.findViewById(R.id.btn_delete2).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		GroupSettingsActivity leaving = settings;
		Wait.until(leaving::isFinishing);
		shadowOf(chat).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
		assertTrue(chat.isFinishing());
		assertEquals(users.uid(ImUsers.ME), users.friend.next("EXIT_GROUP").get("fromuid"));
		// After leaving, ME has no groups stored locally.
		assertTrue(ImClient.getInstance(chat).getImFriendsService().getChatGroups(ImUsers.ME).isEmpty());
	}

	@Test
	public void backFromTheSettingsTheGroupChatStaysAndShowsWhatComes() throws Exception {
		// The controller is kept so the chat's lifecycle can be stepped by hand alongside the
		// settings screen.
		ActivityController<MessageIntoActivity> open = createdChat("小周");
		MessageIntoActivity chat = open.get();
		String id = ((ChatGroupEntity) chat.getIntent().getSerializableExtra("chatGroupEntity")).getGroupId();
		chat.findViewById(R.id.btn_user).performClick();
		Intent settingsIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The steps follow a real round trip: chat paused, settings created, chat stopped, back
		// pressed, settings paused, result delivered, chat restarted and resumed, settings stopped
		// and destroyed.
		open.pause();
		ActivityController<GroupSettingsActivity> settings = Robolectric.buildActivity(GroupSettingsActivity.class, settingsIntent).setup();
		open.stop();
		settings.get().findViewById(R.id.ll_back).performClick();
		settings.pause();
		shadowOf(chat).receiveResult(settingsIntent, shadowOf(settings.get()).getResultCode(), null);
		open.restart().resume();
		settings.stop().destroy();
		// Returning with ll_back must leave the chat open, unlike the delete and exit paths above.
		assertFalse(chat.isFinishing());
		users.friend.send("cmd", "GROUP_MSG", "groupid", id, "username", ImUsers.FRIEND, "msg", "在吗");
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		// A new group message must still show in the restarted chat, so its receiver stays active
		// after the round trip.
		Wait.until(() -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void filteringThePickerLeavesTheFriendListWhole() {
		IMGroupChooseContactActivity choose = choose();
		((EditText) choose.findViewById(R.id.et_result)).setText("小周");
		// Filtering the friend's name leaves one row in this picker.
		assertEquals(1, ((ListView) choose.findViewById(R.id.lv_friends)).getAdapter().getCount());
		// A fresh picker still lists both friends, so the filter did not shrink the shared friend
		// list.
		assertEquals(2, ((ListView) choose().findViewById(R.id.lv_friends)).getAdapter().getCount());
	}

	@Test
	public void aUserWithoutFriendsCanTypeInThePicker() throws Exception {
		for (ImPeer peer : new ImPeer[] { users.friend, users.stranger }) {
			// Both peers drop the app's user and wait for the server's reply, leaving ME with no
			// friends.
			peer.send("cmd", "DELETE_FRIEND", "touid", users.uid(ImUsers.ME));
			peer.next("DELETE_FRIEND");
		}
		ImClient.getInstance(RuntimeEnvironment.getApplication()).getImChatService().fetchFriendList();
		// The test passes as long as typing into the filter over an empty list throws nothing.
		Wait.until(() -> IMGlobalEnv.onlineFriends.isEmpty());
		((EditText) choose().findViewById(R.id.et_result)).setText("小");
	}

	@Test
	public void aClosedPickerNoLongerHandlesMessages() throws Exception {
		// The group count is recorded before a picker is built and fully destroyed.
		int groups = IMGlobalEnv.chatGroupList.size();
		Robolectric.buildActivity(IMGroupChooseContactActivity.class, new Intent().putExtra("isCreate", true)).setup().pause().stop().destroy();
		users.friend.send("cmd", "CREATE_GROUP", "groupname", "球队", "desc", "");
		String id = users.friend.next("GROUP_ITEM").get("groupid");
		users.friend.send("cmd", "ADD_GROUP_MEMBER", "groupid", id, "touids", users.uid(ImUsers.ME));
		// Two members, the creator and ME, show the server's membership has arrived locally.
		Wait.until(() -> ImClient.getInstance(RuntimeEnvironment.getApplication()).getImFriendsService().getGroupMembers(ImUsers.ME, id).size() == 2);
		// Idling the main looper runs any queued handler work before the count is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(groups, IMGlobalEnv.chatGroupList.size());
	}

	/**
	 * Each call builds a fresh picker in create mode, with no state carried over from an earlier
	 * instance.
	 */
	private static IMGroupChooseContactActivity choose() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupChooseContactActivity.class).putExtra("isCreate", true);
		return Robolectric.buildActivity(IMGroupChooseContactActivity.class, intent).setup().get();
	}

	/**
	 * Rows are built with getView and a null convert view, so the adapter's data is read rather
	 * than on-screen views; the result is -1 when no row matches.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static String unread(ListView list, String name) {
		int i = position(list, name);
		// An empty string for a missing row lets Wait.until keep polling instead of failing.
		return i < 0 ? "" : ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_number)).getText().toString();
	}

	/** Creates a group with the named friends as the friends tab's "建群" does; returns its chat. */
	private MessageIntoActivity create(String... names) {
		return createdChat(names).get();
	}

	/**
	 * The returned controller is already set up, which lets callers drive the chat's lifecycle
	 * themselves.
	 */
	private ActivityController<MessageIntoActivity> createdChat(String... names) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupChooseContactActivity.class).putExtra("isCreate", true);
		IMGroupChooseContactActivity choose = Robolectric.buildActivity(IMGroupChooseContactActivity.class, intent).setup().get();
		for (String name : names) {
			pick(choose, name);
		}
		choose.findViewById(R.id.tv_complete).performClick();
		Wait.until(choose::isFinishing);
		Intent chat = shadowOf(choose).getNextStartedActivity();
		// A chat started from the create flow always carries chattype 20.
		assertEquals(20, chat.getIntExtra("chattype", 0));
		return Robolectric.buildActivity(MessageIntoActivity.class, chat).setup();
	}

	private static void pick(Activity choose, String name) {
		ListView friends = (ListView) choose.findViewById(R.id.lv_friends);
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			TextView row = (TextView) friends.getAdapter().getView(i, null, friends).findViewById(R.id.tv_name);
			if (row.getText().toString().equals(name)) {
				// The first matching row is clicked, with the row index passed as both position
				// and id.
				friends.performItemClick(null, i, i);
				return;
			}
		}
		// The failure names the friend not found in the list.
		throw new AssertionError("no friend " + name);
	}
}
