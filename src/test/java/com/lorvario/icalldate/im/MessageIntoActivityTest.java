/*
 * Exercises the chat screen against a live friend on the stub IM server. It covers text, emotion
 * and location messages both ways, and pictures and voice through the upload, offline-file and
 * download commands. It also covers deleting a message, starting voice and video calls, and a
 * destroyed chat ignoring later messages. Each test opens a chat through the ImUsers rule, acts on
 * its views, and checks what the friend's socket peer receives or what the screen and local
 * database show. The helpers at the end simulate a held button, move files over the IM file
 * commands and build list rows fresh.
 */
package com.lorvario.icalldate.im;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.im.esaypage.MapActivity;
import com.lorvario.icalldate.im.esaypage.ShowPictureActivity;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.ImPeer;
import com.valriren.taojinim.bean.ChatMsgEntity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.doubango.ngn.sip.NgnAVSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MessageIntoActivityTest {
	@Rule
	public final ImUsers users = new ImUsers();

	@Test
	public void textEmotionAndLocationGoBothWays() throws Exception {
		MessageIntoActivity chat = users.openChat();
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		assertEquals("小周", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());

		send(chat, "晚上好");
		assertEquals("晚上好", users.friend.next("MESSAGE").get("msg"));

		chat.findViewById(R.id.btn_expression).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.emotion_pager);
		GridView faces = (GridView) pager.getChildAt(0).findViewById(R.id.gridView_emotion);
		// Position 13 in the first page's grid is the face whose code is /:D. The tap puts that
		// code in the input, and the send button delivers it.
		faces.performItemClick(null, 13, 13);
		chat.findViewById(R.id.send_message_button).performClick();
		assertEquals("/:D", users.friend.next("MESSAGE").get("msg"));

		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "好呀/:D");
		// Two sent messages plus the received one make three rows, so the received row is index 2.
		Wait.until(() -> list.getAdapter().getCount() == 3);
		// Only the start is compared, so however the trailing /:D is drawn in the row does not
		// matter.
		assertTrue(text(list, 2).startsWith("好呀"));

		ICallApplication.address = "无锡站";
		chat.findViewById(R.id.bt_more).performClick();
		chat.findViewById(R.id.ll_sendlocation).performClick();
		// A shared location goes out as the address and the two coordinates joined by @@_. The
		// sender's own row shows only the address.
		assertEquals("无锡站@@_" + ICallApplication.mapX + "@@_" + ICallApplication.mapY, users.friend.next("MESSAGE").get("msg"));
		assertEquals("无锡站", text(list, 3));

		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "太湖@@_31.2@@_120.1");
		// Rows 3 and 4 are the sent and received locations. For the received fields 31.2 and
		// 120.1, the second field becomes the map's latitude 31.2 and the third its longitude
		// 120.1.
		Wait.until(() -> list.getAdapter().getCount() == 5);
		row(list, 4).findViewById(R.id.img_location).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.2, map.getDoubleExtra("userLatitude", 0), 0);
		assertEquals(120.1, map.getDoubleExtra("userLongitude", 0), 0);

		// plain text with the separator twice is no location
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "三点@@_老地方@@_见");
		Wait.until(() -> list.getAdapter().getCount() == 6);
		assertEquals("三点@@_老地方@@_见", text(list, 5));
	}

	@Test
	public void picturesGoUpThroughTheFilePathAndShowLarge() throws Exception {
		MessageIntoActivity chat = users.openChat();
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		File album = new File(Environment.getExternalStorageDirectory(), "beach.png");
		// Writes a 60 by 40 PNG to external storage; its file Uri is what the picker result
		// returns below.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", album);

		chat.findViewById(R.id.bt_more).performClick();
		chat.findViewById(R.id.ll_sendpic).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the picker result straight to the chat, as a picked file would return.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
		Map<String, String> offered = users.friend.next("GET_OFFLINE_FILE");
		assertTrue(offered.get("filename").startsWith("image"));
		ChatMsgEntity sent = (ChatMsgEntity) list.getAdapter().getItem(0);
		assertEquals(2, sent.getMessageType());
		// The download is compared with the file the sent entry points at, not with the album
		// file. Message type 2 marks that entry as a picture.
		assertArrayEquals(Files.readAllBytes(Paths.get(sent.getFilePath())), download(users.friend, offered.get("filename")));

		byte[] photo = Files.readAllBytes(album.toPath());
		// The friend sends the PNG back through the upload helper, which also offers it to the
		// app's user.
		upload(users.friend, "image20261214beach.png", photo);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		// it comes down at once (the open chat marks it on its row when the row is on screen); back in the chat it shows
		Wait.until(() -> ImClient.getInstance(chat).getImMessageService().loadDefaultChatMsg(ImUsers.ME, users.uid(ImUsers.FRIEND), 2)
				.get(1).getIsSending() == ChatMsgEntity.SENDINGOVER);
		// A second chat is built so its rows come from the database, where the received picture is
		// now marked as fully received.
		MessageIntoActivity again = users.openChat();
		ListView shown = (ListView) again.findViewById(R.id.message_content_listView);
		row(shown, 1).findViewById(R.id.chat_item_image).performClick();
		Intent large = shadowOf(again).getNextStartedActivity();
		assertEquals(ShowPictureActivity.class.getName(), large.getComponent().getClassName());
		// The large view gets a path whose file holds exactly the friend's bytes. Building
		// ShowPictureActivity with that intent then checks that it sets up without throwing.
		assertArrayEquals(photo, Files.readAllBytes(Paths.get(large.getStringExtra("filepath"))));
		Robolectric.buildActivity(ShowPictureActivity.class, large).setup();
	}

	@Test
	public void heldVoiceOverASecondIsSentAndAReceivedOnePlays() throws Exception {
		// Replaces the shadow microphone so each read takes real time in proportion to the samples
		// asked for and returns a constant level. A 1600-sample read, for example, sleeps 200 ms.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size / 8); // the microphone delivers 8000 samples a second
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
				Arrays.fill(audio, offset, offset + size, (short) 3000);
				return size;
			}
		});
		MessageIntoActivity chat = users.openChat();
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		chat.findViewById(R.id.btn_yuyin).performClick();
		View say = chat.findViewById(R.id.bt_say);
		assertEquals(View.VISIBLE, say.getVisibility());

		hold(say, 300);
		// A 300 ms hold is too short to produce a message.
		assertEquals(0, list.getAdapter().getCount());
		// This press ends with ACTION_CANCEL instead of ACTION_UP, and afterwards no dialog may be
		// left showing.
		say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		say.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0)); // the press is taken away
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		hold(say, 1600);
		Map<String, String> offered = users.friend.next("GET_OFFLINE_FILE");
		assertTrue(offered.get("filename").endsWith(".mp3"));
		// 1.6 s at 8000 samples of 2 bytes is 25600 bytes, inside the range checked below. The
		// bytes start with a RIFF header whatever the .mp3 name says.
		byte[] voice = download(users.friend, offered.get("filename"));
		assertEquals("RIFF", new String(voice, 0, 4, "US-ASCII"));
		assertTrue(voice.length > 16000 && voice.length < 64000); // 16-bit mono at 8000 Hz, about 1.6 s

		upload(users.friend, "1765700000000.mp3", voice);
		Wait.until(() -> list.getAdapter().getCount() == 2);
		// Once the friend sends the recording back, row 1 carries message type 5, the received
		// voice entry.
		assertEquals(5, ((ChatMsgEntity) list.getAdapter().getItem(1)).getMessageType());
		int[] plays = { 0 };
		// The one-element array lets the lambda count prepared sources. The first gets a 2000 ms
		// duration and every later one 500 ms.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(plays[0]++ == 0 ? 2000 : 500, 0));
		View icon = row(list, 1).findViewById(R.id.iv_chat_item_voice);
		icon.performClick();
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		icon.performClick(); // again while the first still plays, and this one ends first
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// After 2500 ms in all, both the 2000 ms and the 500 ms plays have run out, and the icon's
		// background is no longer the animation.
		assertFalse(icon.getBackground() instanceof AnimationDrawable);
	}

	@Test
	public void longPressDeletesAMessageAndTheChatCallsTheFriend() throws Exception {
		MessageIntoActivity chat = users.openChat();
		ListView list = (ListView) chat.findViewById(R.id.message_content_listView);
		send(chat, "第一条");
		send(chat, "第二条");
		// The long-click listener is called directly for row 0, the first message. The dialog's
		// delete button then removes it from both the list and the database.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bn_deletemsg).performClick();
		assertEquals(1, list.getAdapter().getCount());
		List<ChatMsgEntity> kept = ImClient.getInstance(chat).getImMessageService().loadDefaultChatMsg(ImUsers.ME, users.uid(ImUsers.FRIEND), 10);
		assertEquals(1, kept.size());
		assertEquals("第二条", kept.get(0).getMessage());

		chat.findViewById(R.id.btn_im_dial).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		// The dial button calls the friend's number with 86 in front.
		assertEquals("86" + ImUsers.FRIEND, call.getStringExtra("phonenumber"));
		chat.findViewById(R.id.bt_more).performClick();
		chat.findViewById(R.id.ll_videocall).performClick();
		// The video call shows up as a doubango AV session whose remote SIP URI starts with the
		// same prefixed number.
		assertTrue(NgnAVSession.getSessions().stream().anyMatch(session -> session.getRemotePartyUri().startsWith("sip:86" + ImUsers.FRIEND + "@")));
	}

	@Test
	public void aClosedChatTakesNoMoreMessages() throws Exception {
		Wait.until(() -> !users.friends().isEmpty());
		// Built here rather than through openChat so the test keeps the controller and can take
		// the activity through pause, stop and destroy.
		ActivityController<MessageIntoActivity> open = Robolectric.buildActivity(MessageIntoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageIntoActivity.class).putExtra("chattype", 10).putExtra("friendsInfor", users.friends().get(0))).setup();
		MessageIntoActivity chat = open.get();
		chat.findViewById(R.id.ll_back).performClick();
		open.pause().stop().destroy();
		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "还在吗");
		// The message in the database shows the app received it. The extra second of looper time
		// lets any posted UI work run before the closed chat's list is checked to still be empty.
		Wait.until(() -> !ImClient.getInstance(chat).getImMessageService().loadDefaultChatMsg(ImUsers.ME, users.uid(ImUsers.FRIEND), 10).isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, ((ListView) chat.findViewById(R.id.message_content_listView)).getAdapter().getCount());
	}

	/** Holds the button down for ms, as a finger on "hold to talk". */
	static void hold(View button, long ms) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The loop runs on wall-clock time, so the recording thread, which sleeps in real time,
		// gets about ms of audio. Each pass also moves the main looper's clock 100 ms so that
		// timers posted there fire while the button is down.
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The friend sends a file to the app's user through the IM file path. */
	void upload(ImPeer peer, String name, byte[] bytes) throws Exception {
		// The whole file goes as one Base64 FILE_UPLOAD chunk marked end 1. After the server's
		// UPLOAD_OVER, ADD_OFFLINE_FILE offers it to the app's user.
		peer.send("cmd", "FILE_UPLOAD", "filename", name, "touid", users.uid(ImUsers.ME), "end", "1", "data",
				Base64.getEncoder().encodeToString(bytes));
		peer.next("UPLOAD_OVER");
		peer.send("cmd", "ADD_OFFLINE_FILE", "filename", name, "touid", users.uid(ImUsers.ME));
	}

	static byte[] download(ImPeer peer, String name) throws Exception {
		peer.send("cmd", "FILE_DOWNLOAD", "filename", name);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Appends each decoded FILE_DATA chunk until a reply marked end 1 arrives. A reply without
		// that mark just continues the loop.
		for (Map<String, String> data; ; ) {
			data = peer.next("FILE_DATA");
			bytes.write(Base64.getDecoder().decode(data.get("data")));
			if ("1".equals(data.get("end"))) {
				return bytes.toByteArray();
			}
		}
	}

	static void send(MessageIntoActivity chat, String text) {
		((EditText) chat.findViewById(R.id.send_message_edittext)).setText(text);
		chat.findViewById(R.id.send_message_button).performClick();
	}

	static View row(ListView list, int position) {
		// With no view to recycle, the adapter builds a new row for its current data on every
		// call.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.chat_item_message)).getText().toString();
	}
}
