/*
 * Adds pull-to-refresh and load-more to a ListView. onTouchEvent turns finger travel into header
 * height at the top of the list, and into a pulled-up distance at its end. On release it sets
 * refreshing or loading and notifies the listener. Each flag blocks a second start until the
 * caller ends it with stopRefresh or stopLoadMore. The header's layout height is the state that
 * the touch, stop and height methods share.
 */
package com.lorvario.icalldate.view.xListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list that refreshes when pulled down past its header and loads more when its footer is tapped
 * or the list is pulled up at its end. The header is always item 0 (it has no height unless
 * pulled), so item positions start at 1; the footer comes last and shows only while loading more
 * is on.
 */
public class XListView extends ListView {

	/** Told when the user pulls to refresh or asks for more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** A pull moves the header by this fraction of the finger's way. */
	private static final float OFFSET_RATIO = 1.8f;
	/** Pulling up this far at the end loads more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener listener;
	private View header, headerContent, headerArrow, headerProgress, footer, footerContent, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	/**
	 * lastY is -1 between gestures; pulledUp is the current gesture's scaled upward drag.
	 */
	private float lastY = -1, pulledUp;
	private boolean refreshEnabled = true, refreshing, loadEnabled = true, loading, footerAdded;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout wrapper = new LinearLayout(context);
		header = inflater.inflate(R.layout.xlistview_header, wrapper, false);
		wrapper.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header is unselectable and is always position 0, so a first visible position of 0
		// means the list is at its top.
		addHeaderView(wrapper, null, false);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, after the items
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			setFooterLoading(false);
		}
	}

	/** Ends a refresh: the header folds away and shows when the list was last refreshed. */
	public void stopRefresh() {
		// refreshing is cleared before the height change, so the arrow comes back instead of the
		// progress bar.
		if (refreshing) {
			refreshing = false;
			headerTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterLoading(false);
		}
	}

	private void startLoadMore() {
		if (loadEnabled && !loading) {
			// loading is set before the listener runs, so another tap or pull during loading
			// starts nothing.
			loading = true;
			setFooterLoading(true);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setFooterLoading(boolean isLoading) {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int headerHeight() {
		// The content's layout height is the full header height; pulling past it arms a refresh.
		return headerContent.getLayoutParams().height;
	}

	private int visibleHeight() {
		return header.getLayoutParams().height;
	}

	/** Shows height pixels of the header and the hint that fits them. */
	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
		// Example: with a full height of 60, a height of 75 shows the ready hint and exactly 60
		// still shows the normal one.
		boolean ready = height > headerHeight();
		headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headerHint.setText(refreshing ? R.string.xlistview_header_hint_loading
				: ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A move without a recorded down point counts as no movement.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header changes only at the top, and only if it is already open or the finger
			// moves down.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (visibleHeight() > 0 || deltaY > 0)) {
				setHeaderHeight(visibleHeight() + (int) (deltaY / OFFSET_RATIO));
				// Keeps the list at its top so the growing header stays in view.
				setSelection(0);
			} else if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1 && (pulledUp > 0 || deltaY < 0)) {
				// Upward moves add and downward ones subtract, never below 0: 135 pixels up gives
				// 75, which is past the limit of 50.
				pulledUp = Math.max(pulledUp - deltaY / OFFSET_RATIO, 0);
				footerHint.setText(pulledUp > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			lastY = -1;
			// refreshing is set first so the header settles at full height and shows progress.
			if (refreshEnabled && !refreshing && visibleHeight() > headerHeight()) {
				refreshing = true;
				setHeaderHeight(headerHeight());
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				// Released short: the header folds away, but during a refresh it stays open.
				setHeaderHeight(0);
			}
			if (pulledUp > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			pulledUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
