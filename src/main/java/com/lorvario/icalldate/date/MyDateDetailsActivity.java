/*
 * Shows the details of one date posting, passed in through the intent as a DateInfo under
 * "dateinfo", and lets its owner end the posting or comment on it. onCreate fills the header from
 * that DateInfo, then fires two HttpRequestUtil calls whose replies arrive at the shared handler,
 * which refreshes the browse, comment and sign-up counts and fills the browser list. The comment
 * list is fetched only on the first tap on the comment tab. Ending the posting goes through two
 * full-screen popups: the manage popup leads to a popup of reasons, and the chosen reason's button
 * label is sent to the server. A success reply closes the activity with result code 60 and the
 * note id.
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
import android.view.View.OnClickListener;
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
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.lorvario.icalldate.view.xListView.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick dispatches on view id for the title bar button, both
 * popups, the tab labels and the comment bar.
 */
public class MyDateDetailsActivity extends Activity implements OnClickListener{
	
	private TextView title;
	private Button btn_more;
	
	private CircularImage img_headpic;
	private TextView tv_nickname, tv_distance,tv_constellation,tv_age,tv_browse_num, tv_comment, tv_sign_up,
	tv_date_style, tv_destination,  tv_msg,tv_address,tv_time;
	private ImageView img_sex,img_icon,img_point1,img_point2;
	private LinearLayout ll_comment,ll_send_comment,ll_dialog_date,ll_dialog_date2;
	private Button btn_send_comment;
	private EditText et_comment;
	private XListView xListView,lv_browser;
	private RelativeLayout rl_sex;
	
	private CommentAdapter commentAdapter;
	private BrowserAdapter browserAdapter;
	
	private View dialogView,dialogView2;
	private Button btn_manage,btn_cancel,btn_dated,btn_time_conflict,btn_none,btn_date_dissatisfied,
	btn_others,btn_call_off;
	private TextView mBottomLine,tv_datetype;
	
	/**
	 * Overwritten in onCreate by the "dateinfo" extra before any view reads it.
	 */
	private DateInfo dateInfo = new DateInfo();
	
	private PopupWindow popupWindow,popupWindow2;
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Loaded from resource arrays in onCreate and indexed by the posting's numeric style and
	 * datetype strings.
	 */
	private String[] DATETYPES,DATESTYLES;
	/**
	 * Indexed by the vehicle value of a style "3" posting, so that value must parse to 0, 1 or 2.
	 */
	private String[] VEHICLE = {"不限","自驾","飞机"};
	
	/**
	 * Width in pixels, used to place the tab underline in ninths of the screen.
	 */
	private int screenWidth=0;
	
	/**
	 * Both lists grow with each successful reply; a new adapter is then built over the whole list.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	private List<DateInfo> browserList = new ArrayList<DateInfo>();
	
	public final static int TYPE_BROWSER = 0;
	public final static int TYPE_COMMENT = 1;
	public final static int TYPE_SIGN_UP = 2;
	
	/**
	 * These three counts are set only from a successful QUERY_DATE_INFO reply.
	 */
	private int browser_num = 0;
	private int comment_num = 0;
	private int sign_num = 0;
	
