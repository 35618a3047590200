/*
 * Shows one month of call charge records in a paged list, from either the personal call log or the
 * multi-party call records, and lets the user step between months. onCreate builds the views and
 * asks for page 1 of the current month. After that, requests come from taps on the side month
 * labels, horizontal swipes on the records area or on any row, a mode choice in the popup, and the
 * list's load-more. Each request goes through HttpRequestUtil with handler as the callback. The
 * handler parses the JSON reply and either replaces coList and sets a new adapter (page 1) or
 * appends rows (later pages). The steps share the mutable fields currentTime, index, isPersonal,
 * coList and the touch coordinates x and ux.
 */
package com.lorvario.icalldate.more.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.more.account.bean.CostBean;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.xListView.XListView;
import com.lorvario.icalldate.view.xListView.XListView.IXListViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CostDetailsActivity extends Activity implements OnClickListener,IXListViewListener{

	private ImageView img_back,img_arrow_down;
	private RelativeLayout rl_title,rl_menu;
	private LinearLayout ll_title;
	private TextView tv_left,tv_right,tv_mid,title,tv_none;
	private XListView mListView;
	private RecordsAdapter adapter;
	/**
	 * Backing list for the adapter, which keeps this same reference, so clearing or adding here
	 * and then calling notifyDataSetChanged updates the rows.
	 */
	private List<CostBean> coList = new ArrayList<CostBean>();
	/**
	 * Month offset passed to the Utils date helpers. It starts at 0, is decremented when moving to
	 * the tv_left month and incremented when moving to the tv_right month.
	 */
	private int currentTime = 0;
	private MyProgressDialog myProgressDialog;
	/**
	 * X of the last ACTION_DOWN and ACTION_UP, shared by the records-area listener and every row
	 * listener, so a swipe is measured from whichever view got the down event.
	 */
	private float x,ux;
	/**
	 * 1-based page number sent with each request. It is reset to 1 on every month or mode change,
	 * raised by onLoadMore, and lowered again when a later page comes back with total 0.
	 */
	private int index = 1;
	/**
	 * Page size sent as a string; the handler's size() > 19 checks mirror it, so load-more is
	 * enabled once at least 20 rows are held.
	 */
	private int size = 20;
	private PopupWindow popupWindow = null;
	/**
	 * Pixel sizes from dimens, used by showPopWindow to center the popup under the arrow.
	 */
	private int popWindowWidth,arrowDownWidth;
	/**
	 * Selects the endpoint: true uses GetCalllog, false uses QueryMutilCallingRecords, for every
	 * month change and load-more.
	 */
	private boolean isPersonal = true;
	private LinearLayout ll_records;
	
	/**
	 * Created as a field of the activity, so it handles replies on the thread that built the
	 * activity. It dismisses any progress dialog before checking the message type.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.GET_COST_DETAILS) {//当月的话费明细
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					
					// getString and getInt throw JSONException when a key is missing; the catch
					// below then leaves the list unchanged, but the dialog is already dismissed.
					String errorCode = js.getString("errcode");
					js.getString("errmsg");
					int total = js.getInt("total");
					
					// A reply with errcode "0" is split by page: page 1 replaces the list, later
					// pages append or roll back index. When errcode is anything else, no branch
					// runs and the list and footer stay as they were.
					if (errorCode.equals("0") && index == 1) {//获取信息成功
						coList.clear();
						JSONArray jsonArray = js.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CostBean bean = new CostBean();
							bean.setMoney(child.getString("fee"));
							bean.setTime(child.getString("startStamp"));
							bean.setNumber(child.getString("destinationNumber"));
							// Personal records carry duration as a number passed to formatSeconds.
							// Multi-party records below carry an already formatted string.
							bean.setDuration(Utils.formatSeconds(child.getLong("duration")));
							coList.add(bean);
						}
						// Example: 20 rows gives 20 > 19 and enables load-more; 12 rows disables
						// it. After appends the check uses the accumulated size.
						if (coList.size() > 19) {
							mListView.setPullLoadEnable(true);
						}else {
							mListView.setPullLoadEnable(false);
						}
						// A fresh adapter over the same coList is set for each page-1 reply, so
						// the list view rebinds from the first row.
						adapter = new RecordsAdapter(CostDetailsActivity.this,coList);
						mListView.setAdapter(adapter);
					}else if (errorCode.equals("0") && index != 1 && total > 0) {//上啦刷新，加载更多
						JSONArray jsonArray = js.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CostBean bean = new CostBean();
							bean.setMoney(child.getString("fee"));
							bean.setTime(child.getString("startStamp"));
							bean.setNumber(child.getString("destinationNumber"));
							bean.setDuration(Utils.formatSeconds(child.getLong("duration")));
							coList.add(bean);
						}
						if (coList.size() > 19) {
							mListView.setPullLoadEnable(true);
						}else {
							mListView.setPullLoadEnable(false);
						}
						// onLoad stops the load-more footer that XListView started before calling
						// onLoadMore.
						adapter.notifyDataSetChanged();
						onLoad();
					}else if (errorCode.equals("0") && index != 1 && total == 0) {//上啦刷新没有获取到数据
						// Stepping index back means the next onLoadMore asks for the same page
						// again. Example: index 3 returns total 0, index becomes 2, and the next
						// load-more requests 3.
						index--;
						onLoad();
					}
				
					// The empty-state text follows coList after every parsed reply, including
					// appends and empty later pages.
					if (coList.size() == 0) {
						tv_none.setVisibility(View.VISIBLE);
					}else {
						tv_none.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (msg.what == ICallApplication.MUTIL_CALL_RECORDS) {//多人通话记录
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					
					String errorCode = js.getString("errcode");
					js.getString("errmsg");
					int total = js.getInt("total");
					
					if (errorCode.equals("0") && index == 1) {//获取信息成功
						coList.clear();
						JSONArray jsonArray = js.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CostBean bean = new CostBean();
							bean.setMoney(child.getString("totalFee"));
							bean.setTime(child.getString("MEndTime"));
							bean.setNumber(ICallApplication.USERNAME);
							bean.setDuration(child.getString("MTimeLong"));
							coList.add(bean);
						}
						if (coList.size() > 19) {
							mListView.setPullLoadEnable(true);
						}else {
							mListView.setPullLoadEnable(false);
						}
						adapter = new RecordsAdapter(CostDetailsActivity.this,coList);
						mListView.setAdapter(adapter);
					}else if (errorCode.equals("0") && index != 1 && total > 0) {//上啦刷新，加载更多
						JSONArray jsonArray = js.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CostBean bean = new CostBean();
							bean.setMoney(child.getString("totalFee"));
							bean.setTime(child.getString("MEndTime"));
							bean.setNumber(ICallApplication.USERNAME);
							bean.setDuration(child.getString("MTimeLong"));
							coList.add(bean);
						}
						if (coList.size() > 19) {
							mListView.setPullLoadEnable(true);
						}else {
							mListView.setPullLoadEnable(false);
						}
						adapter.notifyDataSetChanged();
						onLoad();
					}else if (errorCode.equals("0") && index != 1 && total == 0) {//上啦刷新没有获取到数据
						index--;
						onLoad();
					}
				
					if (coList.size() == 0) {
						tv_none.setVisibility(View.VISIBLE);
					}else {
						tv_none.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
	
	/**
	 * Dimensions are read before initViews, and the progress dialog is shown before the request so
	 * the handler has one to dismiss. The first request is page 1 of offset 0, with year and month
	 * passed as both start and end. The day range runs from "01" to Utils.getEndDay.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_details);
		popWindowWidth = getResources().getDimensionPixelSize(R.dimen.pop_window_width);
		arrowDownWidth = getResources().getDimensionPixelSize(R.dimen.arrow_down_width);
		initViews();
		myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
		myProgressDialog.show();
		HttpRequestUtil.GetCalllog(this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
				Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
	}
	
	
	/**
	 * 显示弹出窗口
	 */
	private void showPopWindow(){
		// The popup is built only once; later calls reuse it and only re-show it. Its two options
		// route to this activity's onClick.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(LayoutInflater.from(this).inflate(R.layout.pop_cost_details, null), LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// A background drawable together with focusable and outside-touchable lets a tap
			// outside the popup close it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
			LinearLayout ll_pop_window = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_pop_window);
			LinearLayout ll_personal_details = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_personal_details);
			LinearLayout ll_mutil_details = (LinearLayout) popupWindow.getContentView().findViewById(R.id.ll_mutil_details);
			
			initSkins(ll_pop_window);
			
			ll_personal_details.setOnClickListener(this);
			ll_mutil_details.setOnClickListener(this);
		}
		
		int[] location = new int[2]; 	
		img_arrow_down.getLocationOnScreen(location);
		// Example: with popWindowWidth 200 and arrowDownWidth 20, the left edge is x - (100 - 10)
		// = x - 90. That lines up the popup's center with the arrow's center, 20 px below the
		// arrow's bottom.
		int x = location[0];
		int y = location[1] + img_arrow_down.getHeight();
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(img_arrow_down, Gravity.TOP | Gravity.LEFT, x-(popWindowWidth/2 - arrowDownWidth/2), y+20);
		}
		
		// A new, empty dismiss listener replaces the previous one on each call.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}
	
	/**
	 * The skin number comes from preferences (default 1) and selects a folder on external storage.
	 * The background is replaced only when pop_window_bg.png exists there; otherwise the layout's
	 * background stays.
	 */
	private void initSkins(LinearLayout ll){
		int type = SharedPreferenceUtil.getInstance(this).getInt("curSkin", 1);
		String path = Environment.getExternalStorageDirectory()+"/icall"+"/skin/"+type+"/";
		File file = new File(path+"pop_window_bg.png");
		if (file.exists()) {
			ll.setBackgroundDrawable(Utils.getDrawable("pop_window_bg.png", type));
		}
	}
	
	/**
	 * Zero-pads to two digits so both request formats get a month like "03"; "11" passes through
	 * unchanged.
	 */
	private String getMonth(){
		String month = Utils.getMounth(currentTime); 
		if (month.length() == 1) {
			month = "0"+month;
		}
		return month;
	}
	
	private void initViews(){
		title = (TextView) findViewById(R.id.title_name);
		title.setText("话费明细");
		findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CostDetailsActivity.this.finish();
			}
		});
		rl_title = (RelativeLayout) findViewById(R.id.app_title);
		rl_menu = (RelativeLayout) findViewById(R.id.menu_bar);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_arrow_down = (ImageView) findViewById(R.id.img_arrow_down);
		img_arrow_down.setVisibility(View.VISIBLE);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_mid = (TextView) findViewById(R.id.tv_mid);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_none = (TextView) findViewById(R.id.tv_none);
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		ll_title.setOnClickListener(this);
		// tv_left starts as the previous month. tv_right is not set here, so whether a forward
		// move is allowed at first depends on its text in the layout.
		tv_left.setText(Utils.getMounth(currentTime - 1)+"月");
		tv_mid.setText(Utils.getYear()+"年"+Utils.getMonth()+"月");
		
		mListView = (XListView) findViewById(R.id.ll_cost_details);
		// Pull-to-refresh stays off; load-more stays off until a reply brings at least 20 rows.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		ll_records = (LinearLayout) findViewById(R.id.ll_records);
		// Returning true consumes the whole gesture so ACTION_UP reaches this listener. A
		// horizontal move of more than 20 px counts as a swipe. Example: down at 300 and up at 250
		// gives 50, a left swipe to the next month.
		ll_records.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("listview");
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					ux = event.getX();
					if (x-ux > 20.0f) {//向左滑动
						System.out.println("向左滑动");
						// An empty tv_right blocks moving forward; it is cleared when the current
						// month is reached.
						if (!TextUtils.isEmpty(tv_right.getText().toString())) {
							index = 1;
							currentTime++;
							myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
							myProgressDialog.show();
							if (isPersonal) {
								HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
										Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
							}else {
								HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
										Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
							}
							// tv_mid still holds the label from before the move. If it showed
							// offset -1, the new month is the current one, so tv_right is cleared
							// to stop further forward moves.
							if (tv_mid.getText().toString().equals(Utils.getYear(-1)+"年"+Utils.getMounth(-1)+"月")) {
								tv_left.setText(Utils.getMounth(-1)+"月");
								tv_mid.setText(Utils.getYear()+"年"+Utils.getMonth()+"月");
								tv_right.setText("");
							}else {
								tv_left.setText(Utils.getMounth(currentTime-1)+"月");
								tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
								tv_right.setText(Utils.getMounth(currentTime+1)+"月");
							}
						}
					}
					// Checked separately from the left swipe, but both conditions cannot hold at
					// once for the same x and ux.
					if (ux-x > 20.0f) {//向右滑动
						System.out.println("向右滑动");
						if (!TextUtils.isEmpty(tv_left.getText().toString())) {
							index = 1;
							currentTime--;
							myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
							myProgressDialog.show();
							
							if (isPersonal) {
								HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
										Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
							}else {
								HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
										Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
							}
							
							// If tv_mid showed offset -10 before this step, the new month is the
							// eleventh before the current one. tv_left is then cleared, which
							// stops further backward moves.
							if (tv_mid.getText().toString().equals(Utils.getYear(-10)+"年"+Utils.getMounth(-10)+"月")) {
								tv_left.setText("");
								tv_mid.setText(Utils.getYear(-11)+"年"+Utils.getMounth(-11)+"月");
								tv_right.setText(Utils.getMounth(-10)+"月");
							}else {
								tv_left.setText(Utils.getMounth(currentTime-1)+"月");
								tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
								tv_right.setText(Utils.getMounth(currentTime+1)+"月");
							}
						}
					}
				}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					
				}
				return true;
			}
		});
	}

	/**
	 * Month taps repeat the swipe logic. The two popup options switch mode and reload the current
	 * month from page 1.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left:
			if (!TextUtils.isEmpty(tv_left.getText().toString())) {
				index = 1;
				currentTime--;
				myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
				myProgressDialog.show();
				if (isPersonal) {
					HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
							Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
				}else {
					HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
							Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
				}
				
				if (tv_mid.getText().toString().equals(Utils.getYear(-10)+"年"+Utils.getMounth(-10)+"月")) {
					tv_left.setText("");
					tv_mid.setText(Utils.getYear(-11)+"年"+Utils.getMounth(-11)+"月");
					tv_right.setText(Utils.getMounth(-10)+"月");
				}else {
					tv_left.setText(Utils.getMounth(currentTime-1)+"月");
					tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
					tv_right.setText(Utils.getMounth(currentTime+1)+"月");
				}
			}
			break;
		case R.id.tv_right:
			if (!TextUtils.isEmpty(tv_right.getText().toString())) {
				index = 1;
				currentTime++;
				myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
				myProgressDialog.show();
				if (isPersonal) {
					HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
							Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
				}else {
					HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
							Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
				}
				if (tv_mid.getText().toString().equals(Utils.getYear(-1)+"年"+Utils.getMounth(-1)+"月")) {
					tv_left.setText(Utils.getMounth(-1)+"月");
					tv_mid.setText(Utils.getYear()+"年"+Utils.getMonth()+"月");
					tv_right.setText("");
				}else {
					tv_left.setText(Utils.getMounth(currentTime-1)+"月");
					tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
					tv_right.setText(Utils.getMounth(currentTime+1)+"月");
				}
			}
			break;
		case R.id.ll_title:
			showPopWindow();
			break;
		// popupWindow is non-null here because these option views exist only inside the popup
		// built by showPopWindow.
		case R.id.ll_personal_details://个人话费明细
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			isPersonal = true;
			index = 1;
			// Clearing and notifying first removes the old mode's rows while the new request is
			// pending.
			coList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
			myProgressDialog.show();
			HttpRequestUtil.GetCalllog(this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
					Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
			break;
		case R.id.ll_mutil_details://多人话费明细
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			isPersonal = false;
			index = 1;
			coList.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
			myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
			myProgressDialog.show();
			// The multi-party query takes dates joined with "-" (year, padded month, then "01" or
			// the end day) and the username with "86" prepended. The personal call takes the same
			// parts as separate strings.
			HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
					Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called only after later-page replies; page-1 replies leave the footer alone.
	 */
	private void onLoad() {
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		
	}

	/**
	 * index is raised before the request so the handler sees a page other than 1 and takes an
	 * append branch. No progress dialog is shown for these requests.
	 */
	@Override
	public void onLoadMore() {
		index++;
		if (isPersonal) {
			HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
					Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
		}else {
			HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
					Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
		}
	}
	
