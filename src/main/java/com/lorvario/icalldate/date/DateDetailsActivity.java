/*
 * Shows one date posting passed in through the intent, fills the header views from it at once,
 * then refreshes the counts and sign-up state from the server and loads the viewer list. Every
 * network call goes through HttpRequestUtil with the shared handler, which switches on msg.what,
 * parses a JSON reply carrying errcode and errmsg, and updates the views. User actions in onClick
 * each either send a request or toggle visibility: commenting, signing up, cancelling through a
 * popup, switching between the viewer and comment tabs, and messaging the poster. The sign-up
 * counter sign_num is set by the date-info reply and then moved by one on each successful sign-up
 * or cancel reply. The activity finishes with result code 70 from the back button and 60 after a
 * successful stop reply.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.date.adapter.BrowserAdapter;
import com.lorvario.icalldate.date.adapter.CommentAdapter;
import com.lorvario.icalldate.date.bean.CommentBean;
import com.lorvario.icalldate.fragment.bean.DateInfo;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.dialog.PromptDialog;
import com.lorvario.icalldate.view.dialog.SignUpSuccessDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.lorvario.icalldate.view.xListView.XListView;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约会详情
 */
public class DateDetailsActivity extends Activity implements View.OnClickListener{
	/**
	 * Label arrays loaded from resources in onCreate and indexed by the posting's numeric style
	 * and date-type strings, so those strings must parse to valid indexes.
	 */
	private String[] DATETYPES;
	private String[] DATESTYLES;
	private TextView title;
	private CircularImage img_headpic;
	private TextView tv_nickname;
	private TextView tv_distance;
	private TextView tv_constellation;
	private TextView tv_age;
	private ImageView img_sex;
	private RelativeLayout rl_sex;
	private TextView tv_date_style;
	private TextView tv_destination;
	private TextView tv_msg;
	private TextView tv_datetype;
	private ImageView img_icon;
	private ImageView img_point1, img_point2;
	private TextView tv_browse_num;
	private TextView tv_comment;
	private TextView tv_sign_up;
	private TextView tv_address, tv_time;
	/**
	 * Replaced in onCreate by the "dateinfo" extra; every request uses its note id.
	 */
	private DateInfo dateInfo = new DateInfo();
	/**
	 * Indexed by the posting's vehicle value only when its style is "3", so that value must be
	 * "0", "1" or "2".
	 */
	private String[] VEHICLE = { "不限", "自驾", "飞机" };
	private Button btn_send_comment, btn_sign_up, btn_cancel_sign_up;
	private XListView xListView;
	private LinearLayout ll_comment, ll_send_comment, ll_add_comment,
			ll_send_msg, ll_sign_up, ll_dialog_date;
	private EditText et_comment;
	/**
	 * Read once in onCreate and used only to place the tab underline in onClick.
	 */
	private int screenWidth = 0;
	/**
	 * Comment rows accumulate across GET_COMMENT_INFO replies and are never cleared.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	private List<DateInfo> browserList = new ArrayList<DateInfo>();

	private CommentAdapter commentAdapter;
	private BrowserAdapter browserAdapter;
	private MyProgressDialog myProgressDialog;
	private View btn_give_up, btn_cancel;
	private View dialogView;
	private PopupWindow popupWindow;
	/**
	 * Overwritten from the QUERY_DATE_INFO reply; sign_num is also moved by one after each
	 * successful sign-up or cancel.
	 */
	private int browser_num = 0;
	private int comment_num = 0;
	private int sign_num = 0;
	private XListView lv_browser;
	/**
	 * Makes the comment request go out only on the first tap of the comment tab.
	 */
	private boolean isCommentFirst = true;
	private TextView mBottomLine;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_date_details);
		DATETYPES = getResources().getStringArray(R.array.datetype_arrays);
		DATESTYLES = getResources().getStringArray(R.array.datestyle_arrays);
		// Precondition: the activity must be started with a DateInfo under "dateinfo", since
		// initViews and all requests dereference it.
		dateInfo = (DateInfo) getIntent().getSerializableExtra("dateinfo");
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// initViews must run after dateInfo and the label arrays are set because it fills views
		// from both; initEndView only prepares the cancel popup.
		initViews();
		initEndView();
		// Three requests go out together and all answer through the same handler: a view-count
		// increment, a date-info query and the first 20 viewers (offset "0", count "20"). The user
		// id is "86" joined with ICallApplication.USERNAME, the same form used by the later
		// requests.
		HttpRequestUtil.BrowserIncrease(this, dateInfo.getNoteid(), "86"
				+ ICallApplication.USERNAME, handler);
		// One progress dialog for all startup requests; the handler dismisses it on the first
		// reply of any kind, so later replies arrive with it already gone.
		myProgressDialog = new MyProgressDialog(this);
		myProgressDialog.show();
		HttpRequestUtil.QueryDateInfo(this, dateInfo.getNoteid(), "86"
				+ ICallApplication.USERNAME, handler);
		HttpRequestUtil.getBrowserInfo(this,dateInfo.getNoteid(),"0","20", handler);
		
		PromptDialog proDialog = new PromptDialog(this);  
		proDialog.show();
	}

	private void initEndView() {
		// Inflates the cancel-sign-up confirmation layout once and wires its two buttons to this
		// activity's onClick; the PopupWindow gets its content and size only when the cancel
		// button is pressed.
		dialogView = getLayoutInflater().inflate(R.layout.dialog_cancel_signup,
				null);
		ll_dialog_date = (LinearLayout) dialogView
				.findViewById(R.id.ll_dialog_date2);
		btn_give_up = (Button) dialogView.findViewById(R.id.btn_give_up);
		btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btn_give_up.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		popupWindow = new PopupWindow(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("详情");
		findViewById(R.id.ll_back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Back finishes with result code 70 and an empty intent.
						Intent intent = new Intent();
						setResult(70, intent);
						finish();
					}
				});
		img_headpic = (CircularImage) findViewById(R.id.img_headpic);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_distance = (TextView) findViewById(R.id.tv_distance);
		tv_constellation = (TextView) findViewById(R.id.tv_constellation);
		tv_age = (TextView) findViewById(R.id.tv_age);
		img_sex = (ImageView) findViewById(R.id.img_sex);
		rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
		tv_date_style = (TextView) findViewById(R.id.tv_date_style);
		tv_destination = (TextView) findViewById(R.id.tv_destination);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_datetype = (TextView) findViewById(R.id.tv_datetype);
		img_icon = (ImageView) findViewById(R.id.img_icon);
		img_point1 = (ImageView) findViewById(R.id.img_point1);
		img_point2 = (ImageView) findViewById(R.id.img_point2);
		tv_browse_num = (TextView) findViewById(R.id.tv_browse_num);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_sign_up = (TextView) findViewById(R.id.tv_sign_up);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_send_comment = (LinearLayout) findViewById(R.id.ll_send_comment);
		ll_add_comment = (LinearLayout) findViewById(R.id.ll_add_comment);
		ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);
		ll_sign_up = (LinearLayout) findViewById(R.id.ll_sign_up);
		ll_comment.setOnClickListener(this);
		ll_add_comment.setOnClickListener(this);
		ll_send_msg.setOnClickListener(this);
		ll_comment.setVisibility(View.GONE);
		ll_sign_up.setVisibility(View.VISIBLE);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
		btn_cancel_sign_up = (Button) findViewById(R.id.btn_cancel_sign_up);
		btn_send_comment.setOnClickListener(this);
		btn_sign_up.setOnClickListener(this);
		btn_cancel_sign_up.setOnClickListener(this);
		et_comment = (EditText) findViewById(R.id.et_commtent);
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		lv_browser = (XListView) findViewById(R.id.lv_browser);
		lv_browser.setPullRefreshEnable(false);
		lv_browser.setPullLoadEnable(false);
		mBottomLine = (TextView) findViewById(R.id.bottom_line);
		// A non-numeric style throws NumberFormatException here and an out-of-range one
		// ArrayIndexOutOfBoundsException, before any other view is filled.
		tv_datetype.setText(DATETYPES[Integer.parseInt(dateInfo.getStyle())]);
		// Style "3" postings have no date-style row; the others index DATESTYLES by the date type.
		if (dateInfo.getStyle().equals("3")) {
			tv_date_style.setVisibility(View.GONE);
		} else {
			tv_date_style.setText(DATESTYLES[Integer.parseInt(dateInfo
					.getDatetype())]);
		}
		tv_time.setText(dateInfo.getDatetime());
		// Counts from the passed posting are only shown until the QUERY_DATE_INFO reply replaces
		// them.
		tv_browse_num.setText(dateInfo.getCount() + "人看过");
		tv_comment.setText(dateInfo.getComment() + "条评论");
		tv_sign_up.setText(dateInfo.getNum() + "人报名");
		tv_browse_num.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_sign_up.setOnClickListener(this);

		// Picks the icon and matching point colour for styles "0" to "3"; any other style leaves
		// the layout's defaults.
		switch (dateInfo.getStyle()) {
		case "0":
			img_icon.setBackgroundResource(R.drawable.icon_eat);
			img_point1.setBackgroundResource(R.drawable.orange_point);
			img_point2.setBackgroundResource(R.drawable.orange_point);
			break;
		case "1":
			img_icon.setBackgroundResource(R.drawable.icon_film);
			img_point1.setBackgroundResource(R.drawable.rose_point);
			img_point2.setBackgroundResource(R.drawable.rose_point);
			break;
		case "2":
			img_icon.setBackgroundResource(R.drawable.icon_sing);
			img_point1.setBackgroundResource(R.drawable.yellow_point);
			img_point2.setBackgroundResource(R.drawable.yellow_point);
			break;
		case "3":
			img_icon.setBackgroundResource(R.drawable.icon_travel);
			img_point1.setBackgroundResource(R.drawable.blue_point);
			img_point2.setBackgroundResource(R.drawable.blue_point);
			break;
		}
		tv_nickname.setText(dateInfo.getNickName());
		tv_age.setText(dateInfo.getAge());
		tv_constellation.setText(dateInfo.getConstellation());
		// For style "3" the destination row shows the start place and the address row the vehicle
		// label, e.g. vehicle "1" shows VEHICLE[1], "自驾"; other styles show destination and
		// address directly. trim() needs these strings to be non-null.
		if(dateInfo.getStyle().equals("3")){
			tv_destination.setText(dateInfo.getStartplace().trim());
		}else{
			tv_destination.setText(dateInfo.getDestination().trim());
		}
		
		if (dateInfo.getStyle().equals("3")) {
			tv_address.setText(VEHICLE[Integer.parseInt(dateInfo.getVehicle())]);
		}else{
			tv_address.setText(dateInfo.getAddress());
		}
		tv_msg.setText(dateInfo.getMsg());
		// The head picture URL is the server base path joined with the posting's relative url.
		Utils.displayImage(img_headpic, "http://203.0.113.10:8080/icextension/"
				+ dateInfo.getUrl());
		// Sex "0" selects the female background and icon; every other value selects the male ones.
		if (dateInfo.getSex().equals("0")) {
			rl_sex.setBackgroundResource(R.drawable.female_bg);
			img_sex.setBackgroundResource(R.drawable.date_female);
		} else {
			rl_sex.setBackgroundResource(R.drawable.male_bg);
			img_sex.setBackgroundResource(R.drawable.date_male);
		}
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is bound to
	 * that thread's looper and replies can touch views. Each branch reads msg.obj as a JSON
	 * string, treats errcode "0" as success and otherwise toasts errmsg; a JSONException from bad
	 * JSON or a missing key is only printed and leaves the screen unchanged.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed before dispatch whatever the reply type, so every request that shows the
			// dialog relies on its reply to hide it.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.STOP_MY_DATE) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					// On success the caller gets noteid with result code 60, which tells it which
					// posting was stopped.
					if (errcode.equals("0")) {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent();
						intent.putExtra("noteid", dateInfo.getNoteid());
						setResult(60, intent);
						finish();
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.SEND_COMMENT) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					// Success clears the input and swaps the comment bar back to the sign-up bar;
					// the comment list is not reloaded.
					if (errcode.equals("0")) {
						et_comment.setText("");
						ll_sign_up.setVisibility(View.VISIBLE);
						ll_send_comment.setVisibility(View.GONE);
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.GET_COMMENT_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("value");
						// Each element of "value" becomes a CommentBean from url, msg and
						// nickname; a new adapter over the whole list is set each time.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CommentBean bean = new CommentBean();
							bean.setHeadpic(child.getString("url"));
							bean.setMsg(child.getString("msg"));
							bean.setName(child.getString("nickname"));
							commentList.add(bean);
						}
						commentAdapter = new CommentAdapter(
								DateDetailsActivity.this, commentList);
						xListView.setAdapter(commentAdapter);
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.SIGN_UP) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					System.out.println("SIGN_UP  jsonObject=="+jsonObject);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
						// Success swaps the sign-up button for the cancel one and raises the count
						// from whatever sign_num holds, e.g. 4 from the query reply shows "5人报名";
						// if the query reply has not arrived yet it is still 0 and shows 1.
						btn_sign_up.setVisibility(View.GONE);
						btn_cancel_sign_up.setVisibility(View.VISIBLE);
						sign_num = sign_num+1;
						tv_sign_up.setText(sign_num + "人报名");
						final SignUpSuccessDialog dialog = new SignUpSuccessDialog(DateDetailsActivity.this);
						dialog.show();
						// The success dialog's talk button closes the dialog and opens the private
						// chat.
						dialog.getBtn_talk_about().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								chat();//赶紧约起来
							}
						});
						
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.CANCEL_SIGN_UP) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						// The popup closes only on success; on failure it stays open behind the
						// error toast.
						popupWindow.dismiss();
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
						btn_sign_up.setVisibility(View.VISIBLE);
						btn_cancel_sign_up.setVisibility(View.GONE);
						sign_num = sign_num-1;
						tv_sign_up.setText(sign_num + "人报名");
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.QUERY_DATE_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						// "bz" equal to "1" shows the cancel button, any other value the sign-up
						// button.
						String bz = jsonObject.getString("bz");
						// Counts come from the nested "value" object; getInt throws JSONException
						// if a field is missing or not numeric, skipping the view updates.
						browser_num = jsonObject.getJSONObject("value").getInt("count");
						comment_num = jsonObject.getJSONObject("value").getInt("comment");
						sign_num = jsonObject.getJSONObject("value").getInt("num");

						tv_browse_num.setText(browser_num+"人看过");
						tv_comment.setText(comment_num+"条评论");
						tv_sign_up.setText(sign_num+"人报名");
						if (bz.equals("1")) {
							btn_sign_up.setVisibility(View.GONE);
							btn_cancel_sign_up.setVisibility(View.VISIBLE);
						} else {
							btn_sign_up.setVisibility(View.VISIBLE);
							btn_cancel_sign_up.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.GET_BROWSER_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					System.out.println("xb  GET_BROWSER_INFO  result=="+result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (errcode.equals("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("value");
						// Each viewer becomes a DateInfo, with the "browse" field stored as its
						// account; rows append to browserList.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							DateInfo bean = new DateInfo();

							bean.setAccount(child.getString("browse"));
							bean.setNoteid(child.getString("noteid"));
							bean.setNickName(child.getString("nickname"));
							bean.setAge(child.getString("age"));
							bean.setSex(child.getString("sex"));
							bean.setConstellation(child.getString("constellation"));
							bean.setUrl(child.getString("url"));
							browserList.add(bean);
						}
						browserAdapter = new BrowserAdapter(
								DateDetailsActivity.this, browserList);
						lv_browser.setAdapter(browserAdapter);
					} else {
						Toast.makeText(DateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 私信
	 */
	private void chat(){
		// Strips the first two characters of the posting account and looks for an online friend
		// with that phone number; the loop does not stop, so the last match wins. A match opens a
		// friend chat with that FriendsInfor; otherwise, including an empty list, a stranger
		// FriendsInfor is built from the posting. The account must be at least two characters long
		// or substring throws.
		List<FriendsInfor> friendList = IMGlobalEnv.onlineFriends;
		boolean isFriend = false;
		FriendsInfor friendsInfor = new FriendsInfor();
		if (friendList.size() > 0) {
			for (int i = 0; i < friendList.size(); i++) {
				if(friendList.get(i).getPhoneNumber().equals(dateInfo.getAccount().substring(2))){
					isFriend = true;
					friendsInfor = friendList.get(i);
				}
			}
		} 

		if (isFriend) {
			Intent intent = new Intent(this, MessageIntoActivity.class);
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
			intent.putExtra("friendsInfor", friendsInfor);
			startActivity(intent);
		} else {
			// The stranger's user id and phone number are both the stripped account; name and
			// picture come from the posting.
			friendsInfor.setUserId(dateInfo.getAccount().substring(2));
			friendsInfor.setRealName(dateInfo.getNickName());
			friendsInfor.setDownloadUrl(dateInfo.getUrl());
			friendsInfor.setPhoneNumber(dateInfo.getAccount().substring(2));
			Intent intent = new Intent(this, MessageIntoActivity.class);
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_STRANGER);
			intent.putExtra("friendsInfor", friendsInfor);
			startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_browse_num://浏览人数
			lv_browser.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
			// The underline is placed by calling layout directly: the viewer tab spans 0 to 2/9 of
			// the width and the comment tab 2/9 to 4/9, e.g. on 1080 px that is 0–240 and 240–480;
			// multiplying before dividing keeps integer precision.
			mBottomLine.layout(screenWidth * 0 / 9, 0, screenWidth * 2 / 9,
					mBottomLine.getHeight());
			break;
		case R.id.tv_comment:
			//评论
			if(isCommentFirst){
				isCommentFirst = false;
				// Fetches the first 10 comments, offset "0", only once per activity.
				HttpRequestUtil.getCommentInfo(this, dateInfo.getNoteid(), "0", "10",
						handler);
			}
			
			lv_browser.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
			mBottomLine.layout(screenWidth * 2 / 9, 0, screenWidth * 4 / 9,
					mBottomLine.getHeight());
			break;
		case R.id.ll_comment:// 评论 列表
			ll_comment.setVisibility(View.GONE);
			ll_send_comment.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_send_comment:// 发表评论
			// Only empty text is rejected; whitespace-only text is sent.
			if (TextUtils.isEmpty(et_comment.getText().toString())) {
				Toast.makeText(this, "请添加评论", Toast.LENGTH_SHORT).show();
			} else {
				// A new dialog replaces the field so the handler dismisses this one on the reply.
				myProgressDialog = new MyProgressDialog(this);
				myProgressDialog.show();
				HttpRequestUtil.SendComment(this, dateInfo.getNoteid(), "86"
						+ ICallApplication.USERNAME,
						et_comment.getText().toString(), handler);
			}
			break;
		case R.id.ll_add_comment:// 评论发表
			ll_comment.setVisibility(View.GONE);
			ll_send_comment.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_send_msg:// 私信

			chat();
			break;
		case R.id.btn_sign_up:// 报名
			myProgressDialog = new MyProgressDialog(this);
			myProgressDialog.show();
			// Sign-up sends the poster's account along with the current user's id.
			HttpRequestUtil.SignUp(this, dateInfo.getNoteid(),
					dateInfo.getAccount(), "86" + ICallApplication.USERNAME,
					handler);
			break;
		case R.id.btn_cancel_sign_up:// 取消报名
			// The popup is filled full screen on each tap and centered in the window of the
			// clicked view; outside touches don't close it, so the user must pick give up or
			// cancel.
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.btn_give_up:// 放弃
			myProgressDialog = new MyProgressDialog(this);
			myProgressDialog.show();
			// The popup stays open until the CANCEL_SIGN_UP reply closes it on success.
			HttpRequestUtil.CancelSignUp(this, dateInfo.getNoteid(), "86"
					+ ICallApplication.USERNAME, handler);
			break;
		case R.id.btn_cancel:
			// Closes the popup without any request, leaving the sign-up state unchanged.
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}
}
