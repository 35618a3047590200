/*
 * Hosts four date-posting fragments in a ViewPager, with four check boxes acting as tabs and a
 * bottom line marking the current tab. Tapping a box moves the pager. Pager scrolling slides the
 * line and, once a page settles, updates currentIndex and re-checks the boxes through changeIndex.
 * The complete button sends one of four broadcast actions chosen by currentIndex, and cancel
 * finishes the activity. Line width and position are quarters of screenWidth, so the indicator
 * assumes four tabs across the full screen.
 */
package com.lorvario.icalldate.date;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorvario.icalldate.R;

import java.util.ArrayList;
import java.util.List;

public class PostDateActivity extends FragmentActivity implements View.OnClickListener{
	private TextView title;
	private TextView tv_cancel,tv_complete;
	private CheckBox cb_eat,cb_movie,cb_sing,cb_travel;
	private TextView mBottomLine;
	private ViewPager mViewPager;
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private MyPagerAdapter myPagerAdapter;
	/**
	 * Set in initViews before any scroll callback uses it; every line position is a quarter of it.
	 */
	private int screenWidth = 0;
	/**
	 * Index of the page the pager last settled on. It starts at 0, so complete sends the first
	 * action before any scroll happens.
	 */
	private int currentIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_date);
		initViews();
	}
	
	private void initViews() {
		title = (TextView)findViewById(R.id.title_name);
		title.setText("发布约会");
		// The back arrow is hidden, and cancel takes its place.
		findViewById(R.id.ll_back).setVisibility(View.GONE);
		tv_cancel = (TextView)findViewById(R.id.tv_cancel);
		tv_complete = (TextView)findViewById(R.id.tv_complete);
		tv_cancel.setVisibility(View.VISIBLE);
		tv_complete.setVisibility(View.VISIBLE);
		tv_cancel.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		mBottomLine = (TextView) findViewById(R.id.bottom_line);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		cb_eat = (CheckBox) findViewById(R.id.cb_eat);
		cb_movie = (CheckBox) findViewById(R.id.cb_movie);
		cb_sing = (CheckBox) findViewById(R.id.cb_sing);
		cb_travel = (CheckBox) findViewById(R.id.cb_travel);
		cb_eat.setOnClickListener(this);
		cb_movie.setOnClickListener(this);
		cb_sing.setOnClickListener(this);
		cb_travel.setOnClickListener(this);
		initFragments();
	}
	
	/**
	 * List order fixes the page indexes 0 to 3 that changeIndex, onClick and the complete
	 * broadcast all switch on.
	 */
	private void initFragments() {
		Fragment eatFragment = new EatFragment();
		Fragment filmFragment = new FilmFragment();
		Fragment singFragment = new SingFragment();
		Fragment travelFragment = new TravelFragment();
		mFragmentList.add(eatFragment);
		mFragmentList.add(filmFragment);
		mFragmentList.add(singFragment);
		mFragmentList.add(travelFragment);
		
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(myPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// While dragging, arg0 is the left page, arg1 the fraction scrolled past it and
				// arg2 the pixel offset. The line slides by the same fraction: with screenWidth
				// 1080, arg0 1 and arg1 0.5, left is 405 and right is 675.
				if (arg2 != 0) {
					mBottomLine.layout(
							(int) ((arg0 + arg1) * screenWidth / 4),
							0,
							(int) ((arg0 + 1 + arg1) * screenWidth / 4),
							mBottomLine.getHeight());
				}
				// A zero pixel offset means the page has settled, so this branch, not
				// onPageSelected, is where currentIndex and the tab state update.
				if (arg2 == 0) {
					currentIndex = arg0;
					changeIndex(currentIndex);
				}
			}
			@Override
			public void onPageSelected(int arg0) {}
		});
	}
		
	/**
	 * Checks only the box for index and snaps the line to that quarter; for example, index 2 with
	 * width 1080 spans 540 to 810. An index outside 0 to 3 leaves the boxes unchanged but still
	 * moves the line.
	 */
	private void changeIndex(int index) {
		switch (index) {
		case 0:
			cb_eat.setChecked(true);
			cb_movie.setChecked(false);
			cb_sing.setChecked(false);
			cb_travel.setChecked(false);
			break;
		case 1:
			cb_eat.setChecked(false);
			cb_movie.setChecked(true);
			cb_sing.setChecked(false);
			cb_travel.setChecked(false);
			break;
		case 2:
			cb_eat.setChecked(false);
			cb_movie.setChecked(false);
			cb_sing.setChecked(true);
			cb_travel.setChecked(false);
			break;
		case 3:
			cb_eat.setChecked(false);
			cb_movie.setChecked(false);
			cb_sing.setChecked(false);
			cb_travel.setChecked(true);
			break;
		}
		mBottomLine.layout(index * screenWidth / 4, 0, (index + 1) * screenWidth / 4,

		mBottomLine.getHeight());
	}
	
	private class MyPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList;
		public MyPagerAdapter(FragmentManager fm,
				List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}
		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return fragmentList == null ? 0 : fragmentList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			// Returns null for a null or empty list instead of calling get.
			if (fragmentList == null || fragmentList.size() == 0) {
				return null;
			}
			return fragmentList.get(arg0);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cb_eat:
				// A CheckBox flips its own state before this listener runs, so a tap on the
				// already checked box arrives here unchecked. This branch checks it again and
				// clears the other three.
				if (!cb_eat.isChecked()) {
					cb_eat.setChecked(true);
					cb_movie.setChecked(false);
					cb_sing.setChecked(false);
					cb_travel.setChecked(false);
				}
				// Moving the pager fires onPageScrolled, which calls changeIndex again once the
				// page settles.
				mViewPager.setCurrentItem(0);
				break;
			case R.id.cb_movie:
				if (!cb_movie.isChecked()) {
					cb_eat.setChecked(false);
					cb_movie.setChecked(true);
					cb_sing.setChecked(false);
					cb_travel.setChecked(false);
				}
				mViewPager.setCurrentItem(1);
				break;
			case R.id.cb_sing:
				if (!cb_sing.isChecked()) {									
					cb_eat.setChecked(false);
					cb_movie.setChecked(false);
					cb_sing.setChecked(true);
					cb_travel.setChecked(false);
				}
				mViewPager.setCurrentItem(2);
				break;
			case R.id.cb_travel:
				if (!cb_travel.isChecked()) {
					cb_eat.setChecked(false);
					cb_movie.setChecked(false);
					cb_sing.setChecked(false);
					cb_travel.setChecked(true);
				}
				mViewPager.setCurrentItem(3);
				break;
			case R.id.tv_cancel:
				finish();
				break;
			case R.id.tv_complete:
				// Reads the settled page index, so a tap during a scroll posts for the page last
				// settled on.
				switch (currentIndex) {
					case 0:
						System.out.println("onCompleted");
						sendBroadcast(new Intent("com.lorvario.icalldate.post1"));
						break;
					case 1:
						System.out.println("onCompleted2");
						sendBroadcast(new Intent("com.lorvario.icalldate.post2"));
						break;
					case 2:
						System.out.println("onCompleted3");
						sendBroadcast(new Intent("com.lorvario.icalldate.post3"));
						break;
					case 3:
						System.out.println("onCompleted4");
						sendBroadcast(new Intent("com.lorvario.icalldate.post4"));
						break;
					default:
						break;
				}
				break;
		}
	}
	
}
