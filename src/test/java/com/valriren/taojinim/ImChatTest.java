/*
 * Exercises the IM SDK against StubServers: direct and group messages, messages queued for an
 * absent user, friend requests and presence, and files in both directions. Each test registers two
 * accounts and signs ME in through ImHost, waiting for login code 200. It then drives the other
 * user with ImPeer and checks what the SDK stored through the ImClient services. ImHost clears the
 * ImClient singleton each time, so chat() and messages() reach this test's client. Asynchronous
 * results are awaited with Wait.until on stored messages or on the collected broadcasts.
 */
package com.valriren.taojinim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.Wait;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.impl.ImMessageControllerService;
import com.valriren.taojinim.service.impl.ImStorageService;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.MyDate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/** IM through the SDK as the app's screens call it; the other user is a plain protocol client (ImPeer). */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
	private static final String ME = "13905100001", OTHER = "13905100002";
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServers servers;
	private ImHost host;
	private ImPeer other;
	/** What the SDK broadcast, as the main looper delivers it: its reader thread sends from off the main thread. */
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		// Registers both accounts with the passwords that the sign-in and ImPeer use below.
		servers.state.addUser(ME, "secret1", "小林", "0", "1990-04-01");
		servers.state.addUser(OTHER, "secret2", "小周", "1", "1992-08-30");
		// The app user's credentials, set to ME's entry before signIn creates the services.
		ICallApplication.USERNAME = ME;
		ICallApplication.PASSWORD = "secret1";
		host = new ImHost();
		IntentFilter filter = new IntentFilter("IMMessageNotice");
		filter.addAction("ADD_FRIEND");
		// Collects both actions the tests wait on, a received message and an added friend.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() throws Exception {
		if (other != null) {
			other.close();
		}
		// The servers stop first; host.stop then idles the main looper and destroys the services.
		servers.stop();
		host.stop();
	}

	/**
	 * Creates the services, which log in on their own; ImHost's receiver catches the login
	 * broadcast, and a code of 200 means signed in.
	 */
	private void signIn() {
		host.startICallService();
		Wait.until(() -> host.loginCode() == 200);
	}

	private ImChatService chat() {
		return ImClient.getInstance(app).getImChatService();
	}

	private List<ChatMsgEntity> messages(String chatId) {
		// Integer.MAX_VALUE lifts the count limit. chatId is a friend's uid, a stranger's account
		// or a group id, matching how each kind of chat is filed.
		return ImClient.getInstance(app).getImMessageService().loadDefaultChatMsg(ME, chatId, Integer.MAX_VALUE);
	}

	@Test
	public void friendsExchangeMessages() throws Exception {
		// Made friends before sign-in, so OTHER is in ME's friend list at login.
		servers.im.befriend(ME, OTHER);
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");

		// The markup in the text checks that the message arrives unchanged.
		chat().sendMeessage(other.uid, "你好 <b>");
		Map<String, String> got = other.next("MESSAGE");
		assertEquals("你好 <b>", got.get("msg"));
		assertEquals(IMGlobalEnv.FromUid, got.get("fromuid"));

		other.send("cmd", "MESSAGE", "touid", IMGlobalEnv.FromUid, "msg", "晚上好");
		Wait.until(() -> broadcasts.stream().anyMatch(i -> "IMMessageNotice".equals(i.getAction())));
		assertEquals("晚上好", messages(other.uid).get(0).getMessage());
		// The incoming message counts as unread until a chat marks it read.
		assertEquals(1, ImClient.getInstance(app).getImMessageService().getFriendUnReadMsgCount(ME, other.uid));
		Intent notice = broadcasts.stream().filter(i -> "IMMessageNotice".equals(i.getAction())).findFirst().get();
		assertEquals(other.uid, notice.getStringExtra("friendid"));
		assertEquals("晚上好", notice.getStringExtra("IMMessageNotice"));
	}

	@Test
	public void messagesForAnAbsentUserArriveOneByOneAtItsNextLogin() throws Exception {
		servers.im.befriend(ME, OTHER);
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		String me = servers.im.uid(ME);
		other.send("cmd", "MESSAGE", "touid", me, "msg", "在吗");
		other.send("cmd", "MESSAGE", "touid", me, "msg", "回电话");
		other.send("cmd", "MSMESSAGE", "toname", ME, "msg", "我是小周");
		other.send("cmd", "CREATE_GROUP", "groupname", "周末", "desc", "");
		String group = other.next("GROUP_ITEM").get("groupid");
		other.send("cmd", "ADD_GROUP_MEMBER", "groupid", group, "touids", me);
		other.send("cmd", "GROUP_MSG", "groupid", group, "username", OTHER, "msg", "周六爬山");
		// The friend-list fetch is a round trip: once its end arrives, the server has handled
		// every command sent before it, so everything is queued before ME signs in.
		other.send("cmd", "FETCH_FRIEND_LIST");
		other.next("FETCH_FRIEND_END");

		signIn();
		// The two direct messages are filed under the uid, the by-name message under OTHER's
		// account, and the group message under the group id.
		Wait.until(() -> messages(other.uid).size() == 2 && messages(OTHER).size() == 1 && messages(group).size() == 1);
		assertEquals("周六爬山", messages(group).get(0).getMessage());
		// Only the day is compared, because the stored date uses MyDate.getDateEN's format and the
		// time of day differs.
		assertEquals(MyDate.getDateEN().substring(0, 10), messages(group).get(0).getDate().substring(0, 10));
		assertEquals("在吗", messages(other.uid).get(0).getMessage());
		// Queued messages keep the order in which they were sent.
		assertEquals("回电话", messages(other.uid).get(1).getMessage());
		assertEquals(MyDate.getDateEN().substring(0, 10), messages(other.uid).get(0).getDate().substring(0, 10));
		// The by-name message makes OTHER a stranger, whose name comes from the server's record of
		// the account.
		assertEquals("小周", ImClient.getInstance(app).getImFriendsService().loadStrangersFromDB(ME).get(0).getRealName());
	}

	@Test
	public void friendRequestAcceptedThenPresenceFollows() throws Exception {
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		// With two arguments, the second value reaches the other side as fromuid; the text carries
		// ME's account, uid and name, separated by commas.
		chat().sendMeessage(other.uid, ME + "," + IMGlobalEnv.FromUid + ",小林,null", "73");
		Map<String, String> request = other.next("MESSAGE");
		assertEquals("73", request.get("fromuid"));
		assertEquals(IMGlobalEnv.FromUid, request.get("msg").split(",")[1]);

		other.send("cmd", "ADD_FRIEND", "touid", IMGlobalEnv.FromUid, "desc", "");
		// An error of 0 means the server added the friendship; ME then broadcasts ADD_FRIEND once
		// it is told.
		assertEquals("0", other.next("ADD_FRIEND").get("error"));
		Wait.until(() -> broadcasts.stream().anyMatch(i -> "ADD_FRIEND".equals(i.getAction())));
		// The new friend reaches the database through a fetch of the friend list.
		chat().fetchFriendList();
		Wait.until(() -> ImClient.getInstance(app).getImFriendsService().loadFriendsFromDB(ME).size() == 1);
		FriendsInfor friend = ImClient.getInstance(app).getImFriendsService().loadFriendsFromDB(ME).get(0);
		assertEquals(other.uid, friend.getUserId());
		assertEquals(OTHER, friend.getPhoneNumber());
		assertEquals("小周", friend.getRealName());

		// Logging in again and then closing the socket each change OTHER's presence, which ME
		// tracks in IMGlobalEnv.onlineFriendsUid.
		other.close();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		Wait.until(() -> IMGlobalEnv.onlineFriendsUid.contains(friend.getUserId()));
		other.close();
		Wait.until(() -> !IMGlobalEnv.onlineFriendsUid.contains(friend.getUserId()));
		// The peer is already closed, so tearDown must not close it again.
		other = null;
	}

	@Test
	public void groupCommandsReachEveryMember() throws Exception {
		servers.im.befriend(ME, OTHER);
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		ImFriendsService friends = ImClient.getInstance(app).getImFriendsService();

		// An empty name and description are accepted, and the group then appears in ME's list with
		// ME's uid as its creator.
		chat().createChatGroup("", "");
		Wait.until(() -> friends.getChatGroups(ME).size() == 1);
		String group = friends.getChatGroups(ME).get(0).getGroupId();
		assertEquals(IMGlobalEnv.FromUid, friends.queryGroupById(app, ME, group).getGroupCreator());
		chat().sendAddGroupMemberCmd(group, other.uid);
		assertEquals(group, other.next("GROUP_ITEM").get("groupid"));
		// Two members: ME as the creator, and OTHER.
		Wait.until(() -> friends.getGroupMembers(ME, group).size() == 2);

		other.send("cmd", "GROUP_MSG", "groupid", group, "username", OTHER, "msg", "大家好");
		Wait.until(() -> messages(group).size() == 1);
		// The sender of a group message is stored under the username it carried.
		assertEquals(OTHER, messages(group).get(0).getFromName());
		chat().sendGroupMeessage(group, ME, "收到");
		Map<String, String> got = other.next("GROUP_MSG");
		assertEquals("收到", got.get("msg"));
		assertEquals(ME, got.get("username"));

		chat().sendDeleteGroupCmd(group);
		// Deleting the group is announced to the other member with ME's uid, and it also removes
		// the group locally.
		assertEquals(IMGlobalEnv.FromUid, other.next("DELETE_GROUP").get("fromuid"));
		Wait.until(() -> friends.queryGroupById(app, ME, group) == null);
	}

	@Test
	public void filesGoUpAndComeDown() throws Exception {
		servers.im.befriend(ME, OTHER);
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		// 70000 bytes, each one the low eight bits of its index, so the loop below may receive the
		// file in several FILE_DATA parts.
		byte[] picture = new byte[70000];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) i;
		}
		File sent = new File(app.getCacheDir(), "photo.jpg");
		Files.write(sent.toPath(), picture);

		// up: saved as the chat screen does, then sent
		ChatMsgEntity entity = new ChatMsgEntity();
		// The chat entry is saved before sending with isSending 11. The upload moves it to
		// SENDINGOVER, which the wait below sees as get(0).
		entity.setFileName("image20260101photo.jpg");
		entity.setIsSending(11);
		ImClient.getInstance(app).getImMessageService().saveChatMsg(app, ME, other.uid, entity);
		chat().sendFileMsg(sent.getPath(), "image20260101photo.jpg", other.uid);
		// The server offers the file to OTHER with its name and its size in bytes.
		Map<String, String> offered = other.next("GET_OFFLINE_FILE");
		assertEquals("image20260101photo.jpg", offered.get("filename"));
		assertEquals("70000", offered.get("filesize"));
		Wait.until(() -> messages(other.uid).get(0).getIsSending() == ChatMsgEntity.SENDINGOVER);
		other.send("cmd", "FILE_DOWNLOAD", "filename", "image20260101photo.jpg");
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// Parts are joined until one carries end 1; next returns null after 10 s, which also ends
		// the loop.
		for (Map<String, String> data; (data = other.next("FILE_DATA")) != null;) {
			received.write(Base64.getDecoder().decode(data.get("data")));
			if ("1".equals(data.get("end"))) {
				break;
			}
		}
		assertArrayEquals(picture, received.toByteArray());

		// down: kept as an offline file, fetched when the chat opens
		other.send("cmd", "FILE_UPLOAD", "filename", "FIL_notes.txt", "touid", IMGlobalEnv.FromUid, "end", "1", "data",
				Base64.getEncoder().encodeToString("明天见".getBytes("UTF-8")));
		// Offered after the upload has finished, so the SDK records it as an offline file: isRead
		// 21, the chat's second entry.
		other.send("cmd", "ADD_OFFLINE_FILE", "filename", "FIL_notes.txt", "touid", IMGlobalEnv.FromUid);
		Wait.until(() -> messages(other.uid).size() == 2);
		ChatMsgEntity offline = messages(other.uid).get(1);
		assertEquals(21, offline.isRead());
		// Fetching the file fills in its path and moves isRead to 20.
		chat().sendDownloadOffLineFileCmd(app, ME, offline.getCommand(), 2);
		Wait.until(() -> messages(other.uid).get(1).getFilePath() != null);
		assertEquals(20, messages(other.uid).get(1).isRead());
		assertEquals("明天见", new String(Files.readAllBytes(new File(messages(other.uid).get(1).getFilePath()).toPath()), "UTF-8"));
	}

	@Test
	public void startingAgainWhileTheServiceIsDisconnectedWaitsForItToReconnect() {
		signIn();
		// the IM service went away; Android keeps the binding and connects it again later
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, ImMessageControllerService.class));
		// The test has no assertion: it passes when startIM returns without throwing while the
		// binding is disconnected.
		ICallService.getInstance().startIM(); // as the friends tab does while IM is not online
	}

	@Test
	public void aFileArrivingWhileAnotherChatIsOpenIsKeptOnce() throws Exception {
		servers.im.befriend(ME, OTHER);
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		// ChatID holds the uid of the open chat, so adding one makes a different chat the open one
		// while the file arrives.
		IMGlobalEnv.ChatID = Integer.parseInt(other.uid) + 1;
		sendFile("FIL_notes.txt");
		// Messages from one peer are handled in order, so once this text is stored the file has
		// been handled too; two entries mean the file was kept once.
		other.send("cmd", "MESSAGE", "touid", IMGlobalEnv.FromUid, "msg", "收到了吗");
		Wait.until(() -> messages(other.uid).stream().anyMatch(m -> "收到了吗".equals(m.getMessage())));
		assertEquals(2, messages(other.uid).size());
	}

	@Test
	public void aFileThatCannotBeFetchedWhileItsChatIsOpenStaysOfflineToFetchLater() throws Exception {
		servers.im.befriend(ME, OTHER);
		signIn();
		other = new ImPeer(StubServers.imPort(), OTHER, "secret2");
		// The file's own chat is open, so the SDK tries to fetch the file as soon as it arrives.
		IMGlobalEnv.ChatID = Integer.parseInt(other.uid);
		File inTheWay = new File(ImStorageService.getInstance(app).getSDRootFolder() + "FIL_notes.txt");
		// A directory at the path where the file would be written makes that fetch fail.
		inTheWay.mkdirs();
		sendFile("FIL_notes.txt");
		Wait.until(() -> messages(other.uid).size() == 1);
		ChatMsgEntity offline = messages(other.uid).get(0);
		// The failed fetch leaves the entry offline (21); once the directory is gone, an explicit
		// fetch succeeds.
		assertEquals(21, offline.isRead());
		inTheWay.delete();
		chat().sendDownloadOffLineFileCmd(app, ME, offline.getCommand(), 2);
		Wait.until(() -> messages(other.uid).get(0).getFilePath() != null);
		assertEquals("明天见", new String(Files.readAllBytes(new File(messages(other.uid).get(0).getFilePath()).toPath()), "UTF-8"));
	}

	/** The other user uploads a file for the app's user and offers it. */
	private void sendFile(String name) throws Exception {
		// Sent in one part (end 1) and then offered with ADD_OFFLINE_FILE, as at the end of
		// filesGoUpAndComeDown.
		other.send("cmd", "FILE_UPLOAD", "filename", name, "touid", IMGlobalEnv.FromUid, "end", "1", "data",
				Base64.getEncoder().encodeToString("明天见".getBytes("UTF-8")));
		other.send("cmd", "ADD_OFFLINE_FILE", "filename", name, "touid", IMGlobalEnv.FromUid);
	}
}
