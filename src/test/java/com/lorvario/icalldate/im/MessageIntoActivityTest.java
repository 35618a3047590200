package com.lorvario.icalldate.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.esaypage.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageIntoActivityTest {
	private ImUsers users;

	@Before
	public void setUp() throws Exception {
		users = new ImUsers();
	}

	@After
	public void tearDown() throws Exception {
		users.stop();
	}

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
		faces.performItemClick(null, 13, 13);
		chat.findViewById(R.id.send_message_button).performClick();
		assertEquals("/:D", users.friend.next("MESSAGE").get("msg"));

		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "好呀/:D");
		Wait.until(() -> list.getAdapter().getCount() == 3);
		assertTrue(text(list, 2).startsWith("好呀"));

		ICallApplication.address = "无锡站";
		chat.findViewById(R.id.bt_more).performClick();
		chat.findViewById(R.id.ll_sendlocation).performClick();
		assertEquals("无锡站@@_" + ICallApplication.mapX + "@@_" + ICallApplication.mapY, users.friend.next("MESSAGE").get("msg"));
		assertEquals("无锡站", text(list, 3));

		users.friend.send("cmd", "MESSAGE", "touid", users.uid(ImUsers.ME), "msg", "太湖@@_31.2@@_120.1");
		Wait.until(() -> list.getAdapter().getCount() == 5);
		row(list, 4).findViewById(R.id.img_location).performClick();
		Intent map = shadowOf(chat).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.2, map.getDoubleExtra("userLatitude", 0), 0);
		assertEquals(120.1, map.getDoubleExtra("userLongitude", 0), 0);
	}

	static void send(MessageIntoActivity chat, String text) {
		((EditText) chat.findViewById(R.id.send_message_edittext)).setText(text);
		chat.findViewById(R.id.send_message_button).performClick();
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static String text(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.chat_item_message)).getText().toString();
	}
}
