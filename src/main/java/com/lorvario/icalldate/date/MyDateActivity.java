/*
 * Shows the signed-in user's own dates on two tabs: the dates they posted and the dates they
 * signed up for. Each tab has its own list, backing data, page counter and adapter. The first page
 * of the posted list is requested as soon as the views are built, while the signed-up list is
 * requested only the first time its tab is opened. Every server reply, whether a page load or a
 * delete, arrives in the single handler, which dismisses the progress dialog and then branches on
 * the message type. A bottom popup switches the posted list into a manage mode where rows can be
 * deleted one at a time or all at once.
 */
package com.lorvario.icalldate.date;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.fragment.bean.DateInfo;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.xListView.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button and tab, and its own load-more listener
 * for both lists.
 */
public class MyDateActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView title, tv_my_post, tv_my_sign, tv_cup_content;
	private Button btn_more;
	private TextView mBottomLine;
	/**
	 * Pixel width of the display, read once in initViews; the tab underline is placed at half of
	 * it per tab.
	 */
	private int screenWidth = 0;
	private boolean isMyPost = true;
	private Button btn_post;
	private MyProgressDialog myProgressDialog;
	/**
	 * Zero-based page number and page size sent to the server for the posted list; the page number
	 * only grows through onLoadMore and is rolled back when a later page comes back empty.
	 */
	private int index = 0, numSize = 10;// 更多参数
	private int index2 = 0, numSize2 = 10;// 更多参数
	/**
	 * True until the first posted-list reply is handled, so the "no dates" background is shown for
	 * an empty result only on that first reply.
	 */
	private boolean isFirst = true;
	private boolean isFirst2 = true;
	private LinearLayout ll_none;
	private XListView lv_my_date;
	private XListView lv_my_sign;

	// 对话框弹出效果视图
	private View dialogView;// 底部弹窗布局
	private LinearLayout ll_dialog_date;
	private Button btn_cancel, btn_manage;
	private PopupWindow popupWindow;
	// 管理下布局
	private TextView tv_cancel, tv_complete;
	/**
	 * adapter backs lv_my_date over dateList and adapter2 backs lv_my_sign over dateList2; each
	 * stays null until its list's first page is parsed.
	 */
	private MyDateAdapter adapter, adapter2;
	/**
	 * This flag belongs to this screen, so a new screen starts out of manage mode. It is set by
	 * the manage button and cleared by the complete button. The posted list's adapter reads it in
	 * getView to show the delete buttons.
	 */
	public boolean isManager = false;
	// 存放我发布的约会
	private List<DateInfo> dateList = new ArrayList<DateInfo>();
	// 存放我报名的约会
	private List<DateInfo> dateList2 = new ArrayList<DateInfo>();
	// 是否全部删除
	private boolean isAll = false;
	// 被选中项
	private int selPosition = -1;
	/**
	 * Guards the signed-up tab so its first page is fetched only on the first switch to that tab.
	 */
	private boolean isFirstLoad = true;

	/**
	 * initViews must run first because it finds the views and sends the first request, whose reply
	 * needs those views; the popup is built next so it exists before the more button can be
	 * tapped.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_date);
		initViews();
		this.initDialogView();
	}

	/**
	 * Finds and wires the header, tabs, both lists and the manage-mode bar, then shows a progress
	 * dialog and requests page 0 of the posted list.
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("我的约会");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setVisibility(View.VISIBLE);
		btn_more.setOnClickListener(this);
		// 我发布的 / 我报名的 选项卡
		tv_my_post = (TextView) findViewById(R.id.tv_my_post);
		tv_my_sign = (TextView) findViewById(R.id.tv_my_sign);
		tv_my_post.setOnClickListener(this);
		tv_my_sign.setOnClickListener(this);
		mBottomLine = (TextView) findViewById(R.id.bottom_line);
		tv_cup_content = (TextView) findViewById(R.id.tv_cup_content);
		// 屏幕宽度，用于移动选项卡下划线
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		btn_post = (Button) findViewById(R.id.btn_post);
		btn_post.setOnClickListener(this);
		// 没有数据显示没有约会的背景
		ll_none = (LinearLayout) findViewById(R.id.ll_none);

		// 我的报名列表数据，没有数据显示没有列表数据的界面
		lv_my_sign = (XListView) findViewById(R.id.lv_my_sign);
		// Load-more starts off and is turned on by the handler only once a list holds at least 10
		// rows.
		lv_my_sign.setPullRefreshEnable(false);
		lv_my_sign.setPullLoadEnable(false);
		lv_my_sign.setXListViewListener(this);
		lv_my_sign.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position runs one ahead of the data index, so position 1 opens
				// dateList2[0]. Rows whose mark is "1" do not open.
				if (!dateList2.get(position - 1).getMark().equals("1")) {
					Intent intent = new Intent(MyDateActivity.this, DateDetailsActivity.class);
					intent.putExtra("dateinfo", (Serializable) dateList2.get(position - 1));
					startActivityForResult(intent, 600);
				}
			}
		});

		// 我的约会列表数据，没有数据显示没有列表数据的界面
		lv_my_date = (XListView) findViewById(R.id.lv_my_date);
		lv_my_date.setPullRefreshEnable(false);
		lv_my_date.setPullLoadEnable(false);
		lv_my_date.setXListViewListener(this);
		// Opens the poster's detail screen for the row, with the same one-step offset and the same
		// "1" mark skip. Request code 600 lets onActivityResult receive the result.
		lv_my_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("positon==" + position);
				if (!dateList.get(position - 1).getMark().equals("1")) {
					Intent intent = new Intent(MyDateActivity.this, MyDateDetailsActivity.class);
					intent.putExtra("dateinfo", (Serializable) dateList.get(position - 1));
					startActivityForResult(intent, 600);
				}
			}
		});

		// 获取数据并设置
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setText("删除全部");
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_cancel.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		myProgressDialog = new MyProgressDialog(MyDateActivity.this);
		myProgressDialog.show();
		// The user id is the "86" prefix joined to the stored user name. With index 0 and numSize
		// 10, this asks for the first ten posted dates.
		HttpRequestUtil.GetMyDate(MyDateActivity.this, "86" + ICallApplication.USERNAME, index + "", numSize + "", handler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 60) {
			String noteid = data.getStringExtra("noteid");
			for (int i = 0; i < dateList.size(); i++) {
				if (dateList.get(i).getNoteid().equals(noteid)) {
					dateList.get(i).setMark("1");
				}
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates the popup content once and reuses it. Tapping the content's background, its cancel
	 * button or its manage button is routed to onClick.
	 */
	private void initDialogView() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_manage_my_date, null);
		ll_dialog_date = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_date);
		ll_dialog_date.setOnClickListener(this);
		btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btn_manage = (Button) dialogView.findViewById(R.id.btn_manage);
		btn_cancel.setOnClickListener(this);
		btn_manage.setOnClickListener(this);
		popupWindow = new PopupWindow(this);
	}

	/**
	 * Dispatches on view id, covering the tabs, the popup buttons, the post button and the
	 * manage-mode bar.
	 */
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:// 取消
			popupWindow.dismiss();
			break;
		case R.id.btn_post: {
			// 发布
			startActivity(new Intent(this, PostDateActivity.class));
			break;
		}
		case R.id.tv_my_post: {
			// 我发布的约会
			if (dateList.size() == 0) {
				ll_none.setVisibility(View.VISIBLE);
			} else {
				ll_none.setVisibility(View.GONE);
			}
			lv_my_date.setVisibility(View.VISIBLE);
			lv_my_sign.setVisibility(View.GONE);
			tv_my_post.setTextColor(Color.parseColor("#F12972"));
			tv_my_sign.setTextColor(Color.parseColor("#7A7A7A"));
			tv_cup_content.setText(this.getString(R.string.my_released_content));
			// Moves the underline under the left half. With a 1080-pixel width it spans 0 to 540,
			// and the signed-up tab moves it to 540 to 1080.
			mBottomLine.layout(screenWidth * 0 / 2, 0, screenWidth * 1 / 2, mBottomLine.getHeight());
			break;
		}
		case R.id.tv_my_sign: {
			// 我报名的约会
			lv_my_date.setVisibility(View.GONE);
			lv_my_sign.setVisibility(View.VISIBLE);
			tv_my_sign.setTextColor(Color.parseColor("#F12972"));
			tv_my_post.setTextColor(Color.parseColor("#7A7A7A"));
			tv_cup_content.setText(getString(R.string.my_signed_up_content));
			mBottomLine.layout(screenWidth * 1 / 2, 0, screenWidth * 2 / 2, mBottomLine.getHeight());
			// On the first visit only, shows a progress dialog and requests page 0 of the
			// signed-up list. Later visits only decide whether the empty background shows.
			if (isFirstLoad) {
				isFirstLoad = false;
				myProgressDialog = new MyProgressDialog(MyDateActivity.this);
				myProgressDialog.show();
				HttpRequestUtil.GetSignupInfo(MyDateActivity.this, "86" + ICallApplication.USERNAME, index2 + "",  numSize2+"", handler);
			} else {
				if (dateList2.size() == 0) {
					ll_none.setVisibility(View.VISIBLE);
				} else {
					ll_none.setVisibility(View.GONE);
				}
			}

			break;
		}
		case R.id.tv_cancel: {
			// Tells the delete reply to clear the whole list instead of removing one row.
			isAll = true;
			// 全部删除
			myProgressDialog = new MyProgressDialog(MyDateActivity.this);
			myProgressDialog.show();
			String dates = "";
			int size = dateList.size();
			for (int i = 0; i < size; i++) {
				DateInfo bean = dateList.get(i);
				// Joins every posted noteid with commas; ids a, b and c give "a,b,c". The first id
				// is added bare so the string gets no leading comma.
				if ("".equals(dates)) {
					dates += bean.getNoteid();
				} else {
					dates += "," + bean.getNoteid();
				}
			}
			System.out.println("dates==" + dates);
			HttpRequestUtil.DeleteMyDate(MyDateActivity.this, dates, handler);
			break;
		}
		// Leaves manage mode. Notifying the adapter rebinds rows so the delete buttons hide, and
		// the header buttons are restored.
		case R.id.tv_complete:// 完成
			isManager = false;
			adapter.notifyDataSetChanged();
			btn_more.setVisibility(View.VISIBLE);
			tv_complete.setVisibility(View.GONE);
			tv_cancel.setVisibility(View.GONE);
			findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
			break;
		case R.id.btn_more:
			// Shows the manage popup full screen over the activity. Touches outside it are not
			// passed through, and a tap on its background layout dismisses it.
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_dialog_date:
			// 关闭
			popupWindow.dismiss();
			break;
		case R.id.btn_manage:
			// 管理
			if (dateList.size() == 0) {
				Toast.makeText(MyDateActivity.this, "当前没有约会", Toast.LENGTH_SHORT).show();
			} else {
				isManager = true;
				adapter.notifyDataSetChanged();
				popupWindow.dismiss();
				btn_more.setVisibility(View.GONE);
				tv_complete.setVisibility(View.VISIBLE);
				tv_cancel.setVisibility(View.VISIBLE);
				findViewById(R.id.ll_back).setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 停止加载
	 */
	private void onLoad() {
		// Stops the load-more state of both lists, whichever one asked.
		lv_my_date.stopLoadMore();
		lv_my_sign.stopLoadMore();
	}

	/**
	 * Pull-to-refresh is turned off for both lists in initViews, so nothing happens here.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// 上拉加载查询更多数据
		// Both lists share this listener; the signed-up list, when shown, pages on its own.
		if (lv_my_sign.getVisibility() == View.VISIBLE) {
			index2++;
			HttpRequestUtil.GetSignupInfo(MyDateActivity.this, "86" + ICallApplication.USERNAME, index2 + "", numSize2 + "", handler);
			return;
		}
		// Asks for the next page of posted dates. If that page comes back empty, the handler rolls
		// the counter back.
		index++;
		HttpRequestUtil.GetMyDate(MyDateActivity.this, "86" + ICallApplication.USERNAME, index + "", numSize + "", handler);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Any reply ends the wait, so the current progress dialog is dismissed before the
			// branch is chosen.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// A posted-list page reply: parse errcode, errmsg and total, then either show the
			// empty background, build the first page, append a later page or roll back an empty
			// later page.
			if (msg.what == ICallApplication.GET_MY_DATE) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					int total = jsonObject.getInt("total");
					// Only the very first reply can switch to the empty background. An empty reply
					// after that falls into the branches below.
					if (errcode.equals("0") && total == 0 && isFirst) {
						isFirst = false;
						System.out.println("1111111111111111");
						ll_none.setVisibility(View.VISIBLE);
						lv_my_date.setVisibility(View.GONE);
					} else {
						isFirst = false;
						// The first page, like later pages, requires errcode to equal "0".
						if (errcode.equals("0") && index == 0) {
							System.out.println("1111111111111111111111");
							JSONArray jsonArray = jsonObject.getJSONArray("value");
							System.out.println("jsonArray==" + jsonArray.toString());
							// Each element of "value" becomes one DateInfo. Every field is read
							// with getString, so a missing key throws and the reply is handled by
							// the catch below.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject child = jsonArray.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(child.getString("destination"));
								bean.setStyle(child.getString("style"));
								bean.setAddress(child.getString("address"));
								bean.setRel(child.getString("rel"));
								bean.setDatetime(child.getString("datetime"));
								bean.setDatetype(child.getString("datetype"));
								bean.setObject(child.getString("object"));
								bean.setMsg(child.getString("msg"));
								bean.setCount(child.getString("count"));
								bean.setNum(child.getString("num"));
								bean.setComment(child.getString("comment"));
								bean.setStartplace(child.getString("startplace"));
								bean.setPeople(child.getString("people"));
								bean.setVehicle(child.getString("vehicle"));
								bean.setNoteid(child.getString("noteid"));
								bean.setNickName(child.getString("nickName"));
								bean.setAge(child.getString("age"));
								bean.setSex(child.getString("sex"));
								bean.setConstellation(child.getString("constellation"));
								bean.setUrl(child.getString("url"));
								bean.setMark(child.getString("mark"));
								dateList.add(bean);
								System.out.println("dateList==" + String.valueOf(dateList));
							}
							// Load-more is enabled from 10 rows up. A first page with 10 rows
							// allows paging, and one with 7 rows does not.
							if (dateList.size() > 9) {
								lv_my_date.setPullLoadEnable(true);
							} else {
								lv_my_date.setPullLoadEnable(false);
							}
							// A fresh adapter is created over the shared dateList, so later pages
							// only need to add to dateList and notify.
							adapter = new MyDateAdapter(MyDateActivity.this, dateList);
							lv_my_date.setAdapter(adapter);
						} else if (errcode.equals("0") && index != 0 && total > 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("value");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject child = jsonArray.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(child.getString("destination"));
								bean.setStyle(child.getString("style"));
								bean.setAddress(child.getString("address"));
								bean.setRel(child.getString("rel"));
								bean.setDatetime(child.getString("datetime"));
								bean.setDatetype(child.getString("datetype"));
								bean.setObject(child.getString("object"));
								bean.setMsg(child.getString("msg"));
								bean.setCount(child.getString("count"));
								bean.setNum(child.getString("num"));
								bean.setComment(child.getString("comment"));
								bean.setStartplace(child.getString("startplace"));
								bean.setPeople(child.getString("people"));
								bean.setVehicle(child.getString("vehicle"));
								bean.setNoteid(child.getString("noteid"));
								bean.setNickName(child.getString("nickName"));
								bean.setAge(child.getString("age"));
								bean.setSex(child.getString("sex"));
								bean.setConstellation(child.getString("constellation"));
								bean.setUrl(child.getString("url"));
								bean.setMark(child.getString("mark"));
								dateList.add(bean);
							}
							if (dateList.size() > 9) {
								lv_my_date.setPullLoadEnable(true);
							} else {
								lv_my_date.setPullLoadEnable(false);
							}
							// the new page went into the list the adapter holds; tell the list
							adapter.notifyDataSetChanged();
							onLoad();
						} else if (errcode.equals("0") && index != 0 && total == 0) {
							index--;
							onLoad();
							lv_my_date.setPullLoadEnable(false);
						}
						// Hides the list whenever it ends up with no rows after any of the
						// branches above.
						if (dateList.size() == 0) {
							lv_my_date.setVisibility(View.GONE);
						} else {
							lv_my_date.setVisibility(View.VISIBLE);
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
			} else if (msg.what == ICallApplication.DELETE_MY_DATE) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {

					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						Toast.makeText(MyDateActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						// isAll was set by delete-all, and single-row delete sets it to false, so
						// the reply knows which request it answers.
						if (isAll) {
							dateList.clear();
							adapter.notifyDataSetChanged();
						} else {
							// Removes the row whose delete button was tapped, using the position
							// saved when the tap happened.
							dateList.remove(selPosition);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(MyDateActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.GET_SIGN_UP_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					int total = jsonObject.getInt("total");
					// Only the first signed-up reply can show the empty background and hide
					// lv_my_sign.
					if (errcode.equals("0") && total == 0 && isFirst2) {
						isFirst2 = false;
						System.out.println("1111111111111111");
						ll_none.setVisibility(View.VISIBLE);
						lv_my_sign.setVisibility(View.GONE);
					} else {
						isFirst2 = false;
						if (errcode.equals("0") && index2 == 0) {
							System.out.println("1111111111111111111111");
							JSONArray jsonArray = jsonObject.getJSONArray("value");
							System.out.println("jsonArray==" + jsonArray.toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject child = jsonArray.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(child.getString("destination"));
								bean.setStyle(child.getString("style"));
								bean.setAddress(child.getString("address"));
								bean.setRel(child.getString("rel"));
								bean.setDatetime(child.getString("datetime"));
								bean.setDatetype(child.getString("datetype"));
								bean.setObject(child.getString("object"));
								bean.setMsg(child.getString("msg"));
								bean.setCount(child.getString("count"));
								bean.setNum(child.getString("num"));
								bean.setComment(child.getString("comment"));
								bean.setStartplace(child.getString("startplace"));
								bean.setPeople(child.getString("people"));
								bean.setVehicle(child.getString("vehicle"));
								bean.setNoteid(child.getString("noteid"));
								bean.setNickName(child.getString("nickName"));
								bean.setAge(child.getString("age"));
								bean.setSex(child.getString("sex"));
								bean.setConstellation(child.getString("constellation"));
								bean.setUrl(child.getString("url"));
								bean.setMark(child.getString("mark"));
								dateList2.add(bean);
								System.out.println("dateList2==" + String.valueOf(dateList2));
							}
							// Paging threshold for the signed-up list: 10 or more rows enable
							// load-more.
							if (dateList2.size() > 9) {
								lv_my_sign.setPullLoadEnable(true);
							} else {
								lv_my_sign.setPullLoadEnable(false);
							}
							// The signed-up adapter is created over dateList2. Because its list is
							// not dateList, it never shows delete buttons.
							adapter2 = new MyDateAdapter(MyDateActivity.this, dateList2);
							lv_my_sign.setAdapter(adapter2);
						} else if (errcode.equals("0") && index2 != 0 && total > 0) {
							JSONArray jsonArray = jsonObject.getJSONArray("value");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject child = jsonArray.getJSONObject(i);
								DateInfo bean = new DateInfo();
								bean.setDestination(child.getString("destination"));
								bean.setStyle(child.getString("style"));
								bean.setAddress(child.getString("address"));
								bean.setRel(child.getString("rel"));
								bean.setDatetime(child.getString("datetime"));
								bean.setDatetype(child.getString("datetype"));
								bean.setObject(child.getString("object"));
								bean.setMsg(child.getString("msg"));
								bean.setCount(child.getString("count"));
								bean.setNum(child.getString("num"));
								bean.setComment(child.getString("comment"));
								bean.setStartplace(child.getString("startplace"));
								bean.setPeople(child.getString("people"));
								bean.setVehicle(child.getString("vehicle"));
								bean.setNoteid(child.getString("noteid"));
								bean.setNickName(child.getString("nickName"));
								bean.setAge(child.getString("age"));
								bean.setSex(child.getString("sex"));
								bean.setConstellation(child.getString("constellation"));
								bean.setUrl(child.getString("url"));
								bean.setMark(child.getString("mark"));
								dateList2.add(bean);
							}
							if (dateList2.size() > 9) {
								lv_my_sign.setPullLoadEnable(true);
							} else {
								lv_my_sign.setPullLoadEnable(false);
							}
							adapter2.notifyDataSetChanged();
							onLoad();
						} else if (errcode.equals("0") && index2 != 0 && total == 0) {
							// An empty later signed-up page steps index2 back and turns that
							// list's paging off.
							index2--;
							onLoad();
							lv_my_sign.setPullLoadEnable(false);
						}
						if (dateList2.size() == 0) {
							lv_my_sign.setVisibility(View.GONE);
						} else {
							lv_my_sign.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					if (adapter2 != null) {
						adapter2.notifyDataSetChanged();
					}
					onLoad();
				}
			}

		};
	};

	/**
	 * One row adapter class serves both lists. Which list it wraps decides whether manage mode can
	 * show delete buttons on its rows.
	 */
	class MyDateAdapter extends BaseAdapter {

		private Context context;
		private List<DateInfo> list = null;
		private String[] DATETYPES;
		private String[] DATESTYLES;

		/**
		 * Loads the type and style label arrays once per adapter. The row's style string is later
		 * used as an index into the type labels.
		 */
		public MyDateAdapter(Context context, List<DateInfo> list) {
			DATETYPES = context.getResources().getStringArray(R.array.datetype_arrays);
			DATESTYLES = context.getResources().getStringArray(R.array.datestyle_arrays);
			this.list = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder_Contact;
			// Recycled rows keep their ViewHolder in the tag, so the child views are looked up
			// only when a row is first inflated.
			if (convertView == null) {
				holder_Contact = new ViewHolder();
				convertView = View.inflate(context, R.layout.my_date_item, null);
				holder_Contact.tv_destination = (TextView) convertView.findViewById(R.id.tv_destination);
				holder_Contact.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder_Contact.tv_datetype = (TextView) convertView.findViewById(R.id.tv_datetype);
				holder_Contact.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder_Contact.img_point1 = (ImageView) convertView.findViewById(R.id.img_point1);
				holder_Contact.img_point2 = (ImageView) convertView.findViewById(R.id.img_point2);
				holder_Contact.tv_browse_num = (TextView) convertView.findViewById(R.id.tv_browse_num);
				holder_Contact.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
				holder_Contact.tv_sign_up = (TextView) convertView.findViewById(R.id.tv_sign_up);
				holder_Contact.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
				holder_Contact.tv_finished = (TextView) convertView.findViewById(R.id.tv_finished);
				convertView.setTag(holder_Contact);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			final DateInfo bean = (DateInfo) getItem(position);
			// 安排数据显示
			holder.tv_datetype.setText(DATETYPES[Integer.parseInt(bean.getStyle())]);
			holder.tv_destination.setText(bean.getDestination().trim());
			holder.tv_msg.setText(bean.getMsg());
			holder.tv_browse_num.setText(bean.getCount() + "人看过");
			holder.tv_comment.setText(bean.getComment() + "条评论");
			holder.tv_sign_up.setText(bean.getNum() + "人报名");

			// Picks the icon and both dot drawables from the style value, one set for each of the
			// four cases listed.
			switch (bean.getStyle()) {
			case "0":// 吃饭
				holder.img_icon.setBackgroundResource(R.drawable.icon_eat);
				holder.img_point1.setBackgroundResource(R.drawable.orange_point);
				holder.img_point2.setBackgroundResource(R.drawable.orange_point);
				break;
			case "1":// 电影
				holder.img_icon.setBackgroundResource(R.drawable.icon_film);
				holder.img_point1.setBackgroundResource(R.drawable.rose_point);
				holder.img_point2.setBackgroundResource(R.drawable.rose_point);
				break;
			case "2":// 唱歌
				holder.img_icon.setBackgroundResource(R.drawable.icon_sing);
				holder.img_point1.setBackgroundResource(R.drawable.yellow_point);
				holder.img_point2.setBackgroundResource(R.drawable.yellow_point);
				break;
			case "3":// 旅行
				holder.img_icon.setBackgroundResource(R.drawable.icon_travel);
				holder.img_point1.setBackgroundResource(R.drawable.blue_point);
				holder.img_point2.setBackgroundResource(R.drawable.blue_point);
				break;
			}
			// Mark "1" shows the finished label and mark "0" hides it.
			if (bean.getMark().equals("0")) {
				holder.tv_finished.setVisibility(View.GONE);
			} else if (bean.getMark().equals("1")) {
				holder.tv_finished.setVisibility(View.VISIBLE);
			}

			// This compares list references, not contents, so only the adapter built over dateList
			// shows delete buttons, and only while isManager is true.
			if (isManager && list == dateList) {
				holder.btn_delete.setVisibility(View.VISIBLE);
			} else {
				holder.btn_delete.setVisibility(View.GONE);
			}
			// A new listener is set on every bind so the captured position and bean match the row
			// currently shown.
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isAll = false;
					// Saves the tapped position for the delete reply, then sends only this row's
					// noteid. The handler removes the row only if the server answers with errcode
					// "0".
					selPosition = position;
					myProgressDialog = new MyProgressDialog(context);
					myProgressDialog.show();
					HttpRequestUtil.DeleteMyDate(context, bean.getNoteid(), handler);
				}
			});
			return convertView;
		}

		/**
		 * Holds one row's child views so binding skips repeated findViewById calls.
		 */
		class ViewHolder {
			TextView tv_destination;
			TextView tv_msg;
			TextView tv_datetype;
			ImageView img_icon, img_point1, img_point2;
			TextView tv_browse_num, tv_comment, tv_sign_up;
			Button btn_delete;
			TextView tv_finished;
		}

		/**
		 * Swaps the backing list reference. The rows change only after notifyDataSetChanged is
		 * called.
		 */
		public void setList(List<DateInfo> list) {
			this.list = list;
		}
	}
}
