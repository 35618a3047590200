/*
 * Builds the bottom tab bar by hand from parallel arrays and swaps fragments in one content area.
 * showTab hides the current fragment and then shows the chosen one, or creates and adds it,
 * tagging each fragment with its class name. After recreation, the fragment manager's copies are
 * found again by those tags and hidden, and the saved tab is shown. The activity registers itself
 * in ICallApplication.activities for its lifetime.
 */
package com.lorvario.icalldate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvario.icalldate.fragment.ApproachedFragment;
import com.lorvario.icalldate.fragment.CallFragment;
import com.lorvario.icalldate.fragment.DateInfoFragment;
import com.lorvario.icalldate.fragment.MoreFragment;
import com.lorvario.icalldate.fragment.MyFriendsFragment;

/**
 * The main screen, opened after sign-in: five tabs (dates, approach, friends, dial, more) in a tab
 * bar at the bottom, each showing its fragment.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Each class name serves both to instantiate its fragment and as that fragment's tag; the
	 * order must match ICONS and the main_tab_names array, index for index.
	 */
	private static final String[] TABS = { DateInfoFragment.class.getName(), ApproachedFragment.class.getName(),
			MyFriendsFragment.class.getName(), CallFragment.class.getName(), MoreFragment.class.getName() };
	private static final int[] ICONS = { R.drawable.tab_trip_selector, R.drawable.tab_approach, R.drawable.tab_friend,
			R.drawable.tab_dial_selector, R.drawable.tab_more_selector };

	/** The tab bar; the approach tab hides it while it searches. */
	public static View fragmentTabHost;

	/** Shows or hides the dial pad of the dial tab. */
	public interface ShowKeyboard {
		void show(boolean isShow);
	}

	/**
	 * Filled lazily: a slot stays null until its tab is first shown or its fragment is found again
	 * after recreation.
	 */
	private final Fragment[] fragments = new Fragment[TABS.length];
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;
	/**
	 * Kept across tab switches, so a repeat tap on the dial tab flips from whatever state it was
	 * last set to.
	 */
	private boolean keyboardShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ICallApplication.activities.add(this);
		ViewGroup tabs = (ViewGroup) findViewById(android.R.id.tabs);
		fragmentTabHost = tabs;
		String[] names = getResources().getStringArray(R.array.main_tab_names);
		for (int i = 0; i < TABS.length; i++) {
			View tab = getLayoutInflater().inflate(R.layout.maintab_item, tabs, false);
			((ImageView) tab.findViewById(R.id.iv_maintab_icon)).setImageResource(ICONS[i]);
			((TextView) tab.findViewById(R.id.tv_maintab_text)).setText(names[i]);
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabs.addView(tab);
		}
		int tab = 0;
		if (savedInstanceState != null) {
			// Recreated: the fragment manager has put back the tabs' fragments, all shown.
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			for (int i = 0; i < TABS.length; i++) {
				fragments[i] = getSupportFragmentManager().findFragmentByTag(TABS[i]);
				if (fragments[i] != null) {
					// Hidden so that only the saved tab is visible once showTab runs below;
					// without this step the restored fragments would overlap.
					transaction.hide(fragments[i]);
				}
			}
			transaction.commit();
			tab = savedInstanceState.getInt("tab");
		}
		showTab(tab);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// current is always 0 or more here, since the showTab call in onCreate has already set it.
		outState.putInt("tab", current);
	}

	/** Shows tab index; tapping the shown dial tab again hides or shows its dial pad. */
	public void showTab(int index) {
		// Example: on the dial tab, a second tap flips keyboardShown from true to false and calls
		// show(false); a repeat tap on any other tab does nothing.
		if (index == current) {
			if (fragments[index] instanceof ShowKeyboard) {
				keyboardShown = !keyboardShown;
				((ShowKeyboard) fragments[index]).show(keyboardShown);
			}
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			transaction.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = Fragment.instantiate(this, TABS[index]);
			transaction.add(R.id.fragment_content, fragments[index], TABS[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
		ViewGroup tabs = (ViewGroup) fragmentTabHost;
		// Marks only the chosen tab's view as selected, so the selector drawables follow it.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).setSelected(i == index);
		}
		current = index;
	}

	@Override
	protected void onDestroy() {
		ICallApplication.activities.remove(this);
		super.onDestroy();
	}
}
