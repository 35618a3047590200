/*
 * Three pop-up wheel pickers (object, payment type, time) and two child activities (place,
 * description) fill the labels and the fields. On the broadcast, the receiver validates the
 * labels, turns the chosen day offset, hour and minute into a "yyyy-MM-dd HH:mm" string, and posts
 * everything through HttpRequestUtil.PostDate with handler as the callback. The handler reads
 * errcode from the JSON reply: 0 opens MyDateActivity, 2 asks for confirmation and posts again
 * with last argument "1", and other codes show errmsg. These paths share the fields filled by the
 * pickers and child results, so a retry resends the same values, including the stored dateTime.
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

/**
 * Form for an eating date. It collects the time, place, object, payment type and description, and
 * posts them when the "com.lorvario.icalldate.post1" broadcast arrives.
 */
public class EatFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * These are the wheel items for the object and type pickers; the index the wheel reports,
	 * minus one, is what gets sent as object_index or type_index.
	 */
	private static final String[] OBJECTS = new String[] {"限男生", "限妹子", "不限"};
	private static final String[] TYPES = new String[] {"我买单", "求请客", "AA"};

    private View rootView,dialogView,dialogView2,dialogView3;
    private PopupWindow popupWindow,popupWindow2,popupWindow3;
    private WheelView wv_main,wv_day,wv_hour,wv_min;
    private RelativeLayout rl_time,rl_place,rl_object,rl_type,rl_date_info;
    private TextView tv_object,tv_type,tv_description,tv_time,tv_place;
    private MyProgressDialog myProgressDialog;
    private MyReceiver myReceiver;
    
    /**
     * object, type and day hold the item text last reported by their wheel; empty means the wheel
     * never reported, and the complete buttons then fall back to the first entry.
     */
    private String object=""; //约会对象
    private String type=""; //约会类型
    private String day="";
    /**
     * hour and minute start at "0" and "00" and are what the post uses, even if the time dialog's
     * complete button was never pressed.
     */
    private String hour="0"; //约会时间
    private String minute="00";
    /**
     * Index 0 keeps its literal text; initDays fills indexes 1 to 6.
     */
    private String[] days=new String[]{"今天","","","","","",""};
    private String[] hours,mins;
    private int object_index=0,  //约会对象
    		type_index=0;   //约会类型
    /**
     * This is the day offset passed to the Utils date helpers when posting; it stays 0 until the
     * day wheel reports.
     */
    private int time=0;
    /**
     * description, restaurant, address and url come from child activity results and stay null
     * until those return.
     */
    private String description,url,address,restaurant;
    private String hh="",mm="";
    /**
     * dateTime is kept in a field so the confirm-and-retry path in handler resends the time
     * computed by the last broadcast.
     */
    private String dateTime="";
    
    private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
	    	// Every message dismisses the progress dialog first, before the reply is inspected.
	    	if(myProgressDialog!=null)
	    		myProgressDialog.dismiss();
	    	
	    	if(msg.what==ICallApplication.POST_DATE){
	    		String result = (String) msg.obj;
	    		System.out.println(result);
	            JSONObject jsonObject;
	            String errcode,errmsg;
	            try {
	    			jsonObject = new JSONObject(result);
	    			errcode=jsonObject.getString("errcode");
	    			errmsg=jsonObject.getString("errmsg");
	    			if(errcode.equals("0")){
	    				Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
	    				// Success opens MyDateActivity and finishes the host activity, which
	    				// destroys this fragment and so unregisters its receiver in onDestroy.
	    				startActivity(new Intent(getActivity(),MyDateActivity.class));
	    				getActivity().finish();
	    			}else if(errcode.equals("2")){
	    				 final ConfirmDialog dialog=new ConfirmDialog(getActivity(),"已有进行中的约会,是否覆盖?");
	    				 dialog.show();
	    					dialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(View v) {
	    							
	    							dialog.dismiss();
	    							myProgressDialog=new MyProgressDialog(getActivity());
	    							myProgressDialog.show();
	    					    	// This resends the same fields as the broadcast's post,
	    					    	// differing only in the last argument, "1" instead of "".
	    					    	HttpRequestUtil.PostDate(getActivity(), "0", "86"+ICallApplication.USERNAME, restaurant, address, url, description, dateTime, object_index+"", ICallApplication.mapX, ICallApplication.mapY, type_index+"", "1", handler);
	    						}
	    					});
	    			}else {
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
    	
        // The view and everything set up in initViews, including the receiver registration, are
        // created once per fragment instance; later calls reuse rootView.
        if (rootView == null) {
        	System.out.println("onCreateView");
            rootView = inflater.inflate(R.layout.fragment_eat, null);
            initViews(rootView);
            
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
        	System.out.println("parent");
            parent.removeView(rootView);
        }

        return rootView;
    }
    
    private void initViews(View v){
    	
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
    	
    	hours=getResources().getStringArray(R.array.hour_arrays);
    	mins=getResources().getStringArray(R.array.minute_arrays);
    	
    	// hours, mins and days must be filled before initTimeDialogView passes them to the wheels.
    	initDays();
    	initObDialogView();
    	initTypeDialogView();
    	initTimeDialogView();
    	
    	// Because initViews runs once per instance, this single registration pairs with the single
    	// unregister in onDestroy.
    	myReceiver=new MyReceiver();
    	IntentFilter intentFilter=new IntentFilter();
    	intentFilter.addAction("com.lorvario.icalldate.post1");
    	getActivity().registerReceiver(myReceiver, intentFilter);
    }
    
    private void initDays(){
    	// Each entry n from 1 to 6 is built the same way: the month text, "月", the day, "日", then
    	// the week text, all from Utils called with n.
    	days[1]=new StringBuilder().append(Utils.getMounth2(1)).append("月")
    	.append(Utils.getDay(1)).append("日").append(Utils.getWeek(1)).toString();
    	days[2]=new StringBuilder().append(Utils.getMounth2(2)).append("月")
    	.append(Utils.getDay(2)).append("日").append(Utils.getWeek(2)).toString();
    	days[3]=new StringBuilder().append(Utils.getMounth2(3)).append("月")
    	.append(Utils.getDay(3)).append("日").append(Utils.getWeek(3)).toString();
    	days[4]=new StringBuilder().append(Utils.getMounth2(4)).append("月")
    	.append(Utils.getDay(4)).append("日").append(Utils.getWeek(4)).toString();
    	days[5]=new StringBuilder().append(Utils.getMounth2(5)).append("月")
    	.append(Utils.getDay(5)).append("日").append(Utils.getWeek(5)).toString();
    	days[6]=new StringBuilder().append(Utils.getMounth2(6)).append("月")
    	.append(Utils.getDay(6)).append("日").append(Utils.getWeek(6)).toString();
    }
	
	private void initObDialogView(){
		
		dialogView=getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		
        wv_main = (WheelView) dialogView.findViewById(R.id.main_wv);
        wv_main.setOffset(1);
        wv_main.setItems(Arrays.asList(OBJECTS));
        // The listener updates object and object_index whenever the wheel reports, before complete
        // is pressed; complete only copies the text into tv_object.
        wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
                object=item;
                // For example, a reported index of 1 gives object_index 0.
                object_index=selectedIndex-1;
            }
        });
        
        TextView tv_complete=(TextView) dialogView.findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the wheel never reported, the label shows OBJECTS[0] while object_index keeps
				// its initial 0.
				if(object.equals("")){
					tv_object.setText(OBJECTS[0]);
				}else{
					tv_object.setText(object);
				}
				popupWindow.dismiss();
			}
		});
        
        // The popup is only constructed here; its content, size and background are set each time
        // rl_object is clicked.
        popupWindow = new PopupWindow(getActivity());
		
	}
	
