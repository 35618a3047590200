/*
 * Builds the form for setting up a date: when it happens, where, who may join, who pays, and a
 * short note. Three full-screen popups with wheels fill the time, object and type labels. Two
 * child activities return the place and the description through onActivityResult. A
 * "com.lorvario.icalldate.post2" broadcast acts as submit: MyReceiver checks that every label has
 * left its placeholder, builds the date from the chosen day offset, hour and minute, and posts it
 * with HttpRequestUtil. The handler then reads the errcode in the reply and either opens
 * MyDateActivity, asks whether to overwrite an existing date, or shows the server message.
 */
package com.lorvario.icalldate.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.WheelView;
import com.lorvario.icalldate.view.dialog.ConfirmDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class FilmFragment extends Fragment implements OnClickListener{
	
	private View rootView;
	private RelativeLayout rl_time,rl_place,rl_object,rl_type,rl_date_info;
	private TextView tv_object,tv_type,tv_description,tv_time,tv_place;
	/**
	 * An empty string means the matching wheel was never moved, so the complete buttons fall back
	 * to the first array entry.
	 */
	private String object="";
	private String type="";
	private String day="";
	private WheelView wv_hour,wv_min;
	/**
	 * If the hour and minute wheels are never moved, submit uses these starting values.
	 */
	private String hour="0";
	private String minute="00";
	private PopupWindow popupWindow,popupWindow2,popupWindow3;
	private WheelView wv_main;
	private static final String[] OBJECTS = new String[] {"限男生", "限妹子", "不限" };
	private static final String[] TYPES = new String[] {"我买单", "求请客", "AA" };
	private View dialogView ;
	private View dialogView3 ;
	private View dialogView2 ;
	/**
	 * Slot 0 is fixed to today, and initDays fills slots 1 to 6, so the day wheel offers today
	 * plus the next six days.
	 */
	private String[] days = new String[] {"今天", "","","","","","" };
	/**
	 * Both indexes start at 0, which matches OBJECTS[0] and TYPES[0], the entries the complete
	 * buttons show when nothing was picked. They are sent to the server as strings.
	 */
	private int object_index = 0;
	private int type_index = 0;
	private String description,restaurant,address,url;
	private WheelView wv_day;
	/**
	 * Day offset from today, from 0 to 6, that submit passes to the Utils year, month and day
	 * helpers.
	 */
	private int time = 0;
	private String hh="";
	private String mm="";
	/**
	 * Keeps the last formatted date so that the overwrite confirmation can re-post the same time.
	 */
	private String dateTime="";
	private MyProgressDialog myProgressDialog;
	/**
	 * Every PostDate call is given this handler, which receives the HTTP reply on the main thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first, so it goes away whatever the reply holds.
			if(myProgressDialog!=null)
				myProgressDialog.dismiss();
			if(msg.what==ICallApplication.POST_DATE)
			{
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					// A reply that is not JSON, or that lacks errcode or errmsg, throws and lands
					// in the empty catch, so nothing is shown to the user.
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					final String errmsg = jsonObject.getString("errmsg");
					// On success, shows the server message, opens MyDateActivity and finishes the
					// host activity so the form is not left behind it.
					if(errcode.equals("0"))
					{
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(),MyDateActivity.class));
						getActivity().finish();
					}
					else if(errcode.equals("2")){
						final ConfirmDialog dialog = new ConfirmDialog(getActivity(), "已有进行中的约会,是否覆盖?");
						dialog.show();
						dialog.getBtn_ok().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
								// The field is replaced so the handler dismisses this new dialog
								// when the re-post answers.
								myProgressDialog = new MyProgressDialog(getActivity());
								myProgressDialog.show();
								HttpRequestUtil.PostDate(getActivity(), "1", "86"+ICallApplication.USERNAME,restaurant, address, url,
										description, dateTime, object_index+"", ICallApplication.mapX,
										ICallApplication.mapY, type_index+"", "1", handler);
							}
						});
					}
					else{
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is cached, so views, popups and the receiver are set up only once per fragment
		// instance, even when onCreateView runs again.
		if(rootView == null){
			System.out.println("onCreateView");
			rootView=inflater.inflate(R.layout.fragment_eat, null);
			initViews(rootView);
		}
		//缓存的rootView需要判断是否已经被加过parent，
		//如果有parent需要从parent删除，要不然会报发生异常
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}
	/**
	 * hours and mins must be loaded, and initDays must run, before initTimeDialogView, because
	 * that method hands these arrays to its wheels.
	 */
	private void initViews(View v) {
		rl_time=(RelativeLayout) v.findViewById(R.id.rl_time);
		rl_place=(RelativeLayout) v.findViewById(R.id.rl_place);
		rl_object=(RelativeLayout) v.findViewById(R.id.rl_object);
		rl_type=(RelativeLayout) v.findViewById(R.id.rl_type);
		rl_date_info=(RelativeLayout) v.findViewById(R.id.rl_date_info);
		rl_time.setOnClickListener(this);
		rl_place.setOnClickListener(this);
		rl_object.setOnClickListener(this);
		rl_type.setOnClickListener(this);
		rl_date_info.setOnClickListener(this);
		
		tv_object=(TextView) v.findViewById(R.id.tv_object);
		tv_type=(TextView) v.findViewById(R.id.tv_type);
		tv_description=(TextView) v.findViewById(R.id.tv_description);
		tv_time=(TextView) v.findViewById(R.id.tv_time);
		tv_place=(TextView) v.findViewById(R.id.tv_place);
		
		hours = getResources().getStringArray(R.array.hour_arrays);
		mins = getResources().getStringArray(R.array.minute_arrays);
		initDays();
		initObDialogView();
		initTypeDialogView();
		initTimeDialogView();
		// The receiver is registered on the host activity and unregistered in onDestroy.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvario.icalldate.post2");
		getActivity().registerReceiver(myReceiver,filter);
	}
	/**
	 * Each entry is month + "月" + day + "日" + weekday for offset i; for example, days[1] describes
	 * tomorrow.
	 */
	private void initDays() {
		days[1] = Utils.getMounth2(1)+"月"+Utils.getDay(1)+"日"+Utils.getWeek(1);
		days[2] = Utils.getMounth2(2)+"月"+Utils.getDay(2)+"日"+Utils.getWeek(2);
		days[3] = Utils.getMounth2(3)+"月"+Utils.getDay(3)+"日"+Utils.getWeek(3);
		days[4] = Utils.getMounth2(4)+"月"+Utils.getDay(4)+"日"+Utils.getWeek(4);
		days[5] = Utils.getMounth2(5)+"月"+Utils.getDay(5)+"日"+Utils.getWeek(5);
		days[6] = Utils.getMounth2(6)+"月"+Utils.getDay(6)+"日"+Utils.getWeek(6);
	}
	private void initObDialogView() {
		dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		wv_main = (WheelView) dialogView.findViewById(R.id.main_wv);
		wv_main.setOffset(1);
		wv_main.setItems(Arrays.asList(OBJECTS));
		wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex+ ", item: " + item);
				object = item;
				// the wheel is shown with an offset of 1
				object_index = selectedIndex-1;
			}
		});
		TextView tv_complete = (TextView) dialogView.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// No selection yet: OBJECTS[0] is shown, which agrees with the default
				// object_index of 0.
				if(object.equals(""))
					tv_object.setText(OBJECTS[0]);
				else
					tv_object.setText(object);
				popupWindow.dismiss();
			}
		});
		// The popup is created empty; onClick sets its content and size each time it is shown.
		popupWindow = new PopupWindow(getActivity());
	}
	private void initTypeDialogView() {
		dialogView2 = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		// wv_main now points to the type wheel. The object wheel keeps working through its own
		// listener.
		wv_main = (WheelView) dialogView2.findViewById(R.id.main_wv);
		wv_main.setOffset(1);
		wv_main.setItems(Arrays.asList(TYPES));
		wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex+ ", item: " + item);
				type = item;
				// Removes the wheel offset of 1, so the index lines up with TYPES[] and with the
				// value posted.
				type_index = selectedIndex-1;
			}
		});
		TextView tv_complete = (TextView) dialogView2.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(type.equals(""))
					tv_type.setText(TYPES[0]);
				else
					tv_type.setText(type);
				popupWindow2.dismiss();
			}
		});
		popupWindow2 = new PopupWindow(getActivity());
	}
	private void initTimeDialogView() {
		dialogView3 = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time, null);

		wv_day = (WheelView) dialogView3.findViewById(R.id.wv_day);
		wv_day.setOffset(1);
		wv_day.setItems(Arrays.asList(days));
		wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex+ ", item: " + item);
				day = item;
				// Subtracting the offset of 1 makes "今天" give time 0 and the last day give 6.
				// Submit uses this value, not the day text.
				time = selectedIndex-1;
			}
		});

		wv_hour = (WheelView) dialogView3.findViewById(R.id.wv_hour);
		wv_hour.setOffset(1);
		wv_hour.setItems(Arrays.asList(hours));
		wv_hour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex+ ", item: " + item);
				hour=item;
			}
		});

		wv_min = (WheelView) dialogView3.findViewById(R.id.wv_min);
		wv_min.setOffset(1);
		wv_min.setItems(Arrays.asList(mins));
		wv_min.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex+ ", item: " + item);
				minute=item;
			}
		});

		TextView tv_complete2 = (TextView) dialogView3.findViewById(R.id.tv_complete2);
		
		tv_complete2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each part falls back to the first entry of its array when its wheel never
				// reported a selection.
				String day2;
				if(day.equals(""))
					day2=days[0];
				else
					day2=day;
				
				String hour2;
				if(hour.equals(""))
					hour2=hours[0];
				else
					hour2=hour;
				
				String minut2;
				if(minute.equals(""))
					minut2=mins[0];
				else
					minut2=minute;
				
				// The label text only has to differ from the "请选择" placeholder checked at submit;
				// the date actually posted is rebuilt from time, hour and minute.
				tv_time.setText(day2+" "+hour2+":"+minut2);
				popupWindow3.dismiss();
			}
		});
		popupWindow3 = new PopupWindow(getActivity());
	}
	private MyReceiver myReceiver ;
	/**
	 * The branch keys on resultCode: 30 brings back a description, and 40 brings back a restaurant
	 * with its address and url.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 30) {
			description = data.getStringExtra("description");
			tv_description.setText(description);
		}
		else if (resultCode == 40) {
			restaurant=data.getStringExtra("restaurant");
			address=data.getStringExtra("address");
			url=data.getStringExtra("url");
			tv_place.setText(restaurant);
		}
	}
	@Override
	public void onClick(View v) {
		// The object, type and time rows open full-screen popups centred over the clicked row; the
		// note and place rows start activities for a result.
		switch (v.getId()) {
		case R.id.rl_object:
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_date_info:
			Intent intent2 = new Intent(getActivity(),AppointmentNoteActivity.class);
			intent2.putExtra("date_type", 1);
			startActivityForResult(intent2, 300);
			break;
		case R.id.rl_type:
			popupWindow2.setContentView(dialogView2);
			popupWindow2.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow2.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow2.setTouchable(true);
			popupWindow2.setOutsideTouchable(false);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_place:
			 Intent it = new Intent(getActivity(), LocationChooseActivity.class);
		      it.putExtra("meituan", "http://i.meituan.com/wuxi?cid=99&stid=_b1&cateType=poi&key=YOUR_MEITUAN_KEY&url=http%3A%2F%2Fi.meituan.com");
			  it.putExtra("type", 2);
		      startActivityForResult(it, 400);
			break;
		case R.id.rl_time:
			popupWindow3.setContentView(dialogView3);
			popupWindow3.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow3.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow3.setTouchable(true);
			popupWindow3.setOutsideTouchable(false);
			popupWindow3.setBackgroundDrawable(new BitmapDrawable());
			popupWindow3.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;

		default:
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in initViews.
		getActivity().unregisterReceiver(myReceiver);
	}
	private String[] hours;
	private String[] mins;
	/**
	 * Formats the date that is sent to the server.
	 */
	private SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Receives the "com.lorvario.icalldate.post2" broadcast and treats it as the submit action for
	 * this form.
	 */
	class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The labels are checked in order: time, place, object, type, description. The first
			// label still showing its placeholder gets a toast, and the submit stops there.
			if(tv_time.getText().equals("请选择"))
			{
				Toast.makeText(getActivity(), "请选择约会时间", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(tv_place.getText().equals("请选择"))
			{
				Toast.makeText(getActivity(), "请选择约会地点", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(tv_object.getText().equals("请选择"))
			{
				Toast.makeText(getActivity(), "请选择约会对象", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(tv_type.getText().equals("请选择"))
			{
				Toast.makeText(getActivity(), "请选择约会类型", Toast.LENGTH_SHORT).show();
				return;
			}
			else if(tv_description.getText().equals("请填写"))
			{
				Toast.makeText(getActivity(), "请选择约会说明", Toast.LENGTH_SHORT).show();
				return;
			}
			else
			{
				// For example, time 1, hour "9" and minute "30" give tomorrow's year, month and
				// day followed by "9时30分". Utils.getTime turns this into milliseconds, and msdf
				// reformats it as "yyyy-MM-dd HH:mm".
				String date = Utils.getYear2(time)+"年"+Utils.getMounth2(time)+"月"+Utils.getDay(time)+"日"+hour+"时"+minute+"分";
				System.out.println("date="+date);
				dateTime = msdf.format(new Date(Utils.getTime(date)));
				System.out.println("dateTime="+dateTime);
				myProgressDialog = new MyProgressDialog(getActivity());
				myProgressDialog.show();
				// A first submit passes "" as the last argument; the overwrite path in the handler
				// passes "1".
				HttpRequestUtil.PostDate(getActivity(), "1", "86"+ICallApplication.USERNAME,restaurant, address, url,
						description, dateTime, object_index+"", ICallApplication.mapX,
						ICallApplication.mapY, type_index+"", "", handler);
			}
		}
		
	}
}
