/*
 * Drives MyDateActivity under Robolectric against stub servers that are started before each test
 * and stopped after it, so posts, sign-ups and deletions never carry from one test to the next.
 * Each test first seeds data through DateScreens.post and the BaseInterfaces calls, then builds
 * the activity, waits for list rows and compares them with what GetMyDate returns from the server.
 * Together the tests cover paging on both tabs, deleting in managing mode, and the rule that
 * managing mode does not outlive the activity.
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

import android.view.View;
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

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DevicePopupWindow.class)
public class MyDateActivityTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = DateScreens.start();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/**
	 * Asks for page "0" with a size of "20", which is larger than the screen's 10-row page, so the
	 * total and the first entry reflect the server rather than what the list has loaded so far.
	 */
	private JSONObject myDates() throws Exception {
		return new JSONObject(BaseInterfaces.GetMyDate(null, "86" + ME, "0", "20"));
	}

	/** My dates are listed 10 a page, newest first (finished ones marked); managing deletes one, then all. */
	@Test
	public void myDatesLoadPageByPage_andManagingDeletesOneOrAll() throws Exception {
		// Twelve posts are made, and each of the first eleven is stopped right after it is posted
		// by taking entry 0 (the newest). That leaves 餐厅12 as the only unfinished date.
		for (int i = 1; i <= 12; i++) {
			DateScreens.post(servers, ME, "1", "1996-3-8", "0", "餐厅" + i);
			if (i < 12) {
				BaseInterfaces.StopMyDate(null, myDates().getJSONArray("value").getJSONObject(0).getString("noteid"), "已约成功");
			}
		}
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_my_date);
		// Rows are addressed from position 1, and the count checked further down is 12 + 2, so the
		// list holds two positions besides the data rows.
		rows(list, 10);
		assertEquals("餐厅12", text(row(list, 1), R.id.tv_destination));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_finished).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_finished).getVisibility());

		// Jumps to the last position so the footer is laid out before it is clicked, and idles so
		// that layout can finish.
		list.setSelection(list.getCount() - 1);
		DateScreens.idle();
		click(list, R.id.xlistview_footer_content);
		rows(list, 12);
		// A second footer click after all 12 rows are loaded adds nothing: the footer hides and
		// the count stays at 12 rows plus the two extra positions.
		click(list, R.id.xlistview_footer_content);
		Wait.until(() -> list.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE);
		assertEquals(12 + 2, list.getCount());

		click(mine, R.id.btn_more);
		click(popup(), R.id.btn_manage);
		// Returns to the top so the first row and its delete button are on screen again.
		list.setSelection(0);
		DateScreens.idle();
		// Deleting row 1 removes 餐厅12, which leaves 11 dates on the screen and on the server, with
		// 餐厅11 now first.
		click(row(list, 1), R.id.btn_delete);
		rows(list, 11);
		assertEquals(11, myDates().getInt("total"));
		assertEquals("餐厅11", text(row(list, 1), R.id.tv_destination));

		// In managing mode tv_cancel clears every date, so the list and the server total both drop
		// to 0; tv_complete then leaves managing mode.
		click(mine, R.id.tv_cancel);
		rows(list, 0);
		assertEquals(0, myDates().getInt("total"));
		click(mine, R.id.tv_complete);
	}

	@Test
	public void theDatesISignedUpForAreOnTheirTab_andOpenTheirDetails() throws Exception {
		// Another account posts this date and the test signs up for it, while its own dates tab
		// stays empty; that empty tab is why ll_none is awaited before switching tabs.
		DateScreens.post(servers, "13900000002", "0", "1990-7-1", "1", "万达影城");
		String noteid = new JSONObject(BaseInterfaces.GetMyDate(null, "8613900000002", "0", "10")).getJSONArray("value").getJSONObject(0).getString("noteid");
		BaseInterfaces.SignUp(null, noteid, "8613900000002", "86" + ME);
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		Wait.until(() -> mine.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);

		click(mine, R.id.tv_my_sign);
		ListView signed = (ListView) mine.findViewById(R.id.lv_my_sign);
		rows(signed, 1);
		assertEquals("万达影城", text(row(signed, 1), R.id.tv_destination));
		signed.performItemClick(row(signed, 1), 1, 1);
		assertEquals(DateDetailsActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
	}

	/** Another account's date that I signed up for. */
	private void signUpFor(String phone) throws Exception {
		// The destination takes the phone from index 9 onward, so "13900000110" gives "影城10".
		DateScreens.post(servers, phone, "0", "1990-7-1", "1", "影城" + phone.substring(9));
		String noteid = new JSONObject(BaseInterfaces.GetMyDate(null, "86" + phone, "0", "10")).getJSONArray("value").getJSONObject(0).getString("noteid");
		BaseInterfaces.SignUp(null, noteid, "86" + phone, "86" + ME);
	}

	/** The dates I signed up for come 10 a page too: pulling for more fetches their next page. */
	@Test
	public void theDatesISignedUpForLoadPageByPage() throws Exception {
		// Eleven accounts, 13900000110 through 13900000120, produce eleven sign-ups, which is one
		// more than a page.
		for (int i = 10; i < 21; i++) {
			signUpFor("139000001" + i);
		}
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		Wait.until(() -> mine.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
		click(mine, R.id.tv_my_sign);
		ListView signed = rows((ListView) mine.findViewById(R.id.lv_my_sign), 10);
		signed.setSelection(signed.getCount() - 1);
		DateScreens.idle();
		click(signed, R.id.xlistview_footer_content);
		rows(signed, 11);
		// The eleventh row, reached only after loading the next page, is 影城10, the first sign-up
		// made, because the list is ordered newest first.
		assertEquals("影城10", text(row(signed, 11), R.id.tv_destination));
	}

	/** Managing deletes my own dates only: the dates I signed up for offer no delete button. */
	@Test
	public void managingOffersNoDeleteOnTheDatesISignedUpFor() throws Exception {
		// Posts one date of the test's own and signs up for another, so both tabs have a row when
		// managing mode is switched on.
		DateScreens.post(servers, ME, "1", "1996-3-8", "0", "餐厅");
		signUpFor("13900000002");
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		rows((ListView) mine.findViewById(R.id.lv_my_date), 1);
		click(mine, R.id.btn_more);
		click(popup(), R.id.btn_manage);
		click(mine, R.id.tv_my_sign);
		ListView signed = rows((ListView) mine.findViewById(R.id.lv_my_sign), 1);
		assertEquals(View.GONE, row(signed, 1).findViewById(R.id.btn_delete).getVisibility());
		click(mine, R.id.tv_complete);
	}

	/** Managing left with the back button is not carried over to the screen opened next. */
	@Test
	public void managingLeftWithBackIsNotKeptForTheNextScreen() throws Exception {
		DateScreens.post(servers, ME, "1", "1996-3-8", "0", "餐厅");
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		rows((ListView) mine.findViewById(R.id.lv_my_date), 1);
		click(mine, R.id.btn_more);
		click(popup(), R.id.btn_manage);
		// This confirms managing mode is on before back is pressed, so the final check can only
		// pass if the new screen started outside managing mode.
		assertEquals(View.VISIBLE, row((ListView) mine.findViewById(R.id.lv_my_date), 1).findViewById(R.id.btn_delete).getVisibility());
		mine.onBackPressed();

		MyDateActivity again = Robolectric.buildActivity(MyDateActivity.class).setup().get();
		ListView list = rows((ListView) again.findViewById(R.id.lv_my_date), 1);
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_delete).getVisibility());
	}
}
