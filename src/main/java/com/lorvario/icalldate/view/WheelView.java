/*
 * Builds the wheel as a vertical LinearLayout of TextViews inside a ScrollView. setItems pads the
 * list, makes one row per item and sizes the view to 2 * offset + 1 rows. While the wheel scrolls,
 * onScrollChanged recolours the middle row. When the finger lifts, scrollerTask polls every 50 ms
 * until the position stops changing, then snaps to the nearest row and reports it. setOffset must
 * come before setItems, since both the padding and the height use it.
 */
package com.lorvario.icalldate.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel to pick one of a few words: a column that scrolls and stops with one word in its middle
 * row. offset blank rows pad each end so that the first and the last word can reach the middle;
 * the index given to the listener counts them too (with offset 1 the first word is index 1).
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	/**
	 * The height of one row, taken from the first row in setItems. It stays 0 until then, and both
	 * the snap and the highlight check for that.
	 */
	private int itemHeight;
	/**
	 * The scroll position at the last check, compared with the current one to tell whether the
	 * wheel still moves.
	 */
	private int lastScrollY;
	private OnWheelViewListener listener;

	/** Runs after the finger lets go, until the wheel stands still, then settles on a row. */
	private final Runnable scrollerTask = new Runnable() {
		@Override
		public void run() {
			// The wheel is still moving, so the task remembers where it is and checks again in 50
			// ms.
			if (lastScrollY != getScrollY()) {
				lastScrollY = getScrollY();
				postDelayed(this, 50);
				return;
			}
			if (itemHeight == 0) {
				return;
			}
			// Rounds to the nearest row. With 60 px rows, scrollY 100 gives (100 + 30) / 60 = 2,
			// so the wheel snaps to 120 and, with offset 1, reports index 3, the third word.
			int row = (lastScrollY + itemHeight / 2) / itemHeight;
			scrollTo(0, row * itemHeight);
			if (listener != null) {
				listener.onSelected(row + offset, items.get(row + offset));
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	public void setItems(List<String> list) {
		items.clear();
		// offset blank rows go in front and again at the end, so with offset 1 the list a, b
		// becomes "", a, b, "".
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		items.addAll(list);
		for (int i = 0; i < offset; i++) {
			items.add("");
		}
		views.removeAllViews();
		for (String item : items) {
			TextView tv = new TextView(getContext());
			tv.setText(item);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setGravity(Gravity.CENTER);
			// 12 dp of padding on each side, converted to pixels by the screen density.
			int padding = (int) (12 * getResources().getDisplayMetrics().density);
			tv.setPadding(padding, padding, padding, padding);
			tv.setSingleLine(true);
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		View first = views.getChildAt(0);
		// The row is measured by hand with no limits because nothing is laid out yet. Every row is
		// a single line with the same text size and padding, so the first row's height stands for
		// all of them.
		first.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		itemHeight = first.getMeasuredHeight();
		if (getLayoutParams() != null) {
			// Shows exactly 2 * offset + 1 rows: with offset 1 and 60 px rows, the wheel is 180 px
			// high. When the view has no layout params yet, its height is left unchanged.
			getLayoutParams().height = itemHeight * (offset * 2 + 1);
		}
		highlight(0);
	}

	/** Colours the word in the middle row. */
	private void highlight(int scrollY) {
		// The middle row is the top visible row plus offset: scrollY 130 with 60 px rows gives
		// (130 + 30) / 60 + 1 = 3 at offset 1. Before itemHeight is known, the first word, at
		// index offset, is taken.
		int middle = itemHeight == 0 ? offset : (scrollY + itemHeight / 2) / itemHeight + offset;
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(Color.parseColor(i == middle ? "#F12972" : "#AAAAAA"));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs on every scroll step, the snap included, so the colour follows the wheel.
		highlight(t);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Lifting the finger starts the poll; a fling may keep scrolling after this, and the
			// poll waits it out.
			lastScrollY = getScrollY();
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}
}
