/*
 * Checks the date square on MainActivity's date tab against stub servers that are fresh for each
 * test. It covers ordering, row contents, paging, pull-to-refresh (including a refresh that gets
 * no answer), the SMS invite for a listed person who has no date, and the more menu's links to
 * other screens. Seeding goes through DateScreens.post and the server state, and each started
 * screen is read from the next started activity.
 */
package com.lorvario.icalldate.fragment;

import static com.lorvario.icalldate.date.DateScreens.ME;
import static com.lorvario.icalldate.date.DateScreens.click;
import static com.lorvario.icalldate.date.DateScreens.popup;
import static com.lorvario.icalldate.date.DateScreens.row;
import static com.lorvario.icalldate.date.DateScreens.rows;
import static com.lorvario.icalldate.date.DateScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.date.DateDetailsActivity;
import com.lorvario.icalldate.date.DateScreens;
import com.lorvario.icalldate.date.FilterDateActivity;
import com.lorvario.icalldate.date.MyDateActivity;
import com.lorvario.icalldate.date.PostDateActivity;
import com.lorvario.icalldate.fragment.bean.DateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DateInfoFragmentTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = DateScreens.start();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	private ListView square(MainActivity main) {
		return (ListView) main.findViewById(R.id.lv_date_info);
	}

	/** The date tab lists others' dates newest first, 10 a page; a row opens its details; pulled down it refreshes; its footer loads the next page. */
	@Test
	public void theSquareListsDatesNewestFirst_aRowOpensItsDetails_pullRefreshes_loadsMore() throws Exception {
		// Twelve accounts, 13900000110 through 13900000121, each post one date. Sex alternates
		// with parity, and the style is i % 4; for the newest, i = 21, that gives sex "1" and
		// style 1, so the row shows 看电影 with the female icon.
		for (int i = 10; i < 22; i++) {
			DateScreens.post(servers, "139000001" + i, i % 2 == 0 ? "0" : "1", "1995-8-1", String.valueOf(i % 4), "地点" + i);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = rows(square(main), 10);
		assertEquals("地点21", text(row(list, 1), R.id.tv_destination));
		assertEquals("看电影", text(row(list, 1), R.id.tv_datetype));
		assertEquals("9.03km", text(row(list, 1), R.id.tv_distance));
		assertEquals(R.drawable.date_female, shadowOf(row(list, 1).findViewById(R.id.img_sex).getBackground()).getCreatedFromResId());
		list.performItemClick(row(list, 1), 1, 1);
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(DateDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The row's DateInfo travels to the details screen as the serializable extra "dateinfo".
		assertEquals("地点21", ((DateInfo) details.getSerializableExtra("dateinfo")).getDestination());

		DateScreens.post(servers, "13900000130", "0", "1995-8-1", "1", "新地点");
		// A thirteenth account posts, and after the pull-down refresh its date is first while the
		// list holds 10 rows again.
		DateScreens.pullDown(list);
		Wait.until(() -> ((DateInfo) list.getItemAtPosition(1)).getDestination().equals("新地点"));
		rows(list, 10);

		list.setSelection(list.getCount() - 1);
		DateScreens.idle();
		click(list, R.id.xlistview_footer_content);
		// Thirteen dates load as 10 plus 3, so the last row is 地点10, the oldest.
		rows(list, 13);
		assertEquals("地点10", ((DateInfo) list.getItemAtPosition(13)).getDestination());
	}

	/** A refresh that gets no answer (the server is gone) still ends: the header folds back. */
	@Test
	public void aRefreshWithNoAnswerEnds() throws Exception {
		DateScreens.post(servers, "13900000110", "0", "1995-8-1", "1", "地点");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = rows(square(main), 1);
		// With the HTTP server stopped the refresh gets no answer, so the only sign that it ended
		// is the header hint returning to its normal text.
		servers.http.stop();
		DateScreens.pullDown(list);
		Wait.until(() -> text(list, R.id.xlistview_header_hint_textview).equals(main.getString(R.string.xlistview_header_hint_normal)));
	}

	/** A person on the square without a date is invited by SMS, and the invitation is reported. */
	@Test
	public void aPersonWithoutADateIsInvitedBySms() throws Exception {
		servers.state.addUser("13900000002", "123456", "阿强", "0", "1990-7-1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = rows(square(main), 1);
		list.performItemClick(row(list, 1), 1, 1);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS goes to the number without the "86" prefix, and the invite is recorded on the
		// server as the inviter and invitee joined by ">".
		assertEquals("smsto:13900000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("下载地址"));
		Wait.until(() -> servers.state.invites.contains("86" + ME + ">13900000002"));
	}

	/** The tab's more menu leads to posting, filtering and my dates. */
	@Test
	public void theMenuOpensPostFilterAndMyDates() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] buttons = { R.id.btn_post, R.id.btn_filter, R.id.btn_my_date };
		Class<?>[] screens = { PostDateActivity.class, FilterDateActivity.class, MyDateActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			// The menu is reopened on each round because a pick closes it, and each round reads
			// one started intent.
			click(main, R.id.btn_more);
			click(popup(), buttons[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