private void initTypeDialogView(){
		
		dialogView2=getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_type, null);
		
        // wv_main is reassigned to this second wheel, so after initViews it refers to the type
        // wheel.
        wv_main = (WheelView) dialogView2.findViewById(R.id.main_wv);
        wv_main.setOffset(1);
        wv_main.setItems(Arrays.asList(TYPES));
        wv_main.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
                type=item;
                type_index=selectedIndex-1;
            }
        });
        
        TextView tv_complete=(TextView) dialogView2.findViewById(R.id.tv_complete);
        tv_complete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("")){
					tv_type.setText(TYPES[0]);
				}else{
					tv_type.setText(type);
				}
				popupWindow2.dismiss();
			}
		});
        
        popupWindow2 = new PopupWindow(getActivity());
		
	}

private void initTimeDialogView(){
	
	dialogView3=getActivity().getLayoutInflater().inflate(R.layout.dialog_choose_time, null);
	
    wv_day = (WheelView) dialogView3.findViewById(R.id.wv_day);
    wv_day.setOffset(1);
    wv_day.setItems(Arrays.asList(days));
    wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
            day=item;
            // time is the reported index minus one; the posting code passes it to the same Utils
            // helpers that built days.
            time=selectedIndex-1;
        }
    });
    
    wv_hour = (WheelView) dialogView3.findViewById(R.id.wv_hour);
    wv_hour.setOffset(1);
    wv_hour.setItems(Arrays.asList(hours));
    wv_hour.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
            // hour and minute keep the raw item text, which later goes straight into the date
            // string given to Utils.getTime.
            hour=item;
        }
    });
    
    wv_min = (WheelView) dialogView3.findViewById(R.id.wv_min);
    wv_min.setOffset(1);
    wv_min.setItems(Arrays.asList(mins));
    wv_min.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
        @Override
        public void onSelected(int selectedIndex, String item) {
            Log.d("ManualParkingActivity", "selectedIndex: " + selectedIndex + ", item: " + item);
            minute=item;
        }
    });
    
    TextView tv_complete=(TextView) dialogView3.findViewById(R.id.tv_complete2);
    tv_complete.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String day2,hour2,minute2;
			// Only the label text is built here; the posted time comes from time, hour and minute,
			// which the wheel listeners have already set.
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
				minute2=mins[0];
			}else{
				minute2=minute;
			}
			tv_time.setText(new StringBuilder().append(day2).append(" ")
					.append(hour2).append(":").append(minute2).toString());
			popupWindow3.dismiss();
		}
	});
    
    popupWindow3 = new PopupWindow(getActivity());
	
}
	
	/**
	 * This dispatches on result code, not request code: 30 comes from AppointmentNoteActivity with
	 * "description", and 40 carries restaurant, address and url for the place.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==30){
			description=data.getStringExtra("description");
			tv_description.setText(description);
		}else if(resultCode==40){
			restaurant=data.getStringExtra("restaurant");
			address=data.getStringExtra("address");
			url=data.getStringExtra("url");
			tv_place.setText(restaurant);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//选择约会对象
		case R.id.rl_object:
			// Each click re-applies the same content, full-screen size and background before
			// showing the popup centred on the clicked row.
			popupWindow.setContentView(dialogView);
			popupWindow.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
			
			//选择约会时间
		case R.id.rl_time:
			popupWindow3.setContentView(dialogView3);
			popupWindow3.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow3.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow3.setTouchable(true);
			popupWindow3.setOutsideTouchable(false);
			popupWindow3.setBackgroundDrawable(new BitmapDrawable());
			popupWindow3.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
			
			//选择约会地点
		case R.id.rl_place:
			Intent intent = new Intent(getActivity(),LocationChooseActivity.class);
			intent.putExtra("meituan", "http://i.meituan.com/wuxi?cid=1&stid=_b1&cateType=poi&key=YOUR_MEITUAN_KEY&url=http%3A%2F%2Fi.meituan.com");
			// Request code 400 is passed, but the reply is recognised only by result code 40 in
			// onActivityResult.
			intent.putExtra("type", 1);
			startActivityForResult(intent, 400);
			break;
			
			//选择约会类型
		case R.id.rl_type:
			popupWindow2.setContentView(dialogView2);
			popupWindow2.setHeight(LayoutParams.MATCH_PARENT);
			popupWindow2.setWidth(LayoutParams.MATCH_PARENT);
			popupWindow2.setTouchable(true);
			popupWindow2.setOutsideTouchable(false);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
			
		//约会说明
		case R.id.rl_date_info:
			Intent intent2=new Intent(getActivity(),AppointmentNoteActivity.class);
			// date_type 0 selects the first preset list in AppointmentNoteActivity; its result
			// code 30 fills tv_description.
			intent2.putExtra("date_type", 0);
			startActivityForResult(intent2,300);
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}
	
	//定义广播接收者
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The labels are checked in order, and the first one still showing the literal unset
			// text triggers a toast naming the missing field; no post is made until all five have
			// changed.
			if(tv_time.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会时间", Toast.LENGTH_SHORT).show();
				return;
			}if(tv_place.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会地点", Toast.LENGTH_SHORT).show();
				return;
			}if(tv_object.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会对象", Toast.LENGTH_SHORT).show();
				return;
			}if(tv_type.getText().equals("请选择")){
				Toast.makeText(getActivity(), "请选择约会类型", Toast.LENGTH_SHORT).show();
				return;
			}if(tv_description.getText().equals("请填写")){
				Toast.makeText(getActivity(), "请选择约会说明", Toast.LENGTH_SHORT).show();
				return;
			}
			//时间转换
			String date=new StringBuilder().append(Utils.getYear2(time)).append("年")
			.append(Utils.getMounth2(time)).append("月").append(Utils.getDay(time))
			.append("日").append(hour).append("时")
			.append(minute).append("分").toString();
			System.out.println("date="+date);
			
			dateTime=msdf.format(new Date(Utils.getTime(date)));
			System.out.println("dateTime="+dateTime);
			
	    	myProgressDialog=new MyProgressDialog(getActivity());
			myProgressDialog.show();
	    	// The first post passes "" as the last argument; a reply with errcode 2 leads to the
	    	// retry in handler with "1".
	    	HttpRequestUtil.PostDate(getActivity(), "0", "86"+ICallApplication.USERNAME, restaurant, address, url, description, dateTime, object_index+"", ICallApplication.mapX, ICallApplication.mapY, type_index+"", "", handler);

		}
		
	}
	
	/**
	 * This formatter is used only in onReceive to produce dateTime.
	 */
	private SimpleDateFormat msdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
}
