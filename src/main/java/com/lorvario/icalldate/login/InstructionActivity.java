/*
 * Shows the guide images in a ViewPager and keeps a row of indicator dots and a start button in
 * step with the current page. The pager adapter builds one full-size ImageView per drawable in
 * PAGES. Every page change calls onPageSelected, which recolours the dots and shows the button
 * only on the last page. The button opens the sign-in screen and closes this one.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvario.icalldate.R;

/** The guide shown at the first start: three pages, the last one leads on to sign-in. */
public class InstructionActivity extends Activity implements ViewPager.OnPageChangeListener {
	/**
	 * Page order follows this array, and its length sets both the page count and which page counts
	 * as the last.
	 */
	private static final int[] PAGES = { R.drawable.guide01, R.drawable.guide02, R.drawable.guide03 };
	private LinearLayout dotLayout;
	private View btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruction);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		btn_start = findViewById(R.id.btn_start);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			// The created view is itself returned as the page key, which is why isViewFromObject
			// compares by identity and destroyItem can cast the key back to a View to remove it.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(InstructionActivity.this);
				page.setScaleType(ImageView.ScaleType.FIT_XY);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(this);
		btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(InstructionActivity.this, LoginActivity.class));
				// Finishing here means that back from sign-in does not return to the guide.
				finish();
			}
		});
		// Called by hand once because the listener fires only on changes: this paints the first
		// dot white and hides the start button before any swipe.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		// The dots come from the layout, not from PAGES, and each child must be an ImageView; with
		// three pages, position 2 is the only one that shows the start button.
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			((ImageView) dotLayout.getChildAt(i)).setImageResource(i == position ? R.drawable.guide_dot_white : R.drawable.guide_dot_black);
		}
		btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
