/*
 * Builds a ViewPager of ad pages, one TextView per page, and moves it to the next page on a timer.
 * The constructor calls initAD, which sets the adapter and listeners, calls notifyPic once, and
 * starts ChangeIndexThread. The page listener, the touch listener and that thread share index,
 * canChange and uptime. The thread wakes every 5 seconds and, when the user is not touching and
 * the last release was more than 3 seconds ago, advances index. It then posts to handler, which
 * runs on the thread that built this object and calls setCurrentItem.
 */
package com.lorvario.icalldate.utils.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 自动轮播的广告ViewPager
 */
public class ADAutoChange  {
	/**
	 * Set for the whole of notifyPic so that a nested call returns at once.
	 */
	private boolean isNotify = false;
	private Context context;
	private ViewPager adViewPager;// 广告容器
	private ArrayList<TextView> views;// 广告容器内的广告
	private int index = 0;// 当前显示的index
	/**
	 * Time in milliseconds of the last ACTION_UP; automatic paging waits until more than 3000 ms
	 * after it.
	 */
	private long uptime = 0;
	/**
	 * Cleared on ACTION_DOWN and set again on ACTION_UP, so the timer never changes page while a
	 * finger is down.
	 */
	private boolean canChange = true;
	private ArrayList<ADBean> ads;

	public ADAutoChange(Context context, ArrayList<ADBean> ads, ViewPager adViewPager) {
		this.context = context;
		this.ads = ads;
		this.adViewPager = adViewPager;
		initAD();//初始化广告条
	}
	@SuppressLint("NewApi")
	public void initAD() {
		LayoutInflater.from(context);
		views = new ArrayList<TextView>();

		ads.size();
		
		for (int i = 0; i < ads.size(); i++) {
			ADBean bean = ads.get(i);
		}
		
        // 适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as its key, so matching by identity
				// is enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};

		adViewPager.setAdapter(mPagerAdapter);
		adViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				index = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// index is still 0 here, so the carousel opens on the first page.
		adViewPager.setCurrentItem(index);
		adViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					canChange = false;
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					canChange = true;
					uptime = System.currentTimeMillis();
				}
				// Returning false leaves the event to the ViewPager, so swiping still works while
				// the listener tracks pauses.
				return false;
			}
		});
		notifyPic();
		new ChangeIndexThread().start();
	}

	@SuppressLint("NewApi")
	public void notifyPic() {
		if (isNotify) {//防止重复刷新
			return;
		} else {
			isNotify = true;
		}
		for (int i = 0; i < views.size(); i++) {
			TextView tv = views.get(i);
			if (!tv.getText().equals("")) {
				ADBean bean = ads.get(i);
				// Assumes views and ads share positions: the page at i takes its background
				// resource from ads entry i.
				tv.setBackgroundResource(ads.get(i).getId());
			}
		}
		// Makes the pager recheck the page count and redraw after the backgrounds change.
		adViewPager.getAdapter().notifyDataSetChanged();
		isNotify = false;
	}
	private class ChangeIndexThread extends Thread {
		@Override
		public void run() {
			// Ends once the screen that holds the carousel is destroyed.
			while (!(context instanceof Activity && ((Activity) context).isDestroyed())) {
				try {
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Example: a release at t=10000 ms and a wake at 12500 gives 2500, which is not
				// above 3000, so no change; the next wake at 17500 advances.
				if (canChange && System.currentTimeMillis() - uptime > 3000) {
					// With three ads, index steps 0, 1, 2, 3 and then wraps to 0.
					if (index == ads.size()) {
						index = 0;
					} else {
						index++;
					}
					// The page is not changed here; handler applies the new index on its own
					// thread.
					handler.sendEmptyMessage(0);
				}
			}
		};
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adViewPager.setCurrentItem(index);
		}
	};
}
