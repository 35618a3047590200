/*
 * Drives IMDemoActivity end to end against StubServers and a second IM user (ImPeer), covering the
 * login dialog, online and offline friend icons, the unread badge, the chat and map screens, and
 * the service stop. setUp clears process-wide IM state and wires the IM service's binder before
 * any activity exists, so the demo's bind reaches a live service. Login and messages arrive
 * asynchronously, so screen state is awaited with Wait.until.
 */
package com.valriren.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jarfile.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.esaypage.MapActivity;
import com.valriren.taojinim.ImHost;
import com.valriren.taojinim.ImPeer;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.dao.IMDatabaseDao;
import com.valriren.taojinim.service.impl.ImMessageControllerService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class IMDemoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StubServers servers;
	/**
	 * Created and bound in setUp and destroyed in tearDown; the activity reaches it only through
	 * bindService.
	 */
	private ServiceController<ImMessageControllerService> im;
	/**
	 * Null once the test has closed the peer itself, so tearDown closes only a peer that is still
	 * open.
	 */
	private ImPeer friend;

	@Before
	public void setUp() throws Exception {
		// the IM replacement holds the demo's own account and its friend "demo_friend", IM user 173
		servers = StubServers.start();
		// Clears the ImClient singleton and the IMGlobalEnv fields an earlier test left behind, so
		// the activity built below gets a fresh client on this application.
		new ImHost();
		// the host creates the IM service that ImClient binds
		im = Robolectric.buildService(ImMessageControllerService.class).create();
		// Robolectric records bindService calls but creates no service; mapping the component to
		// this binder makes the app's connection receive it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImMessageControllerService.class),
				im.get().onBind(null));
	}

	@After
	public void tearDown() throws Exception {
		if (friend != null) {
			friend.close();
		}
		im.destroy();
		servers.stop();
	}

	@Test
	public void logsInShowsFriendsOnlineAndUnreadOpensChatAndMap() throws Exception {
		// Logs in before the activity exists, so the friend is already online when the list first
		// loads.
		friend = new ImPeer(StubServers.imPort(), "13900000000", "YOUR_PASSWORD");
		ActivityController<IMDemoActivity> controller = Robolectric.buildActivity(IMDemoActivity.class).setup();
		IMDemoActivity demo = controller.get();
		// the dialog shown while connecting; setup() runs the main looper, so the login may have closed it already
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示", shadowOf(progress).getTitle().toString());
		// The dialog closes when the login answer arrives, and its message then holds the result.
		Wait.until(() -> !progress.isShowing());
		assertEquals("登录成功", shadowOf(progress).getMessage().toString());
		ListView list = (ListView) demo.findViewById(R.id.lv_friends);
		// Two friends are listed, and only row 0, the logged-in peer, gets the online icon.
		Wait.until(() -> list.getChildCount() == 2 && icon(list, 0) == R.drawable.friends_icon_online);
		assertEquals("demo_friend", ((TextView) row(list, 0).findViewById(R.id.tv_friendname)).getText().toString());
		assertEquals(R.drawable.friends_icon_offline, icon(list, 1));
		// The friends list is also written to the database under the demo's own account, with
		// coordinates included.
		List<FriendsInfor> saved = IMDatabaseDao.getInstance(app).getFriends("13800000000");
		assertEquals(2, saved.size());
		assertEquals(31.572571, saved.get(0).getLatitude(), 1e-9);

		// servers.im.uid maps an account to the uid the IM replacement gave it.
		friend.send("cmd", "MESSAGE", "touid", servers.im.uid("10000"), "msg", "你好");
		Wait.until(() -> "1".equals(badge(list, 0).getText().toString()) && badge(list, 0).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, badge(list, 1).getVisibility());
		// Closing the socket makes the replacement report the friend offline, which swaps row 0's
		// icon.
		friend.close();
		friend = null;
		Wait.until(() -> icon(list, 0) == R.drawable.friends_icon_offline);

		// Robolectric records the started activity instead of launching it, and
		// getNextStartedActivity takes that intent.
		list.performItemClick(row(list, 0), 0, 0);
		Intent chat = shadowOf(demo).getNextStartedActivity();
		assertEquals("com.lorvario.icalldate.im.MessageIntoActivity", chat.getComponent().getClassName());
		assertEquals("173", ((FriendsInfor) chat.getSerializableExtra("friendsInfor")).getUserId());
		// the chat shows the message that came before it opened
		ListView messages = (ListView) Robolectric.buildActivity(MessageIntoActivity.class, chat).setup().get()
				.findViewById(com.lorvario.icalldate.R.id.message_content_listView);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("你好", ((ChatMsgEntity) messages.getAdapter().getItem(0)).getMessage());
		// back from the chat: read
		controller.pause().resume();
		Wait.until(() -> badge(list, 0).getVisibility() == View.INVISIBLE);

		row(list, 0).findViewById(R.id.bn_friendmap).performClick();
		Intent map = shadowOf(demo).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(120.297234, map.getDoubleExtra("userLongitude", 0), 1e-9);
		Robolectric.buildActivity(MapActivity.class, map).setup();
		// With both arguments 0 this only toasts that the friend has no coordinates, and it starts
		// no activity.
		demo.showFriensOnMap(0, 0);
		assertEquals("该好友暂未上传坐标信息！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(demo).getNextStartedActivity());

		// Destroying the demo stops the IM service, which Robolectric records as a stopped-service
		// intent.
		controller.pause().stop().destroy();
		assertEquals(ImMessageControllerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	/** The row on screen. */
	private static View row(ListView list, int position) {
		// getChildAt counts visible children, which matches the adapter position here because the
		// list shows both of its rows.
		return list.getChildAt(position);
	}

	private static int icon(ListView list, int position) {
		// getCreatedFromResId gives the resource the icon was loaded from, so it can be compared
		// with R.drawable ids.
		return shadowOf(((ImageView) row(list, position).findViewById(R.id.iv_portrait)).getDrawable()).getCreatedFromResId();
	}

	private static TextView badge(ListView list, int position) {
		return (TextView) row(list, position).findViewById(R.id.bn_msgcount);
	}
}
