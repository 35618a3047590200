/*
 * Builds the travel date form: tapping a row either opens a full-screen popup with a wheel picker
 * or starts a picker activity, and each choice is written to a row label and to a field. A
 * broadcast with the post4 action triggers submission. The receiver checks every label against its
 * placeholder, turns the chosen day offset, hour and minute into a yyyy-MM-dd HH:mm string and
 * posts the form. The reply comes back through the handler, which opens the user's dates, offers
 * to overwrite an active date and resubmit, or shows the server message. Views, popups and the
 * receiver are set up once per cached root view, and the receiver is released in onDestroy.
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

public class TravelFragment extends Fragment implements OnClickListener{

	/**
	 * The position of each entry is what gets submitted, so index 0 is also the value used when
	 * the user never moves the wheel.
	 */
	private static final String[] OBJECTS = { "限男生", "限妹子", "不限" };
	private static final String[] NUMBERS = { "不限", "2人", "3-5人" };
	private static final String[] VEHICLE = { "不限", "自驾", "飞机" };
	/**
	 * Last item reported by the gender wheel; stays empty until the wheel reports a selection, and
	 * then the Done button shows OBJECTS[0] instead.
	 */
	private String object = ""; //性别
	private String type = ""; //交通方式
	private String number = "";
	private String day = ""; //日期
	/**
	 * Starting at "0" and "00" means a submit without touching the time wheels still builds a date
	 * at 0 hours 00 minutes.
	 */
	private String hour = "0"; //小时
	private String minute = "00"; //分钟
	/**
	 * Slot 0 is today, and initDays fills slots 1 to 6 with the next six days, so a slot's index
	 * equals its day offset from today.
	 */
	private String[] days = { "今天", "", "", "", "", "", "" };
	/**
	 * These indexes are sent to the server as strings and stay 0 until the matching wheel reports
	 * a selection.
	 */
	private int object_index = 0; //性别选择结果信息
	private int type_index = 0;
	private int people_index = 0; //预计人数选择结果信息
	private int vehicle_index = 0; //交通工具选择结果信息
	
	private PopupWindow popupWindow,popupWindow2,popupWindow3,popupWindow4;
	private View rootView,dialogView,dialogView2,dialogView3,dialogView4;	
	private RelativeLayout rl_time,rl_destination,rl_object,rl_number,rl_vehicle,rl_date_info,rl_set_out;
	private String[] hours, mins;
	
	private WheelView wv_main,wv_day,wv_hour,wv_min;
	
	private TextView tv_object,tv_type,tv_time,tv_number,tv_set_out,tv_description,tv_place;
	
	/**
	 * Day offset from today taken from the day wheel, from 0 to 6, and passed to the Utils date
	 * helpers on submit.
	 */
	private int time = 0; //时间选择0表示当天
	private String hh = "";
	private String mm = "";
	/**
	 * Kept in a field so that the overwrite retry in the handler resends exactly the time that was
	 * first submitted.
	 */
	private String dateTime = "";
	private MyReceiver myReceiver;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so initViews, and with it the receiver registration, runs
		// only once per fragment instance.
		if(rootView == null){
			System.out.println("onCreateView");
			rootView = inflater.inflate(R.layout.fragment_travel, null);
			initViews(rootView);
		}
		// A cached view may still be attached to the container of an earlier onCreateView, and
		// Android refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initViews(View v) {
		rl_time = (RelativeLayout) v.findViewById(R.id.rl_time);
		rl_set_out = (RelativeLayout) v.findViewById(R.id.rl_set_out);
		rl_destination = (RelativeLayout) v.findViewById(R.id.rl_destination);
		rl_object = (RelativeLayout) v.findViewById(R.id.rl_object);
		rl_number = (RelativeLayout) v.findViewById(R.id.rl_number);
		rl_vehicle = (RelativeLayout) v.findViewById(R.id.rl_vehicle);
		rl_date_info = (RelativeLayout) v.findViewById(R.id.rl_date_info);
		
		rl_time.setOnClickListener(this);
		rl_destination.setOnClickListener(this);
		rl_object.setOnClickListener(this);
		rl_number.setOnClickListener(this);
		rl_vehicle.setOnClickListener(this);
		rl_date_info.setOnClickListener(this);
		
		tv_object = (TextView) v.findViewById(R.id.tv_object);
		tv_type = (TextView) v.findViewById(R.id.tv_type);
		tv_description = (TextView) v.findViewById(R.id.tv_description);
		tv_time = (TextView) v.findViewById(R.id.tv_time);
		tv_set_out = (TextView) v.findViewById(R.id.tv_set_out);
		// The departure label is taken from the application-wide address when the views are built
		// and is submitted from this label.
		tv_set_out.setText(ICallApplication.address);
		tv_number = (TextView) v.findViewById(R.id.tv_number);
		tv_place = (TextView) v.findViewById(R.id.tv_place);
		
		hours = getResources().getStringArray(R.array.hour_arrays);
		mins = getResources().getStringArray(R.array.minute_arrays);
		
		initDays();
		initObDialogView();
		initVehicleDialogView();
		initNumberDialogView();
		initTimeDialogView();
		
		// Registered once here and unregistered in onDestroy; the receiver is what starts
		// submission.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lorvario.icalldate.post4");
		getActivity().registerReceiver(myReceiver, filter);
	}

	private void initDays() {
		// Each label joins month, day and weekday for the given offset, with 月 after the month and
		// 日 after the day, so days[1] describes tomorrow.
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
		// The three choice popups share one layout, and each builds its own wheel, listener and
		// Done button in the same pattern.
		wv_main.setOffset(1);
		wv_main.setItems(Arrays.asList(OBJECTS));
		wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				object = item;
				// The stored index is one less than the index the wheel reports, so a reported 2
				// becomes 1 and selects the second entry of OBJECTS.
				object_index = selectedIndex - 1;
			}
		});
		
		TextView tv_complete = (TextView) dialogView.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When the wheel was never moved the label shows the first entry, which matches
				// the index still being 0.
				if(object.equals("")){
					tv_object.setText(OBJECTS[0]);
				}else{
					tv_object.setText(object);
				}
				popupWindow.dismiss();
			}
		});
		// The popup starts empty; its content, size and background are set each time its row is
		// tapped in onClick.
		popupWindow  = new PopupWindow(getActivity());
	}

	private void initVehicleDialogView() {
		dialogView2 = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		// wv_main is reassigned here and in initNumberDialogView, so afterwards the field refers
		// only to the last wheel built, while each wheel keeps its own listener.
		wv_main = (WheelView) dialogView2.findViewById(R.id.main_wv);
		wv_main.setOffset(1);
		wv_main.setItems(Arrays.asList(VEHICLE));
		wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				type = item;
				vehicle_index = selectedIndex - 1;
			}
		});
		
		TextView tv_complete = (TextView) dialogView2.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(type.equals("")){
					tv_type.setText(VEHICLE[0]);
				}else{
					tv_type.setText(type);
				}
				popupWindow2.dismiss();
			}
		});
		popupWindow2  = new PopupWindow(getActivity());
	}

	private void initNumberDialogView() {
		dialogView4 = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		wv_main = (WheelView) dialogView4.findViewById(R.id.main_wv);
		wv_main.setOffset(1);
		wv_main.setItems(Arrays.asList(NUMBERS));
		wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				number = item;
				people_index = selectedIndex - 1;
			}
		});
		
		TextView tv_complete = (TextView) dialogView4.findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(number.equals("")){
					tv_number.setText(NUMBERS[0]);
				}else{
					tv_number.setText(number);
				}
				popupWindow4.dismiss();
			}
		});
		popupWindow4  = new PopupWindow(getActivity());
	}

	private void initTimeDialogView() {
		dialogView3 = getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time, null);
		wv_day = (WheelView) dialogView3.findViewById(R.id.wv_day);
		wv_day.setOffset(1);
		wv_day.setItems(Arrays.asList(days));
		wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				day = item;
				// With the same minus one as the other wheels, the third label reported as 3 gives
				// an offset of 2.
				time = selectedIndex -1;
			}
		});
		
		wv_hour = (WheelView) dialogView3.findViewById(R.id.wv_hour);
		wv_hour.setOffset(1);
		wv_hour.setItems(Arrays.asList(hours));
		wv_hour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				hour = item;
			}
		});
		
		wv_min = (WheelView) dialogView3.findViewById(R.id.wv_min);
		wv_min.setOffset(1);
		wv_min.setItems(Arrays.asList(mins));
		wv_min.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
				minute = item;
			}
		});
		
		TextView tv_complete2 = (TextView) dialogView3.findViewById(R.id.tv_complete2);
		tv_complete2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String day2 = "";
				String hour2 = "";
				String minut2 = "";
				// Any part still empty falls back to the first entry of its list, so an untouched
				// day shows today.
				if(day.equals("")){
					day2=days[0];
				}else{
					day2=day;
				}
				
				if(hour.equals("")){
					hour2=hours[0];
				}else{
					hour2=hour;
				}
				
				if(minute.equals("")){
					minut2=mins[0];
				}else{
					minut2=minute;
				}
				// The label shows the picked texts joined together, for example a day label, a
				// space, then hour:minute such as 9:30.
				tv_time.setText(day2+" "+hour2+":"+minut2);
				popupWindow3.dismiss();
			}
		});
		popupWindow3  = new PopupWindow(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The branch is chosen by resultCode, not by the request codes 300 and 500 used in
		// onClick; 30 brings a description extra and 50 a city extra.
		if (resultCode == 30) {
			// The description is kept in a field because the receiver submits this field, not the
			// label text.
			description = data.getStringExtra("description");
			tv_description.setText(description);
		}else if (resultCode == 50) {
			city = data.getStringExtra("city");
			tv_place.setText(city);
		}
	}
	
	private String address;
	private String description;
	private String city;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_object:
			// Each popup is configured the same way: full screen, touchable, not closed by outside
			// touches, centred on the screen, and closed only by its Done button.
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.FILL_PARENT);
			popupWindow.setWidth(LayoutParams.FILL_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_number:
			popupWindow4.setContentView(dialogView4);
			popupWindow4.setHeight(LayoutParams.FILL_PARENT);
			popupWindow4.setWidth(LayoutParams.FILL_PARENT);
			popupWindow4.setTouchable(true);
			popupWindow4.setOutsideTouchable(false);
			popupWindow4.setBackgroundDrawable(new BitmapDrawable());
			popupWindow4.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_vehicle:
			popupWindow2.setContentView(dialogView2);
			popupWindow2.setHeight(LayoutParams.FILL_PARENT);
			popupWindow2.setWidth(LayoutParams.FILL_PARENT);
			popupWindow2.setTouchable(true);
			popupWindow2.setOutsideTouchable(false);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_time:
			popupWindow3.setContentView(dialogView3);
			popupWindow3.setHeight(LayoutParams.FILL_PARENT);
			popupWindow3.setWidth(LayoutParams.FILL_PARENT);
			popupWindow3.setTouchable(true);
			popupWindow3.setOutsideTouchable(false);
			popupWindow3.setBackgroundDrawable(new BitmapDrawable());
			popupWindow3.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		case R.id.rl_destination:
			// The chosen city comes back through onActivityResult and fills tv_place.
			startActivityForResult(new Intent(getActivity(), CityListActivity.class), 500);
			break;
		case R.id.rl_date_info:
			Intent intent = new Intent(getActivity(), AppointmentNoteActivity.class);
			// Date type 3 is passed to the note screen, whose description returns through
			// onActivityResult.
			intent.putExtra("date_type", 3);
			startActivityForResult(intent, 300);
			break;
		default:
			break;
		}
	}
	
	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Pairs with the registration in initViews; the fragment's activity is still available
    	// during onDestroy.
    	getActivity().unregisterReceiver(myReceiver);
    }
	
	//收到广播后校验输入并提交约会
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fields are checked in this order, and only the first row still showing its
			// placeholder is reported before returning without posting.
			if(tv_time.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会时间", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_place.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择目的地", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(tv_object.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会对象", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_number.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择预计人数", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_type.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择交通工具", Toast.LENGTH_SHORT).show();
				return;
			}
			if(tv_description.getText().equals("请填写")){
				Toast.makeText(getActivity(), "请选择约会说明", Toast.LENGTH_SHORT).show();
				return;
			}
			//进行转换
			String date = Utils.getYear2(time)+"年"+Utils.getMounth2(time)+"月"+Utils.getDay(time)+"日"+hour+"时"+minute+"分";
			System.out.println("date="+date);
			// The parsed milliseconds are reformatted by msdf into yyyy-MM-dd HH:mm, the form that
			// is posted and reused on retry.
			dateTime = msdf.format(new Date(Utils.getTime(date)));
			System.out.println("dateTime="+dateTime);
			myProgressDialog = new MyProgressDialog(getActivity());
			myProgressDialog.show();
			// The last argument is empty on the first post; the overwrite retry in the handler
			// sends "1" with otherwise identical values.
			HttpRequestUtil.PostTravel(getActivity(), "86" + ICallApplication.USERNAME,description,tv_place.getText().toString(),dateTime,object_index+"", ICallApplication.mapX, 
					ICallApplication.mapY, tv_set_out.getText().toString(), people_index + "", vehicle_index+"", "", handler);
		}
	}
	
	private MyProgressDialog myProgressDialog;
	/**
	 * 处理网络请求返回结果
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed before the reply is inspected, whatever the message
			// type.
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
			}
			if(msg.what == ICallApplication.POST_DATE_TRAVEL){
				String result = (String) msg.obj;
				System.out.println(result);
				try{
					JSONObject jsonObject = new JSONObject(result);
					// getString throws when a key is missing, and the catch below then leaves the
					// form unchanged with no message.
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					// Code 0 means success: the server message is shown, the user's dates screen
					// opens and the hosting activity finishes.
					if(errcode.equals("0")){
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
						startActivity(new Intent(getActivity(),MyDateActivity.class));
						getActivity().finish();
					}else if(errcode.equals("2")){
						//已有进行中的约会,确认后覆盖提交
						ConfirmDialog dialog = new ConfirmDialog(getActivity(), "已有进行中的约会,是否覆盖?");
						dialog.show();
						// Confirming resends the stored dateTime and selections with the overwrite
						// flag "1", and its reply comes back to this same handler.
						dialog.getBtn_ok().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								dialog.dismiss();
								myProgressDialog = new MyProgressDialog(getActivity());
								myProgressDialog.show();
								HttpRequestUtil.PostTravel(getActivity(), "86" + ICallApplication.USERNAME, description,tv_place.getText().toString(), dateTime, object_index+"", ICallApplication.mapX, 
										ICallApplication.mapY, tv_set_out.getText().toString(), people_index + "", vehicle_index+"", "1",  handler);
								
							}
						});
					}else{
						// Any other code only shows the server message, and the form keeps its
						// values for another attempt.
						Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){}
			}
		}

	};
	
	/**
	 * As a field initializer it exists once the fragment is constructed, well before the receiver
	 * can use it.
	 */
	private SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
