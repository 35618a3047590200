/*
 * Fills in PostDateActivity's forms the way a user would, against stub servers started fresh for
 * each test. It goes through the time wheels, the venue picker (whose WebView page is fetched and
 * its first link tapped), the target wheel, and the note screen. Each opened activity is brought
 * back with DateScreens.back, and the posted date is checked on the server through GetMyDate. The
 * first test checks that posting is blocked until the form is filled; the second posts over an
 * open date on the film, sing and travel pages and confirms the overwrite dialog each time.
 */
package com.lorvario.icalldate.date;

import static com.lorvario.icalldate.date.DateScreens.back;
import static com.lorvario.icalldate.date.DateScreens.click;
import static com.lorvario.icalldate.date.DateScreens.opened;
import static com.lorvario.icalldate.date.DateScreens.popup;
import static com.lorvario.icalldate.date.DateScreens.row;
import static com.lorvario.icalldate.date.DateScreens.text;
import static com.lorvario.icalldate.date.DateScreens.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.lorvario.icalldate.interfac.BaseInterfaces;
import com.lorvario.icalldate.view.WheelView;
import com.lorvario.icalldate.view.dialog.ConfirmDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DevicePopupWindow.class)
public class PostDateActivityTest {
	private StubServers servers;

	@Before
	public void setUp() throws Exception {
		servers = DateScreens.start();
	}

	@After
	public void tearDown() {
		servers.stop();
	}

	/** My posted dates on the server, newest first. */
	private JSONObject myDates() throws Exception {
		return new JSONObject(BaseInterfaces.GetMyDate(null, "86" + DateScreens.ME, "0", "10"));
	}

