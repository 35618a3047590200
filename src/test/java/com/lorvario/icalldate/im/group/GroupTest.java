package com.lorvario.icalldate.im.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	private ImUsers users;

	@Before
	public void setUp() throws Exception {
		users = new ImUsers();
		users.servers.im.befriend(ImUsers.ME, ImUsers.STRANGER);
		Wait.until(() -> users.friends().size() == 1);
		ImClient.getInstance(RuntimeEnvironment.getApplication()).getImChatService().fetchFriendList();
		Wait.until(() -> users.friends().size() == 2);
	}

	@After
	public void tearDown() throws Exception {
		users.stop();
	}

	@Test
	public void creatingAGroupAddsThePickedFriendsAndOpensItsChat() throws Exception {
		MessageIntoActivity chat = create("小周", "小吴");
		ChatGroupEntity group = (ChatGroupEntity) chat.getIntent().getSerializableExtra("chatGroupEntity");
		assertEquals(IMGlobalEnv.FromUid, group.getGroupCreator());
		assertEquals("(3)", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			assertEquals(group.getGroupId(), member.next("GROUP_ITEM").get("groupid"));
		}
	}

	@Test
	public void theCreatorAddsRenamesMutesClearsAndDeletes() throws Exception {
		MessageIntoActivity chat = create("小周");
		String id = ((ChatGroupEntity) chat.getIntent().getSerializableExtra("chatGroupEntity")).getGroupId();
		assertEquals("", users.friend.next("GROUP_ITEM").get("groupname"));
		chat.findViewById(R.id.btn_user).performClick();
		Intent open = shadowOf(chat).getNextStartedActivityForResult().intent;
		GroupSettingsActivity settings = Robolectric.buildActivity(GroupSettingsActivity.class, open).setup().get();
		GridView members = (GridView) settings.findViewById(R.id.mGridView);
		assertEquals(3, members.getAdapter().getCount()); // the two members and "add"

		members.getAdapter().getView(2, null, members).findViewById(R.id.bnfun).performClick();
		IMGroupChooseContactActivity add = Robolectric.buildActivity(IMGroupChooseContactActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		pick(add, "小吴");
		add.findViewById(R.id.tv_complete).performClick();
		Wait.until(add::isFinishing);
		assertEquals(id, users.stranger.next("GROUP_ITEM").get("groupid"));

		settings.findViewById(R.id.rl_name).performClick();
		ModifyGroupNameActivity rename = Robolectric.buildActivity(ModifyGroupNameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		((EditText) rename.findViewById(R.id.et_name)).setText("周末爬山");
		rename.findViewById(R.id.tv_complete).performClick();
		Wait.until(rename::isFinishing);
		assertEquals("周末爬山", users.friend.next("GROUP_ITEM").get("groupname"));

		settings.findViewById(R.id.cb_shield).performClick();
		settings = Robolectric.buildActivity(GroupSettingsActivity.class, open).setup().get();
		assertEquals("周末爬山", ((TextView) settings.findViewById(R.id.tv_groupname)).getText().toString());
		assertEquals(4, ((GridView) settings.findViewById(R.id.mGridView)).getAdapter().getCount());
		CheckBox mute = (CheckBox) settings.findViewById(R.id.cb_shield);
		Wait.until(mute::isChecked);

		((EditText) chat.findViewById(R.id.send_message_edittext)).setText("大家好");
		chat.findViewById(R.id.send_message_button).performClick();
		settings.findViewById(R.id.rl_delete).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		assertTrue(ImClient.getInstance(chat).getImMessageService().loadDefaultChatMsg(ImUsers.ME, id, 10).isEmpty());

		settings.findViewById(R.id.btn_delete2).performClick();
		((DeleteConfirmDialog) ShadowDialog.getLatestDialog()).getBtn_ok().performClick();
		GroupSettingsActivity deleting = settings;
		Wait.until(deleting::isFinishing);
		shadowOf(chat).receiveResult(open, shadowOf(settings).getResultCode(), null);
		assertTrue(chat.isFinishing());
		for (ImPeer member : new ImPeer[] { users.friend, users.stranger }) {
			Map<String, String> deleted = member.next("DELETE_GROUP");
			assertEquals(id, deleted.get("groupid"));
		}
		assertTrue(ImClient.getInstance(chat).getImFriendsService().getChatGroups(ImUsers.ME).isEmpty());
	}

	/** Creates a group with the named friends as the friends tab's "建群" does; returns its chat. */
	private MessageIntoActivity create(String... names) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMGroupChooseContactActivity.class).putExtra("isCreate", true);
		IMGroupChooseContactActivity choose = Robolectric.buildActivity(IMGroupChooseContactActivity.class, intent).setup().get();
		for (String name : names) {
			pick(choose, name);
		}
		choose.findViewById(R.id.tv_complete).performClick();
		Wait.until(choose::isFinishing);
		Intent chat = shadowOf(choose).getNextStartedActivity();
		assertEquals(20, chat.getIntExtra("chattype", 0));
		return Robolectric.buildActivity(MessageIntoActivity.class, chat).setup().get();
	}

	private static void pick(Activity choose, String name) {
		ListView friends = (ListView) choose.findViewById(R.id.lv_friends);
		for (int i = 0; i < friends.getAdapter().getCount(); i++) {
			TextView row = (TextView) friends.getAdapter().getView(i, null, friends).findViewById(R.id.tv_name);
			if (row.getText().toString().equals(name)) {
				friends.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no friend " + name);
	}
}