/**
 * Inner class, so the row touch listeners can read and change the activity's month, page and mode
 * fields directly.
 */
class RecordsAdapter extends BaseAdapter {
		
		private Context context;
		private List<CostBean> list = null;
		
		public RecordsAdapter(Context context,List<CostBean> list) {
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
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated and their holder filled only when no recycled view is given;
			// recycled rows reuse the holder in their tag.
			if (convertView == null) {
				ViewHolder_Contact holder_Contact = new ViewHolder_Contact();
				convertView = View.inflate(context, R.layout.cost_details_item, null);
				holder_Contact.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder_Contact.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				holder_Contact.tv_duration = (TextView) convertView.findViewById(R.id.tv_duration);
				holder_Contact.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
				
				 convertView.setTag(holder_Contact);
			}
			
			// A new listener is set on every getView call and replaces the row's previous one. It
			// repeats the records-area swipe logic, so swiping on a row also changes the month,
			// and returning true keeps the row from passing the touch on.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					System.out.println("listview");
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						x = event.getX();
					}else if (event.getAction() == MotionEvent.ACTION_UP) {
						ux = event.getX();
						if (x-ux > 20.0f) {//向左滑动
							System.out.println("向左滑动");
							if (!TextUtils.isEmpty(tv_right.getText().toString())) {
								index = 1;
								currentTime++;
								myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
								myProgressDialog.show();
								if (isPersonal) {
									HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
											Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
								}else {
									HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
											Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
								}
								if (tv_mid.getText().toString().equals(Utils.getYear(-1)+"年"+Utils.getMounth(-1)+"月")) {
									tv_left.setText(Utils.getMounth(-1)+"月");
									tv_mid.setText(Utils.getYear()+"年"+Utils.getMonth()+"月");
									tv_right.setText("");
								}else {
									tv_left.setText(Utils.getMounth(currentTime-1)+"月");
									tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
									tv_right.setText(Utils.getMounth(currentTime+1)+"月");
								}
							}
						}
						if (ux-x > 20.0f) {//向右滑动
							System.out.println("向右滑动");
							if (!TextUtils.isEmpty(tv_left.getText().toString())) {
								index = 1;
								currentTime--;
								myProgressDialog = new MyProgressDialog(CostDetailsActivity.this);
								myProgressDialog.show();
								
								if (isPersonal) {
									HttpRequestUtil.GetCalllog(CostDetailsActivity.this, ICallApplication.USERNAME, index+"", size+"", Utils.getYear(currentTime),
											Utils.getYear(currentTime), getMonth(), getMonth(), "01", Utils.getEndDay(currentTime), handler);
								}else {
									HttpRequestUtil.QueryMutilCallingRecords(index+"", size+"", Utils.getYear(currentTime)+"-"+getMonth()+"-"+"01",
											Utils.getYear(currentTime)+"-"+getMonth()+"-"+Utils.getEndDay(currentTime), "86"+ICallApplication.USERNAME, handler);
								}
								
								if (tv_mid.getText().toString().equals(Utils.getYear(-10)+"年"+Utils.getMounth(-10)+"月")) {
									tv_left.setText("");
									tv_mid.setText(Utils.getYear(-11)+"年"+Utils.getMounth(-11)+"月");
									tv_right.setText(Utils.getMounth(-10)+"月");
								}else {
									tv_left.setText(Utils.getMounth(currentTime-1)+"月");
									tv_mid.setText(Utils.getYear(currentTime)+"年"+Utils.getMounth(currentTime)+"月");
									tv_right.setText(Utils.getMounth(currentTime+1)+"月");
								}
							}
						}
					}else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						
					}
					return true;
				}
			});
			
			ViewHolder_Contact holder_Contact = (ViewHolder_Contact) convertView.getTag();
			CostBean bean = (CostBean) getItem(position);
			holder_Contact.tv_time.setText(bean.getTime());
			// The fee must be a numeric string; Double.parseDouble throws NumberFormatException
			// otherwise. The value is shown with two decimals and the currency suffix.
			holder_Contact.tv_money.setText(Utils.Retain2Decimal(Double.parseDouble(bean.getMoney()))+"元");
			holder_Contact.tv_duration.setText(bean.getDuration());
			holder_Contact.tv_number.setText(Utils.formatTelNum(bean.getNumber()));
			return convertView;
		}
		
		/**
		 * Replaces the reference only; the caller must call notifyDataSetChanged for the rows to
		 * change.
		 */
		public void setList(List<CostBean> list){
			this.list = list;
		}
		
		/**
		 * Caches the four row text views so getView avoids repeated findViewById on recycled rows.
		 */
		class ViewHolder_Contact{
			TextView tv_time;
			TextView tv_money;
			TextView tv_duration;
			TextView tv_number;
		}
}
}
