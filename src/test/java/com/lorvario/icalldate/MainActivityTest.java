/*
 * Checks the main screen's five tabs after a user is added and signed in. Clicking each tab must
 * show exactly its own fragment and mark that tab selected, and repeated clicks on the dial tab
 * toggle its dial pad. The servers start in the constructor, so each test instance gets its own;
 * the IM host and the servers are stopped after each test.
 */
package com.lorvario.icalldate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lorvario.icalldate.more.SignedIn;
import com.valriren.taojinim.ImHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Fragment class names in tab order. The fragment manager tags each one as
	 * com.lorvario.icalldate.fragment. followed by the name.
	 */
	private static final String[] TABS = { "DateInfoFragment", "ApproachedFragment", "MyFriendsFragment", "CallFragment", "MoreFragment" };
	private final StubServers servers;
	private ImHost im;

	public MainActivityTest() throws Exception {
		servers = StubServers.start();
	}

	@After
	public void stop() {
		im.stop();
		servers.stop();
	}

	@Test
	public void eachTabShowsItsScreen() throws Exception {
		SignedIn.addUser(servers, "13905101234", "123456", "小明", "0", "1990-5-20");
		im = new ImHost();
		MainActivity main = SignedIn.signIn("13905101234", "123456", -1);
		// the service the sign-in started, which the friends tab uses
		im.startICallService();
		ViewGroup tabs = (ViewGroup) MainActivity.fragmentTabHost;
		assertEquals(TABS.length, tabs.getChildCount());
		// Visits the tabs from last to first. After each click and idle, exactly the clicked tab's
		// fragment must be visible.
		for (int tab = TABS.length - 1; tab >= 0; tab--) {
			tabs.getChildAt(tab).performClick();
			// Fragment transactions commit on the main looper, so the looper is run before the
			// fragments are looked up.
			shadowOf(Looper.getMainLooper()).idle();
			for (int other = 0; other < TABS.length; other++) {
				Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("com.lorvario.icalldate.fragment." + TABS[other]);
				// The fragment name is the assertion message, so a failure tells which tab's
				// fragment was wrongly shown or hidden.
				assertEquals(TABS[other], other == tab, fragment != null && fragment.isVisible());
			}
			assertTrue(tabs.getChildAt(tab).isSelected());
		}
		// Tapping the shown dial tab again hides its dial pad, and once more shows it.
		tabs.getChildAt(3).performClick();
		tabs.getChildAt(3).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.dial_layout).getVisibility());
		tabs.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.dial_layout).getVisibility());
	}
}
