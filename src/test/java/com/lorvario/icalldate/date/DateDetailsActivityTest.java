/*
 * Checks one date's details screen as seen by ME, who is not its owner. setUp posts a date for
 * OWNER through the app's BaseInterfaces calls against the stub servers, reads its noteid back
 * from GetMyDate, and has a third account look at the date and comment on it, so the screen starts
 * from one look and one comment. open() reaches the date the way a user does: through the square
 * list on MainActivity and the caution prompt. counts() reads the server's own tallies, so each
 * test can check that the screen and the server agree after every action.
 */
package com.lorvario.icalldate.date;

import static com.lorvario.icalldate.date.DateScreens.ME;
import static com.lorvario.icalldate.date.DateScreens.click;
import static com.lorvario.icalldate.date.DateScreens.popup;
import static com.lorvario.icalldate.date.DateScreens.row;
import static com.lorvario.icalldate.date.DateScreens.rows;
import static com.lorvario.icalldate.date.DateScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.interfac.BaseInterfaces;
import com.lorvario.icalldate.view.dialog.PromptDialog;
import com.lorvario.icalldate.view.dialog.SignUpSuccessDialog;
import com.valriren.taojinim.bean.FriendsInfor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

/**
 * Native graphics gives views a real size when drawn, and DevicePopupWindow makes a popup shown
 * without a window fail as it would on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DevicePopupWindow.class)
public class DateDetailsActivityTest {
	/**
	 * The date's owner; the viewer is DateScreens.ME, whom start() signs in.
	 */
	private static final String OWNER = "13900000002";
	private StubServers servers;
	private String noteid;

	@Before
	public void setUp() throws Exception {
		servers = DateScreens.start();
		DateScreens.post(servers, OWNER, "0", "1990-7-1", "0", "外婆家");
		// The owner has posted only this one date, so the first entry of the first page is the
		// date under test.
		noteid = new JSONObject(BaseInterfaces.GetMyDate(null, "86" + OWNER, "0", "10")).getJSONArray("value").getJSONObject(0).getString("noteid");
		servers.state.addUser("13900000003", "123456", "路人", "1", "1999-12-25");
		// A third account looks at the date and comments on it before ME ever opens it.
		BaseInterfaces.BrowserIncrease(null, noteid, "8613900000003");
		BaseInterfaces.SendComment(null, noteid, "8613900000003", "这家店不错");
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** The date's counts on the server, as its owner sees them. */
	private JSONObject counts() throws Exception {
		return new JSONObject(BaseInterfaces.QueryDateInfo(null, noteid, "86" + OWNER)).getJSONObject("value");
	}

	/** The date opened from the square, after its word of caution. */
	private DateDetailsActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the square shows two dates, then clicks position 1, the first item after the
		// header.
		ListView square = rows((ListView) main.findViewById(R.id.lv_date_info), 2);
		square.performItemClick(row(square, 1), 1, 1);
		// Robolectric only records the started intent, so the details screen is built from that
		// intent here.
		DateDetailsActivity details = Robolectric.buildActivity(DateDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		PromptDialog prompt = (PromptDialog) ShadowDialog.getLatestDialog();
		// The caution prompt must be confirmed before the screen can be used.
		click(prompt.getWindow().getDecorView(), R.id.btn_ok);
		return details;
	}

	/** Opening counts my look; the screen shows the counts, who looked and the comments; I comment (not empty). */
	@Test
	public void openingCountsTheLook_showsLookersAndComments_andTakesMyComment() throws Exception {
		DateDetailsActivity details = open();
		// The count reaches two because opening the screen adds ME's own look; ME is then listed
		// before the earlier looker.
		Wait.until(() -> text(details, R.id.tv_browse_num).equals("2人看过"));
		assertEquals("1条评论", text(details, R.id.tv_comment));
		assertEquals("0人报名", text(details, R.id.tv_sign_up));
		ListView lookers = rows((ListView) details.findViewById(R.id.lv_browser), 2);
		assertEquals("小美", text(row(lookers, 1), R.id.tv_name));
		assertEquals("路人", text(row(lookers, 2), R.id.tv_name));
		click(details, R.id.tv_comment);
		ListView comments = rows((ListView) details.findViewById(R.id.xListView), 1);
		assertEquals("这家店不错", text(row(comments, 1), R.id.tv_msg));

		click(details, R.id.ll_add_comment);
		// Sending an empty comment only shows a toast; the server still holds the single comment
		// from setUp.
		click(details, R.id.btn_send_comment);
		assertEquals("请添加评论", ShadowToast.getTextOfLatestToast());
		assertEquals(1, counts().getInt("comment"));
		((EditText) details.findViewById(R.id.et_commtent)).setText("我也想去");
		click(details, R.id.btn_send_comment);
		Wait.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// Once the comment has been sent, the sign-up bar shows again.
		assertEquals(View.VISIBLE, details.findViewById(R.id.ll_sign_up).getVisibility());
		assertEquals(2, counts().getInt("comment"));
	}

	/** Signing up counts me with the owner and offers a chat with them; I can give it up again. */
	@Test
	public void signingUpCountsMe_offersAChat_andCanBeGivenUp() throws Exception {
		DateDetailsActivity details = open();
		Wait.until(() -> text(details, R.id.tv_browse_num).equals("2人看过"));
		// Signing up raises the count on the screen and on the server together, and switches to
		// the cancel button.
		click(details, R.id.btn_sign_up);
		Wait.until(() -> ShadowDialog.getLatestDialog() instanceof SignUpSuccessDialog);
		assertEquals("1人报名", text(details, R.id.tv_sign_up));
		assertEquals(1, counts().getInt("num"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_cancel_sign_up).getVisibility());
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_talk_about);
		Intent chat = shadowOf(details).getNextStartedActivity();
		assertEquals(MessageIntoActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(30, chat.getIntExtra("chattype", 0));
		// The chat offered after signing up is addressed to the date's owner.
		assertEquals(OWNER, ((FriendsInfor) chat.getExtras().get("friendsInfor")).getPhoneNumber());

		click(details, R.id.btn_cancel_sign_up);
		// Giving up goes through a popup, and it restores the sign-up button and a server count of
		// zero.
		click(popup(), R.id.btn_give_up);
		Wait.until(() -> text(details, R.id.tv_sign_up).equals("0人报名"));
		assertEquals(View.VISIBLE, details.findViewById(R.id.btn_sign_up).getVisibility());
		assertEquals(0, counts().getInt("num"));
	}
}