	/**
	 * Cleared on the first tap on the comment tab, so comments are requested at most once per
	 * activity instance.
	 */
	private boolean isCommentFirst=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_date_details);
		
		// Loaded before initViews because it indexes these arrays.
		DATETYPES = getResources().getStringArray(R.array.datetype_arrays);
		DATESTYLES = getResources().getStringArray(R.array.datestyle_arrays);
		
		// Must come before initViews, which parses fields of this object; a missing extra leaves
		// dateInfo null and initViews would throw.
		dateInfo = (DateInfo) getIntent().getSerializableExtra("dateinfo");
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		initViews();
		initDialogView();
		initEndView();
		
		// Shown before the requests so that the first reply, whichever arrives first, dismisses
		// it.
		myProgressDialog = new MyProgressDialog(this);
    	myProgressDialog.show();
    	// The reply to this query overwrites the counts first shown from the intent.
    	HttpRequestUtil.QueryDateInfo(this,dateInfo.getNoteid()
    			,"86" + ICallApplication.USERNAME, handler);
		// Requests the browser list with the arguments "0" and "20"; the reply builds lv_browser's
		// adapter.
		HttpRequestUtil.getBrowserInfo(this, dateInfo.getNoteid(), 
				"0", "20", handler);
	}
	
	/**
	 * Builds the manage popup once; its content view is attached only when btn_more is tapped. A
	 * tap on ll_dialog_date, the popup's backdrop, dismisses it.
	 */
	private void initDialogView() {
		dialogView = getLayoutInflater().inflate(R.layout.dialog_manage_my_date, null);
		ll_dialog_date = (LinearLayout) dialogView.findViewById(R.id.ll_dialog_date);
		ll_dialog_date.setOnClickListener(this);
		btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
		btn_manage = (Button) dialogView.findViewById(R.id.btn_manage);
		btn_manage.setText("结束");
		btn_cancel.setOnClickListener(this);
		btn_manage.setOnClickListener(this);
		popupWindow = new PopupWindow(this);
	}
	
	/**
	 * Builds the end-reason popup. Each reason button's label text becomes the reason sent in
	 * StopMyDate, so relabelling a button in the layout changes what the server receives.
	 */
	private void initEndView() {
		dialogView2 = getLayoutInflater().inflate(R.layout.dialog_end_date, null);
		ll_dialog_date2 = (LinearLayout) dialogView2.findViewById(R.id.ll_dialog_date2);
		btn_dated = (Button) dialogView2.findViewById(R.id.btn_dated);
		btn_time_conflict = (Button) dialogView2.findViewById(R.id.btn_time_conflict);
		btn_none = (Button) dialogView2.findViewById(R.id.btn_none);
		btn_date_dissatisfied = (Button) dialogView2.findViewById(R.id.btn_date_dissatisfied);
		btn_others = (Button) dialogView2.findViewById(R.id.btn_others);
		btn_call_off = (Button) dialogView2.findViewById(R.id.btn_call_off);
		ll_dialog_date2.setOnClickListener(this);
		btn_dated.setOnClickListener(this);
		btn_time_conflict.setOnClickListener(this);
		btn_none.setOnClickListener(this);
		btn_date_dissatisfied.setOnClickListener(this);
		btn_others.setOnClickListener(this);
		btn_call_off.setOnClickListener(this);
		
		popupWindow2 = new PopupWindow(this);
	}
	
	/**
	 * Binds the header views and fills them from dateInfo. Style, datetype and vehicle strings are
	 * parsed as indices, so a non-numeric value throws NumberFormatException and an out-of-range
	 * one throws ArrayIndexOutOfBoundsException.
	 */
	private void initViews(){
		title = (TextView)findViewById(R.id.title_name);
		title.setText("详情");
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back returns result code 70 with an empty intent, distinct from the 60 used
				// after a successful stop.
				setResult(70, intent);
				finish();
			}
		});
		
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_more.setVisibility(View.VISIBLE);
		btn_more.setOnClickListener(this);
		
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
		ll_comment.setOnClickListener(this);
		btn_send_comment = (Button) findViewById(R.id.btn_send_comment);
		et_comment = (EditText) findViewById(R.id.et_commtent);
		btn_send_comment.setOnClickListener(this);
		
		xListView = (XListView) findViewById(R.id.xListView);
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);
		
		lv_browser = (XListView) findViewById(R.id.lv_browser);
		lv_browser.setPullRefreshEnable(false);
		lv_browser.setPullLoadEnable(false);
		
		mBottomLine = (TextView) this.findViewById(R.id.bottom_line);
		
		// For example style "1" shows DATETYPES[1]; the same style also picks the icon and point
		// colour below.
		tv_datetype.setText(DATETYPES[Integer.parseInt(dateInfo.getStyle())]);
		// Style "3" hides the date style line and, further down, switches destination to start
		// place and address to vehicle.
		if(dateInfo.getStyle().equals("3")){
			tv_date_style.setVisibility(View.GONE);
		}else{
			tv_date_style.setText(DATESTYLES[Integer.parseInt(dateInfo.getDatetype())]);
		}
		tv_time.setText(dateInfo.getDatetime());
		
		// Initial counts come from the intent; QUERY_DATE_INFO replaces them once it succeeds.
		tv_browse_num.setText(dateInfo.getCount()+"人看过");
		tv_comment.setText(dateInfo.getComment()+"条评论");
		tv_sign_up.setText(dateInfo.getNum()+"人报名");
		tv_browse_num.setOnClickListener(this);
		tv_comment.setOnClickListener(this);
		tv_sign_up.setOnClickListener(this);
		
		// String switch; a style outside "0" to "3" leaves the icon and points unset here.
		switch(dateInfo.getStyle()){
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
		if(dateInfo.getStyle().equals("3")){
			// trim() requires the shown field to be non-null.
			tv_destination.setText(dateInfo.getStartplace().trim());
		}else{
			tv_destination.setText(dateInfo.getDestination().trim());
		}
		
		if(dateInfo.getStyle().equals("3")){
			// For a style "3" posting with vehicle "1" this shows VEHICLE[1].
			tv_address.setText(VEHICLE[Integer.parseInt(dateInfo.getVehicle())]);
		}else{
			tv_address.setText(dateInfo.getAddress());
		}
		tv_msg.setText(dateInfo.getMsg());
		Utils.displayImage(img_headpic, "http://203.0.113.10:8080/icextension/"
				+ dateInfo.getUrl());
		
		// Any sex value other than "0" gets the male backgrounds.
		if(dateInfo.getSex().equals("0")){
			rl_sex.setBackgroundResource(R.drawable.female_bg);
			img_sex.setBackgroundResource(R.drawable.date_female);
		}else{
			rl_sex.setBackgroundResource(R.drawable.male_bg);
			img_sex.setBackgroundResource(R.drawable.date_male);
		}
		
	}

	/**
	 * Single dispatcher for every listener set in the three init methods; ids from the activity
	 * layout and both popup layouts share this switch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			// The content view is set on every show; the popup fills the screen so its backdrop
			// catches taps outside the dialog body.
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

		case R.id.btn_cancel:
			popupWindow.dismiss();
			break;

		// Each reason closes the popup, shows a fresh progress dialog and sends the button's label
		// as the end reason; the handler decides whether to finish.
		case R.id.btn_dated:
			popupWindow2.dismiss();
			myProgressDialog = new MyProgressDialog(this);
	    	myProgressDialog.show();
	    	HttpRequestUtil.StopMyDate(this,dateInfo.getNoteid(), 
	    			btn_dated.getText().toString(), handler);
			break;
			
		case R.id.btn_time_conflict:
			popupWindow2.dismiss();
			myProgressDialog = new MyProgressDialog(this);
	    	myProgressDialog.show();
	    	HttpRequestUtil.StopMyDate(this,dateInfo.getNoteid(), 
	    			btn_time_conflict.getText().toString(), handler);
			break;
			
		case R.id.btn_none:
			popupWindow2.dismiss();
			myProgressDialog = new MyProgressDialog(this);
	    	myProgressDialog.show();
	    	HttpRequestUtil.StopMyDate(this,dateInfo.getNoteid(), 
	    			btn_none.getText().toString(), handler);
			break;
			
		case R.id.btn_date_dissatisfied:
			popupWindow2.dismiss();
			myProgressDialog = new MyProgressDialog(this);
	    	myProgressDialog.show();
	    	HttpRequestUtil.StopMyDate(this,dateInfo.getNoteid(), 
	    			btn_date_dissatisfied.getText().toString(), handler);
			break;
			
		case R.id.btn_others:
			popupWindow2.dismiss();
			myProgressDialog = new MyProgressDialog(this);
	    	myProgressDialog.show();
	    	HttpRequestUtil.StopMyDate(this,dateInfo.getNoteid(), 
	    			btn_others.getText().toString(), handler);
			break;
			
		case R.id.ll_dialog_date2:
			popupWindow2.dismiss();
			break;
			
		// Closes the reason popup without sending anything.
		case R.id.btn_call_off:
			popupWindow2.dismiss();
			break;
			
		// Swaps popups: the manage popup closes and the reason popup opens, anchored on btn_more
		// because btn_manage belongs to the window just dismissed.
		case R.id.btn_manage:
			popupWindow.dismiss();
			popupWindow2.setContentView(dialogView2);
			popupWindow2.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow2.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow2.setTouchable(true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(btn_more, Gravity.CENTER, 0, 0);
			break;
			
		case R.id.tv_browse_num:
			lv_browser.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
			// Moves the underline under the first two ninths; on a 1080 pixel screen that spans 0
			// to 240. Multiplying before dividing keeps integer rounding to one step.
			mBottomLine.layout(screenWidth*0/9, 0, screenWidth*2/9, mBottomLine.getHeight());
			break;
			
		case R.id.tv_comment:
			// Comments are fetched lazily on the first tab visit; later visits only switch the
			// visible list.
			if(isCommentFirst){
				isCommentFirst=false;
				HttpRequestUtil.getCommentInfo(this, dateInfo.getNoteid(), "0", "10", handler);
			}
			lv_browser.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
			// Second tab slot: 240 to 480 on a 1080 pixel screen.
			mBottomLine.layout(screenWidth*2/9, 0, screenWidth*4/9, mBottomLine.getHeight());
			break;
			
		case R.id.ll_comment:
			// Swaps the comment bar for the input row; a successful send swaps them back.
			ll_comment.setVisibility(View.GONE);
			ll_send_comment.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btn_send_comment:
			// Only an empty field is rejected; whitespace-only text is still sent.
			if(TextUtils.isEmpty(et_comment.getText().toString())){
				Toast.makeText(this, "请添加评论", Toast.LENGTH_SHORT).show();
			}else{
				myProgressDialog = new MyProgressDialog(this);
		    	myProgressDialog.show();
				HttpRequestUtil.SendComment(this, dateInfo.getNoteid(),
						"86"+ICallApplication.USERNAME, 
						et_comment.getText().toString(),handler);
			}
			break;
		}
	}
	
	/**
	 * Bound to the main looper because it is created during activity construction, so
	 * handleMessage may touch views. Every reply first dismisses the current progress dialog, then
	 * branches on msg.what; msg.obj must hold the raw JSON reply string.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
			}
			if(msg.what == ICallApplication.STOP_MY_DATE){
				String result =(String) msg.obj;
                System.out.println(result);
                try {
					// A reply missing errcode or errmsg throws JSONException, which is printed and
					// swallowed, leaving the activity open with no toast.
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					// Only errcode "0" counts as success; "10" is a failure.
					if(errcode.equals("0")){
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("noteid", dateInfo.getNoteid());
						setResult(60, intent);
						finish();
					}else{
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
                
			}else if(msg.what == ICallApplication.SEND_COMMENT){
				String result =(String) msg.obj;
                System.out.println(result);
                try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					// On success the input is cleared and the comment bar returns; errmsg is shown
					// either way.
					if(errcode.equals("0")){
						et_comment.setText("");
						ll_comment.setVisibility(View.VISIBLE);
						ll_send_comment.setVisibility(View.GONE);
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == ICallApplication.GET_COMMENT_INFO){
				String result =(String) msg.obj;
                System.out.println(result);
                try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if(errcode.equals("0")){
						// Every element needs url, msg and nickname; a missing key stops the loop,
						// and beans added before it stay in commentList.
						JSONArray jsonArray = jsonObject.getJSONArray("value");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject child = jsonArray.getJSONObject(i);
							CommentBean bean = new CommentBean();
							bean.setHeadpic(child.getString("url"));
							bean.setMsg(child.getString("msg"));
							bean.setName(child.getString("nickname"));
							commentList.add(bean);
						}
						// The adapter is rebuilt over the accumulated list on each successful
						// reply.
						commentAdapter = new CommentAdapter(MyDateDetailsActivity.this, commentList);
						xListView.setAdapter(commentAdapter);
					}else{
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(msg.what == ICallApplication.QUERY_DATE_INFO){
				String result =(String) msg.obj;
                System.out.println(result);
                try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if(errcode.equals("0")){
						// Counts are read in order from value; if a later key is missing, the
						// earlier fields are already assigned but none of the labels change.
						browser_num = jsonObject.getJSONObject("value").getInt("count");
						comment_num = jsonObject.getJSONObject("value").getInt("comment");
						sign_num = jsonObject.getJSONObject("value").getInt("num");
						tv_browse_num.setText(browser_num+"人看过");
						tv_comment.setText(comment_num+"条评论");
						tv_sign_up.setText(sign_num+"人报名");
					}else{
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if(msg.what == ICallApplication.GET_BROWSER_INFO){
				String result =(String) msg.obj;
                System.out.println(result);
                try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if(errcode.equals("0")){
						// Each browser row becomes a DateInfo, with the browse field stored as its
						// account.
						JSONArray jsonArray = jsonObject.getJSONArray("value");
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
						// As with comments, the adapter is rebuilt over the whole accumulated
						// browserList.
						browserAdapter = new BrowserAdapter(MyDateDetailsActivity.this, browserList);
						lv_browser.setAdapter(browserAdapter);
					}else{
						Toast.makeText(MyDateDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};

}
