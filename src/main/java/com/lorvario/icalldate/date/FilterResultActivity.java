/*
 * Shows the result list for a date search, fetching it page by page through HttpRequestUtil with
 * the filters that FilterDateActivity put in the starting intent. onCreate binds the views, builds
 * the menu popup and sends the request for page index 0 behind a progress dialog. onLoadMore
 * increments index and requests the next page with the same filters. Replies reach the Handler as
 * JSON, and their rows become DateInfo beans appended to dateList. If the first reply has no rows,
 * isFirst switches the screen to a no-results view. The menu popup links to posting, filtering and
 * the user's own dates.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.date.adapter.FilterResultAdapter;
import com.lorvario.icalldate.fragment.bean.DateInfo;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.xListView.XListView;
import com.lorvario.icalldate.view.xListView.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterResultActivity extends Activity implements OnClickListener,
		IXListViewListener {

	private PopupWindow popupWindow;
	private View dialogView;
	private LinearLayout ll_dialog_date, ll_none;
	private Button btn_cancel, btn_post, btn_filter, btn_my_date, btn_more;
	private String type;
	private String time;
	private String sex;
	private String age;
	private String job;

	private RelativeLayout rl_filter_result;
	private XListView lv_filter_date;
	private FilterResultAdapter adapter;

	/**
	 * This is the page number sent to the server, with 0 as the first page. numSize is the page
	 * size and also the row count at which pull-to-load is turned on.
	 */
	private int index = 0;
	private int numSize = 10;
	/**
	 * Rows from every page collect here, and this class never clears the list.
	 */
	private List<DateInfo> dateList = new ArrayList<DateInfo>();
	private MyProgressDialog myProgressDialog;
	/**
	 * Stays true until the first reply is handled, so only that reply can switch to the no-results
	 * view.
	 */
	private boolean isFirst = true;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog, including replies to load-more requests,
			// which do not show it again.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.FILTER_DATE_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {

					// The reply must carry errcode, errmsg and total. A missing key or a
					// non-numeric total throws and goes to the catch block.
					JSONObject obj = new JSONObject(result);
					String errcode = obj.getString("errcode");
					obj.getString("errmsg");
					int total = obj.getInt("total");

					// Example: a first reply with errcode "0" and total 0 hides the result layout
					// and shows ll_none. A later empty reply takes the index != 0 branch below
					// instead.
					if (errcode.equals("0") && total == 0 && isFirst) {
						isFirst = false;
						System.out.println("1111111111111111");
						ll_none.setVisibility(View.VISIBLE);
						rl_filter_result.setVisibility(View.GONE);
					} else {
						isFirst = false;
						// The first page, like the load-more branches below, needs errcode "0".
						// This branch builds a new adapter over dateList.
						if (errcode.equals("0") && index == 0) {
							System.out.println("1111111111111111111111");
							// Each row must have every key read below, with distance as a number.
							// A missing key throws and skips the rest of the page, but rows
							// already added stay in dateList.
							JSONArray array = obj.getJSONArray("value");
							System.out.println("jsonArray==" + array.toString());
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(jsonObj
										.getString("destination"));
								bean.setStyle(jsonObj.getString("style"));
								bean.setAddress(jsonObj.getString("address"));
								bean.setRel(jsonObj.getString("rel"));
								bean.setDatetime(jsonObj.getString("datetime"));
								bean.setDatetype(jsonObj.getString("datetype"));
								bean.setObject(jsonObj.getString("object"));
								bean.setMsg(jsonObj.getString("msg"));
								bean.setCount(jsonObj.getString("count"));
								bean.setNum(jsonObj.getString("num"));
								bean.setComment(jsonObj.getString("comment"));
								bean.setStartplace(jsonObj
										.getString("startplace"));
								bean.setPeople(jsonObj.getString("people"));
								bean.setVehicle(jsonObj.getString("vehicle"));
								bean.setNoteid(jsonObj.getString("noteid"));
								bean.setDistance(jsonObj.getDouble("distance"));
								bean.setNickName(jsonObj.getString("nickName"));
								bean.setAge(jsonObj.getString("age"));
								bean.setSex(jsonObj.getString("sex"));
								bean.setConstellation(jsonObj
										.getString("constellation"));
								bean.setUrl(jsonObj.getString("url"));

								dateList.add(bean);
								System.out.println("dateList=="
										+ String.valueOf(dateList));
							}
							// Pull-to-load turns on once the list holds at least numSize rows: 10
							// rows turns it on, 7 leaves it off.
							if (dateList.size() > numSize - 1) {
								lv_filter_date.setPullLoadEnable(true);
							} else {
								lv_filter_date.setPullLoadEnable(false);
							}
							adapter = new FilterResultAdapter(
									FilterResultActivity.this, dateList);
							lv_filter_date.setAdapter(adapter);
						} else if (errcode.equals("0") && index != 0 && total > 0) {
							JSONArray array = obj.getJSONArray("value");
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObj = array.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(jsonObj
										.getString("destination"));
								bean.setStyle(jsonObj.getString("style"));
								bean.setAddress(jsonObj.getString("address"));
								bean.setRel(jsonObj.getString("rel"));
								bean.setDatetime(jsonObj.getString("datetime"));
								bean.setDatetype(jsonObj.getString("datetype"));
								bean.setObject(jsonObj.getString("object"));
								bean.setMsg(jsonObj.getString("msg"));
								bean.setCount(jsonObj.getString("count"));
								bean.setNum(jsonObj.getString("num"));
								bean.setComment(jsonObj.getString("comment"));
								bean.setStartplace(jsonObj
										.getString("startplace"));
								bean.setPeople(jsonObj.getString("people"));
								bean.setVehicle(jsonObj.getString("vehicle"));
								bean.setNoteid(jsonObj.getString("noteid"));
								bean.setDistance(jsonObj.getDouble("distance"));
								bean.setNickName(jsonObj.getString("nickName"));
								bean.setAge(jsonObj.getString("age"));
								bean.setSex(jsonObj.getString("sex"));
								bean.setConstellation(jsonObj
										.getString("constellation"));
								bean.setUrl(jsonObj.getString("url"));

								dateList.add(bean);
							}
							// This counts every row held, not just this page. With 10 or more rows
							// it stays on after a short page, until a reply with total 0 turns it
							// off.
							if (dateList.size() > numSize - 1) {
								lv_filter_date.setPullLoadEnable(true);
							} else {
								lv_filter_date.setPullLoadEnable(false);
							}
							// the new page went into the list the adapter holds; tell the list
							adapter.notifyDataSetChanged();
							onLoad();
						} else if (errcode.equals("0") && index != 0 && total == 0) {
							// Undoes onLoadMore's increment, so index again names the last page
							// that had rows.
							index--;
							onLoad();
							lv_filter_date.setPullLoadEnable(false);
						}
						// Hides the list while it holds no rows. When errcode is not "0", no
						// branch above adds rows and this check is the only change made.
						if (dateList.size() == 0) {
							lv_filter_date.setVisibility(View.GONE);
						} else {
							lv_filter_date.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// A reply that does not parse still ends the load, and the list is told of
					// the rows it added.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					onLoad();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter_result);
		initViews();
		initDialogView();
		getFilterResult();
	}

	private void getFilterResult() {
		// The filters arrive from FilterDateActivity as strings, empty where that filter was left
		// unset.
		type = getIntent().getStringExtra("type");
		time = getIntent().getStringExtra("time");
		sex = getIntent().getStringExtra("sex");
		age = getIntent().getStringExtra("age");
		job = getIntent().getStringExtra("job");
		myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		// The request sends the user name with an "86" prefix, the page index and size as strings,
		// the five filters and the coordinates held in ICallApplication. The reply comes back
		// through handler.
		HttpRequestUtil.FilterDateInfo(this, "86" + ICallApplication.USERNAME,
				index + "", numSize + "", type, time, sex, age, job,
				ICallApplication.mapX, ICallApplication.mapY, handler);
	}

	private void initDialogView() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_date_menu,
				null);
		ll_dialog_date = (LinearLayout) dialogView
				.findViewById(R.id.ll_dialog_date);

		// Tapping the dialog's background layout closes it, as btn_cancel does.
		ll_dialog_date.setOnClickListener(this);

		btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		// initDialogView runs after initViews, so this field ends up holding the menu's button.
		// Both buttons get this listener and share the id, so the btn_post case handles either
		// one.
		btn_post = (Button) dialogView.findViewById(R.id.btn_post);
		btn_filter = (Button) dialogView.findViewById(R.id.btn_filter);
		btn_my_date = (Button) dialogView.findViewById(R.id.btn_my_date);

		btn_cancel.setOnClickListener(this);
		btn_post.setOnClickListener(this);
		btn_filter.setOnClickListener(this);
		btn_my_date.setOnClickListener(this);

		// The window is created empty; its content, size and background are set when btn_more is
		// tapped.
		popupWindow = new PopupWindow(FilterResultActivity.this);
	}

	private void initViews() {
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.ll_filter_date).setVisibility(View.VISIBLE);

		btn_post = (Button) findViewById(R.id.btn_post);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setVisibility(View.VISIBLE);
		btn_post.setOnClickListener(this);
		btn_more.setOnClickListener(this);

		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		rl_filter_result = (RelativeLayout) findViewById(R.id.rl_filter_result);
		lv_filter_date = (XListView) findViewById(R.id.lv_filter_date);
		// Pull-to-refresh stays off, and pull-to-load stays off until the first page's handling
		// turns it on.
		lv_filter_date.setPullRefreshEnable(false);
		lv_filter_date.setPullLoadEnable(false);
		lv_filter_date.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;
		case R.id.btn_post:
			Intent intent = new Intent(this, PostDateActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_more:
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_dialog_date:
			popupWindow.dismiss();
			break;
		case R.id.btn_filter:
			// Opens a new filter screen without finishing this one.
			Intent filter_intent = new Intent(this, FilterDateActivity.class);
			startActivity(filter_intent);
			break;
		case R.id.btn_my_date:
			Intent my_intent = new Intent(this, MyDateActivity.class);
			startActivity(my_intent);
			break;
		}
	}

	/**
	 * Ends the list's load-more state. It runs after load-more replies and after a reply that
	 * fails to parse.
	 */
	private void onLoad() {
		lv_filter_date.stopLoadMore();
	}

	/**
	 * Left empty; pull-to-refresh is disabled in initViews.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// These requests show no progress dialog, and the handler ends the loading state through
		// onLoad.
		index++;
		HttpRequestUtil.FilterDateInfo(this, "86" + ICallApplication.USERNAME,
				index + "", numSize + "", type, time, sex, age, job,
				ICallApplication.mapX, ICallApplication.mapY, handler);
	}

}
