/*
 * Shows HelpCenterFragment as the only back-stack entry, so a back press pops it and the
 * back-stack listener then closes the activity.
 */
package com.lorvario.icalldate.more.about;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lorvario.icalldate.R;

/**
 * @ClassName: AboutActivity
 * @Description: 关于: hosts HelpCenterFragment on the back stack; when back pops it, the screen
 *               closes.
 */
public class AboutActivity extends FragmentActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container);
		getSupportFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {
						// Zero entries means the fragment has just been popped.
						if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
							finish();
						}
					}
				});
		// After recreation the fragment manager restores the fragment itself; adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new HelpCenterFragment())
					.addToBackStack(null).commit();
		}
	}
}
