/*
 * Tests the owner's side of a date: MyDateDetailsActivity, opened from a row in MyDateActivity,
 * against stub servers that are fresh for each test. A second user views, comments on and signs up
 * for the date through BaseInterfaces before any screen is built, so the counts and the lookers
 * list are already there when the details first load. The test then adds a comment from the
 * screen, ends the date with a reason, and checks that the list and the server's "mark" both show
 * it finished.
 */
package com.lorvario.icalldate.date;

import static com.lorvario.icalldate.date.DateScreens.ME;
import static com.lorvario.icalldate.date.DateScreens.back;
import static com.lorvario.icalldate.date.DateScreens.click;
import static com.lorvario.icalldate.date.DateScreens.opened;
import static com.lorvario.icalldate.date.DateScreens.popup;
import static com.lorvario.icalldate.date.DateScreens.row;
import static com.lorvario.icalldate.date.DateScreens.rows;
import static com.lorvario.icalldate.date.DateScreens.text;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.interfac.BaseInterfaces;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DevicePopupWindow.class)
public class MyDateDetailsActivityTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = DateScreens.start();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private JSONObject myDate() throws Exception {
		// Takes the first entry of page "0" with a size of "10"; each test posts only one date of
		// its own, so this is that date.
		return new JSONObject(BaseInterfaces.GetMyDate(null, "86" + ME, "0", "10")).getJSONArray("value").getJSONObject(0);
	}

	/** My date's details show who looked, commented and signed up; I comment, then end it with a reason. */
	@Test
	public void myDateShowsItsLookersAndComments_iCommentThenEndIt() throws Exception {
		DateScreens.post(servers, ME, "1", "1996-3-8", "2", "好乐迪KTV");
		String noteid = myDate().getString("noteid");
		// The birth date 1990-7-1 falls in 巨蟹座 (Cancer), which the lookers row is expected to
		// show.
		servers.state.addUser("13900000002", "123456", "阿强", "0", "1990-7-1");
		BaseInterfaces.BrowserIncrease(null, noteid, "8613900000002");
		BaseInterfaces.SendComment(null, noteid, "8613900000002", "周六晚上可以吗");
		BaseInterfaces.SignUp(null, noteid, "86" + ME, "8613900000002");

		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_my_date);
		rows(list, 1);
		list.performItemClick(row(list, 1), 1, 1);
		MyDateDetailsActivity details = opened(mine, MyDateDetailsActivity.class);
		// Waits on the sign-up count as the sign that the details have loaded, then checks the
		// other counts directly.
		Wait.until(() -> text(details, R.id.tv_sign_up).equals("1人报名"));
		assertEquals("1人看过", text(details, R.id.tv_browse_num));
		assertEquals("1条评论", text(details, R.id.tv_comment));
		ListView lookers = (ListView) details.findViewById(R.id.lv_browser);
		rows(lookers, 1);
		assertEquals("阿强", text(row(lookers, 1), R.id.tv_name));
		assertEquals("巨蟹座", text(row(lookers, 1), R.id.tv_constellation));

		click(details, R.id.ll_comment);
		// Sending with an empty box only shows a toast, so the comment list still holds one entry
		// until the real comment is sent.
		click(details, R.id.btn_send_comment);
		assertEquals("请添加评论", ShadowToast.getTextOfLatestToast());
		((EditText) details.findViewById(R.id.et_commtent)).setText("可以，七点见");
		click(details, R.id.btn_send_comment);
		// The comment box hides once the server has accepted the comment, so the list is opened
		// only after this point.
		Wait.until(() -> details.findViewById(R.id.ll_send_comment).getVisibility() == View.GONE);
		click(details, R.id.tv_comment);
		ListView comments = (ListView) details.findViewById(R.id.xListView);
		// There are two comments; the new one comes first and is shown under the name 小美.
		rows(comments, 2);
		assertEquals("可以，七点见", text(row(comments, 1), R.id.tv_msg));
		assertEquals("小美", text(row(comments, 1), R.id.tv_name));

		click(details, R.id.btn_more);
		// On the owner's own date the manage button reads 结束, and picking btn_time_conflict as the
		// reason ends the date and finishes the screen.
		assertEquals("结束", text(popup(), R.id.btn_manage));
		click(popup(), R.id.btn_manage);
		click(popup(), R.id.btn_time_conflict);
		Wait.until(details::isFinishing);
		// Back on the list, the same row now shows the finished marker and the server reports
		// "mark" as "1".
		back(mine, details);
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_finished).getVisibility());
		assertEquals("1", myDate().getString("mark"));
	}
}

