/*
 * Checks the date filter screen and its results against dates posted on stub servers. choose()
 * opens a filter row's wheel popup, turns the wheel and confirms it. search() confirms the filter
 * and builds the FilterResultActivity it started, because Robolectric only records the intent.
 * Results are read with DateScreens' list helpers, and the next page is loaded by scrolling to the
 * footer and clicking it.
 */
package com.lorvario.icalldate.date;

import static com.lorvario.icalldate.date.DateScreens.back;
import static com.lorvario.icalldate.date.DateScreens.click;
import static com.lorvario.icalldate.date.DateScreens.opened;
import static com.lorvario.icalldate.date.DateScreens.popup;
import static com.lorvario.icalldate.date.DateScreens.row;
import static com.lorvario.icalldate.date.DateScreens.rows;
import static com.lorvario.icalldate.date.DateScreens.text;
import static com.lorvario.icalldate.date.DateScreens.turn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.view.WheelView;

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
public class FilterDateActivityTest {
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
	 * The row is a view id on the filter screen, and the wheel is turned by the given number of
	 * rows from its current selection.
	 */
	private void choose(FilterDateActivity filter, int row, int rows) {
		click(filter, row);
		turn((WheelView) popup().findViewById(R.id.main_wv), rows);
		click(popup(), R.id.tv_complete);
	}

	private FilterResultActivity search(FilterDateActivity filter) {
		click(filter, R.id.tv_complete);
		return Robolectric.buildActivity(FilterResultActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
	}

	/** Only the dates of the kind, day, sex, age and job chosen come back, 10 a page; none shows a notice. */
	@Test
	public void onlyMatchingDatesComeBackPageByPage_noMatchShowsNone() throws Exception {
		// Eleven men born in 1998 post a movie date, one more than a page of 10 results, numbered
		// 10 through 20.
		for (int i = 10; i < 21; i++) {
			DateScreens.post(servers, "139000001" + i, "0", "1998-1-1", "1", "影城" + i);
		}
		// A woman's date of the same kind and a man's date of another kind, both of which the
		// chosen filter must leave out.
		DateScreens.post(servers, "13900000201", "1", "1998-1-1", "1", "女生的影城");
		DateScreens.post(servers, "13900000202", "0", "1998-1-1", "0", "男生的餐厅");
		FilterDateActivity filter = Robolectric.buildActivity(FilterDateActivity.class).setup().get();
		choose(filter, R.id.rl_date_content, 2);
		assertEquals("看电影", text(filter, R.id.tv_date_content));
		choose(filter, R.id.rl_date_time, 2);
		assertEquals("明天", text(filter, R.id.tv_date_time));
		choose(filter, R.id.rl_age, 2);
		assertEquals("26-30岁", text(filter, R.id.tv_age));
		click(filter, R.id.ll_male);
		click(filter, R.id.rl_work);
		OccupationActivity jobs = opened(filter, OccupationActivity.class);
		ListView list = (ListView) jobs.findViewById(R.id.lv_occupation);
		// Position 1 is the first occupation; back() hands the picker's result to the filter
		// screen.
		list.performItemClick(row(list, 1), 1, 1);
		back(filter, jobs);
		assertEquals("计算机/互联网/通信", text(filter, R.id.tv_work));

		FilterResultActivity result = search(filter);
		ListView found = rows((ListView) result.findViewById(R.id.lv_filter_date), 10);
		// The date posted last, number 20, comes first on the page.
		assertEquals("影城20", text(row(found, 1), R.id.tv_destination));
		assertEquals("看电影", text(row(found, 1), R.id.tv_datetype));
		assertEquals("AA", text(row(found, 1), R.id.tv_date_style));
		// Scrolling to the last position brings the footer on screen, where it can be clicked to
		// load the second page with the one remaining date.
		found.setSelection(found.getCount() - 1);
		DateScreens.idle();
		click(found, R.id.xlistview_footer_content);
		rows(found, 11);

		// Changing only the age range to the oldest bracket leaves no posted date that matches, so
		// the none view is shown.
		choose(filter, R.id.rl_age, 4);
		assertEquals("40岁以上", text(filter, R.id.tv_age));
		FilterResultActivity none = search(filter);
		Wait.until(() -> none.findViewById(R.id.ll_none).getVisibility() == View.VISIBLE);
	}

	/** Past the last result an empty page keeps the results shown; the more menu leads to my dates. */
	@Test
	public void anEmptyPagePastTheLastKeepsTheResults_andTheMenuOpens() throws Exception {
		for (int i = 10; i < 21; i++) {
			DateScreens.post(servers, "139000001" + i, "0", "1998-1-1", "1", "影城" + i);
		}
		// Searching with the filter's default choices finds the same eleven dates.
		FilterResultActivity result = search(Robolectric.buildActivity(FilterDateActivity.class).setup().get());
		ListView found = rows((ListView) result.findViewById(R.id.lv_filter_date), 10);
		found.setSelection(found.getCount() - 1);
		DateScreens.idle();
		click(found, R.id.xlistview_footer_content);
		rows(found, 11);
		// A second footer click fetches an empty page, which hides the footer but keeps the
		// results shown and the none view hidden.
		click(found, R.id.xlistview_footer_content);
		Wait.until(() -> found.findViewById(R.id.xlistview_footer_content).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rl_filter_result).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.ll_none).getVisibility());

		// The more button opens a popup menu whose my-dates entry starts MyDateActivity.
		click(result, R.id.btn_more);
		click(popup(), R.id.btn_my_date);
		assertEquals(MyDateActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}
}
