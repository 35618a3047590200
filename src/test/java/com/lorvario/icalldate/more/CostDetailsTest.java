/*
 * Checks the cost details screen against call and multi-party records placed in the servers before
 * sign-in. This month holds 25 outgoing calls of the user, one incoming call and one multi-party
 * call; last month holds one long call; the month before holds nothing. Setup signs in, opens
 * account management and its information entry, then the cost details screen. Tests page through
 * the list, switch between personal and multi-party records through the title's popup, and step
 * between months.
 */
package com.lorvario.icalldate.more;

import static com.lorvario.icalldate.more.SignedIn.open;
import static com.lorvario.icalldate.more.SignedIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.more.account.AccountManagementActivity;
import com.lorvario.icalldate.more.account.CostDetailsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import stubserver.StubServers;

/** Cost details, opened from the account information: the calls and multi-party calls recorded, month by month. */
@RunWith(RobolectricTestRunner.class)
public class CostDetailsTest {
	private StubServers servers;
	private CostDetailsActivity costs;
	private ListView list;

	/**
	 * Fixing every record on day 1 at 10:minute leaves only the month offset and the minute to
	 * tell records apart, and the minutes order the calls.
	 */
	private static String time(int monthOffset, int minute) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthOffset);
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
	}

	/**
	 * Builds the month title the screen shows: the year, then the month counted from 1, since
	 * Calendar months start at 0.
	 */
	private static String month(int monthOffset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthOffset);
		return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
	}

	@Before
	public void openCostDetails() throws Exception {
		servers = StubServers.start();
		SignedIn.addUser(servers, "13905101234", "123456", "小明", "0", "1990-5-20");
		// 25 outgoing calls at minutes 0 to 24, each 75 seconds with fee 0.3: more than one page
		// of 20.
		for (int i = 0; i < 25; i++) {
			servers.state.callRecords.add(new JSONObject().put("account", "8613905101234").put("destinationNumber", "8613800001111")
					.put("startStamp", time(0, i)).put("duration", 75).put("fee", "0.3"));
		}
		// This call was made by another account to the user and must not be listed, which is why
		// the full list has 25 rows and not 26.
		servers.state.callRecords.add(new JSONObject().put("account", "8613800001111").put("destinationNumber", "8613905101234")
				.put("startStamp", time(0, 30)).put("duration", 60).put("fee", "0.2"));
		// Last month's only call: 3700 seconds, shown as 01:01:40 since 3700 = 3600 + 60 + 40.
		servers.state.callRecords.add(new JSONObject().put("account", "8613905101234").put("destinationNumber", "13505101234")
				.put("startStamp", time(-1, 5)).put("duration", 3700).put("fee", "6"));
		// This month's only multi-party call, listed only when the multi-party view is chosen.
		servers.state.meetingRecords.add(new JSONObject().put("uname", "8613905101234").put("MEndTime", time(0, 40))
				.put("MTimeLong", "05:00").put("totalFee", "1.2"));
		MainActivity main = SignedIn.signIn("13905101234", "123456", 4);
		AccountManagementActivity account = open(main, main.findViewById(R.id.btn_account), AccountManagementActivity.class);
		account.findViewById(R.id.ll_account_info).performClick();
		Wait.until(() -> account.findViewById(R.id.ll_cost_details) != null);
		costs = open(account, account.findViewById(R.id.ll_cost_details), CostDetailsActivity.class);
		list = (ListView) costs.findViewById(R.id.ll_cost_details);
	}

	@After
	public void stop() {
		servers.stop();
	}

	/**
	 * The adapter count includes header and footer views, so both are subtracted; with one page
	 * loaded this gives 20.
	 */
	private int rows() {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Builds a row straight from the adapter, shifted past the header views, so no layout pass is
	 * needed.
	 */
	private View row(int index) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	@Test
	public void thisMonthsCallsPageByPageThenTheMultiPartyCalls() {
		// Records load after the screen opens, so the test waits for the first page of 20.
		Wait.until(() -> rows() == 20);
		assertEquals(month(0), text(costs, R.id.tv_mid));
		// Newest first: row 0 is the call at minute 24, with fee 0.3 shown with two decimals and
		// 75 seconds shown as 01:15.
		View first = row(0);
		assertEquals("13800001111", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("0.30元", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("01:15", ((TextView) first.findViewById(R.id.tv_duration)).getText().toString());
		assertEquals(time(0, 24), ((TextView) first.findViewById(R.id.tv_time)).getText().toString());

		// The last adapter position is the footer; clicking its content loads the next page, which
		// adds the remaining 5 calls for 25 rows.
		list.getAdapter().getView(list.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
		Wait.until(() -> rows() == 25);

		// The title opens a popup window whose item switches the list to multi-party records: one
		// row, with fee 1.2 shown as 1.20.
		costs.findViewById(R.id.ll_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_mutil_details).performClick();
		Wait.until(() -> rows() == 1);
		View meeting = row(0);
		assertEquals("13905101234", ((TextView) meeting.findViewById(R.id.tv_number)).getText().toString());
		assertEquals("1.20元", ((TextView) meeting.findViewById(R.id.tv_money)).getText().toString());
		assertEquals("05:00", ((TextView) meeting.findViewById(R.id.tv_duration)).getText().toString());
	}

	@Test
	public void earlierMonthsAnEmptyOneAndBackToThisMonth() {
		Wait.until(() -> rows() == 20);
		// One month back shows last month's single call.
		costs.findViewById(R.id.tv_left).performClick();
		Wait.until(() -> rows() == 1);
		assertEquals(month(-1), text(costs, R.id.tv_mid));
		assertEquals("01:01:40", ((TextView) row(0).findViewById(R.id.tv_duration)).getText().toString());

		costs.findViewById(R.id.tv_left).performClick();
		// Two months back there are no records, so the empty-state view becomes visible instead of
		// any rows.
		Wait.until(() -> costs.findViewById(R.id.tv_none).getVisibility() == View.VISIBLE);
		assertEquals(month(-2), text(costs, R.id.tv_mid));

		// Two steps forward return to this month, and the right arrow's text is empty because
		// there is no later month.
		costs.findViewById(R.id.tv_right).performClick();
		Wait.until(() -> rows() == 1);
		costs.findViewById(R.id.tv_right).performClick();
		Wait.until(() -> rows() == 20);
		assertEquals(month(0), text(costs, R.id.tv_mid));
		assertEquals("", text(costs, R.id.tv_right));
	}

	@Test
	public void draggingTheListWhileThePersonalCallsReload() {
		Wait.until(() -> rows() == 20);
		costs.findViewById(R.id.ll_title).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_personal_details).performClick();
		// Switches back to personal records and, while that reload is pending, sends a press at y
		// 400 and then moves every 40 pixels up to y 40, ten events in all; the reload must still
		// fill 20 rows.
		long now = SystemClock.uptimeMillis();
		// The finger is still down on the list when the reply comes.
		for (int y = 400, action = MotionEvent.ACTION_DOWN; y > 0; y -= 40, action = MotionEvent.ACTION_MOVE) {
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
		}
		Wait.until(() -> rows() == 20);
	}
}