	/** The form on page k of the pager (0 eat, 1 film, 2 sing, 3 travel). */
	private View form(PostDateActivity post, int k) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page is
		// found only after the pager has created it, which is why the tab test settles before
		// calling this.
		return post.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + k).getView();
	}

	/** Tomorrow at 19:00, the first venue of the site's list, "限妹子", who pays as shown and a note. */
	private String fillPlaceForm(PostDateActivity post, View form) throws Exception {
		click(form, R.id.rl_time);
		// The day wheel turned one step gives tomorrow and the hour wheel gives 19; the minute is
		// left alone, and the check below expects " 19:00".
		turn((WheelView) popup().findViewById(R.id.wv_day), 1);
		turn((WheelView) popup().findViewById(R.id.wv_hour), 19);
		click(popup(), R.id.tv_complete2);
		assertTrue(text(form, R.id.tv_time).endsWith(" 19:00"));
		click(form, R.id.rl_place);
		LocationChooseActivity venues = opened(post, LocationChooseActivity.class);
		WebView web = (WebView) venues.findViewById(R.id.webView);
		// Fetches the page the WebView loaded; the "\A" delimiter makes Scanner return the whole
		// stream as a single token.
		String site = new Scanner(new URL(shadowOf(web).getLastLoadedUrl()).openStream(), "UTF-8").useDelimiter("\\A").next();
		// The lazy match with (?s) finds the first anchor across line breaks: for `<a
		// href="x">Y</a>`, link is "x" and name is "Y".
		String link = site.replaceFirst("(?s).*?href=\"([^\"]*)\">([^<]*)<.*", "$1"), name = site.replaceFirst("(?s).*?href=\"[^\"]*\">([^<]*)<.*", "$1");
		// Calls the WebViewClient as if that link had been tapped, which the picker treats as the
		// choice and then finishes.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		Wait.until(venues::isFinishing);
		back(post, venues);
		assertEquals(name, text(form, R.id.tv_place));
		click(form, R.id.rl_object);
		// Wheel position 1 is 限妹子, which the server stores as object "1".
		turn((WheelView) popup().findViewById(R.id.main_wv), 1);
		click(popup(), R.id.tv_complete);
		assertEquals("限妹子", text(form, R.id.tv_object));
		// The payment type is confirmed with its default wheel value.
		click(form, R.id.rl_type);
		click(popup(), R.id.tv_complete);
		writeNote(post, form);
		return name;
	}

	private void writeNote(PostDateActivity post, View form) {
		click(form, R.id.rl_date_info);
		AppointmentNoteActivity note = opened(post, AppointmentNoteActivity.class);
		ListView notes = (ListView) note.findViewById(R.id.lv_date_info);
		// Picks the first preset note, then confirms it and returns to the form.
		notes.performItemClick(row(notes, 1), 1, 1);
		click(note, R.id.tv_complete);
		back(post, note);
	}

	private void complete(PostDateActivity post) {
		click(post, R.id.tv_complete);
		// Either outcome ends the wait: the screen finishes when the post goes through, or a
		// ConfirmDialog shows when an open date would be overwritten.
		Wait.until(() -> post.isFinishing() || ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aDateIsPostedOnlyWhenEveryFieldIsFilled_thenMyDatesShowIt() throws Exception {
		PostDateActivity post = Robolectric.buildActivity(PostDateActivity.class).setup().get();
		View eat = form(post, 0);
		// With the form empty, the first check to fail is the time, and nothing reaches the
		// server.
		click(post, R.id.tv_complete);
		assertEquals("请选择约会时间", ShadowToast.getTextOfLatestToast());
		assertEquals(0, myDates().getInt("total"));

		String venue = fillPlaceForm(post, eat);
		complete(post);
		JSONObject date = myDates().getJSONArray("value").getJSONObject(0);
		assertEquals("0", date.getString("style"));
		assertEquals(venue, date.getString("destination"));
		assertEquals("1", date.getString("object"));
		// Digits and ':' are not pattern letters, so SimpleDateFormat copies "19:00" as written,
		// giving for example "2024-05-02 19:00" for tomorrow.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 19:00").format(new Date(System.currentTimeMillis() + 86400000L)), date.getString("datetime"));

		// Starts MyDateActivity from the intent the post screen launched when it finished.
		MyDateActivity mine = Robolectric.buildActivity(MyDateActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
		DateScreens.rows((ListView) mine.findViewById(R.id.lv_my_date), 1);
		assertEquals(venue, text(mine, R.id.tv_destination));
	}

	@Test
	public void postingWhileADateIsOpenAsksThenReplacesIt_forFilmSingAndTravel() throws Exception {
		// One open date already exists, so every post in the loop has to go through the overwrite
		// dialog; the address set here is what ends up in "startplace".
		DateScreens.post(servers, DateScreens.ME, "1", "1996-3-8", "0", "外婆家");
		ICallApplication.address = "无锡";
		// Page k (1 to 3) and style k line up with tabs[k - 1].
		int[] tabs = { R.id.cb_movie, R.id.cb_sing, R.id.cb_travel };
		for (int k = 1; k <= 3; k++) {
			ActivityController<PostDateActivity> screen = Robolectric.buildActivity(PostDateActivity.class).setup();
			PostDateActivity post = screen.get();
			click(post, tabs[k - 1]);
			DateScreens.settle(post);
			View form = form(post, k);
			String place;
			if (k < 3) {
				place = fillPlaceForm(post, form);
			} else {
				click(form, R.id.rl_time);
				click(popup(), R.id.tv_complete2);
				click(form, R.id.rl_destination);
				CityListActivity cities = opened(post, CityListActivity.class);
				ListView list = (ListView) cities.findViewById(R.id.lv_city);
				Wait.until(() -> list.getCount() > 0);
				DateScreens.idle();
				list.performItemClick(row(list, 2), 2, 2);
				back(post, cities);
				place = text(form, R.id.tv_place);
				for (int row : new int[] { R.id.rl_object, R.id.rl_number, R.id.rl_vehicle }) {
					click(form, row);
					click(popup(), R.id.tv_complete);
				}
				writeNote(post, form);
			}
			complete(post);
			assertEquals("已有进行中的约会,是否覆盖?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_content));
			click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_ok);
			Wait.until(post::isFinishing);
			// Tears down this screen before the next round builds a new one.
			screen.pause().stop().destroy();
			JSONObject mine = myDates();
			// The total stays at 1 every time because each post replaced the previous date rather
			// than adding to it.
			assertEquals(1, mine.getInt("total"));
			assertEquals(String.valueOf(k), mine.getJSONArray("value").getJSONObject(0).getString("style"));
			assertEquals(place, mine.getJSONArray("value").getJSONObject(0).getString("destination"));
		}
		assertEquals("无锡", myDates().getJSONArray("value").getJSONObject(0).getString("startplace"));
	}
}
