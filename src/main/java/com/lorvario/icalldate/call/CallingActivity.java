/*
 * Shows the outgoing-call screen for the number passed in the intent, logs it as an outgoing call,
 * sends the server the callback, area and head-image requests, then waits for the callback to
 * ring. A Timer drives a countdown through mhandler, and if the broadcast receiver has seen no
 * ringing when it reaches 0, the number is dialed through the SIM instead. A PhoneStateListener
 * answers a ringing call when the "icall_call_back" preference allows it, and closes the screen
 * once the phone goes off hook, or goes idle after ringing. The receiver, listener and countdown
 * share isCallBack and isIncall, and onDestroy stops all three.
 */
package com.lorvario.icalldate.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.util.MyEngine;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.json.JSONObject;

/**
 * 正在呼叫的界面  挂断
 */
public class CallingActivity extends Activity implements View.OnClickListener {

	private MyPhoneReceiver myPhoneReceiver ;
	
	public static long sessionid = -1;
	private ITelephony mITelephony;
	private TelephonyManager telManager;
	private MyPhoneStateChangeLis phoneStateChangeLis;
	private Handler mHandler;
	
	/**
	 * Set by the listener when any call rings. After that, the idle state closes the screen and
	 * the delayed SIM dial is skipped.
	 */
	private boolean isIncall = false;
	
	/**
	 * Tracks whether myPhoneReceiver is registered, so unregisterIt runs at most once, from either
	 * the end of the countdown or onDestroy.
	 */
	private boolean isRegister = false;

	private Button key_hand_up;

	private TextView call_name;
	private TextView call_number;
	private String phoneNumber; 
	private TextView tv_call_back;
	private Timer timer;
	/**
	 * Countdown value sent as the message code. It starts at 10 and drops by one each second, so
	 * the message with code 0 arrives about 10 s after click().
	 */
	private int jishi = 10;
	private TextView tv_area;
	
	private CircularImage img_headpic;

	/**
	 * Set by the broadcast receiver when it sees a ringing state. If it is still false when the
	 * countdown reaches 0, the SIM fallback is scheduled.
	 */
	private boolean isCallBack = false;
	
	/**
	 * Handles two server replies. GET_AREA is XML, and the city is shown only when retmsg contains
	 * "OK" and city is non-empty. QUERY_INFO is JSON whose headImg path is appended to the server
	 * base before loading. Any parse error is swallowed, so the views keep what initViews set.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ICallApplication.GET_AREA) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					String retmsg =  Utils.getXmlContent(result, "retmsg");
					if(retmsg.contains("OK")){
						String city =  Utils.getXmlContent(result, "city");
						if(city!=null && !city.equals("")){
							tv_area.setText(Utils.getXmlContent(result, "city").trim());
						}
					}
				} catch (Exception e) {
				}
			}else if(msg.what == ICallApplication.QUERY_INFO){
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only errcode "0" counts as success.
					if (jsonObject.getString("errcode").equals("0")) {
						JSONObject json = jsonObject.getJSONObject("value");
						String url = json.getString("headImg");
						Utils.displayImage(img_headpic, "http://203.0.113.10:8080/icextension/"+url);
					}
				} catch (Exception e) {
				}
			}
		}
	};
	
	/**
	 * Stores an outgoing entry in the engine's call history, with the remote party written as
	 * "sip:<number>@<number>" and the bare number as the display name.
	 */
	private void addCalllog(String phoneNumber) {
		
		NgnHistoryAVCallEvent event = new NgnHistoryAVCallEvent(false, "sip:"+phoneNumber+"@"+phoneNumber);
		event.setDisplayName(phoneNumber);
		event.setStatus(NgnHistoryEvent.StatusType.Outgoing);
		MyEngine.getInstance().getCallHistoryService().addCallHistory(event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_out);
		// The starting intent must carry a "phonenumber" extra, the key CalllogDetailsActivity
		// sets.
		phoneNumber = getIntent().getExtras().getString("phonenumber");
		addCalllog(phoneNumber);
		// The receiver is registered before the countdown starts, so a ringing callback can set
		// isCallBack from the first tick on.
		registerIt();
		click();
		// Timer ticks and server replies are handled on the main thread only after onCreate
		// returns, so the views they touch are found by then.
		initViews();
		initDialLayout();
		ICallApplication.isCalllogResume = true;
		HttpRequestUtil.GetArea(this, phoneNumber, handler);
		HttpRequestUtil.QueryInfo(this, "86" + phoneNumber, handler); 
		HttpRequestUtil.CallBack(this,ICallApplication.USERNAME,phoneNumber, handler);
		
		autoAnswer();
	}
	
	/**
	 * 监听来电以便自动接听回拨电话
	 */
	public void autoAnswer(){
		// mHandler posts the answering runnable onto the main thread.
		this.mHandler = new Handler();
		this.telManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		try {
			// getITelephony is a hidden TelephonyManager method, reached by reflection.
			// mITelephony is used only on API levels below Gingerbread.
			Method localMethod = TelephonyManager.class
					.getDeclaredMethod("getITelephony",
							new Class[0]);
			localMethod.setAccessible(true);
			this.mITelephony = ((ITelephony) localMethod.invoke(
					this.telManager, new Object[0]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.phoneStateChangeLis = new MyPhoneStateChangeLis();
		// The listener is called with the current state as soon as it is registered.
		this.telManager.listen(this.phoneStateChangeLis, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void initViews() {
		call_name = (TextView) findViewById(R.id.call_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		String contactName = ICallApplication.CONTACTS.get(Utils.formatTelNum(phoneNumber));
		if(contactName != null && !contactName.equals("")){
			call_name.setText(contactName);
		}else{
			call_name.setText("未知");
		}
		call_number = (TextView) findViewById(R.id.call_number);
		call_number.setText(Utils.formatTelNum(phoneNumber));
		tv_call_back = (TextView) findViewById(R.id.tv_call_back);
		tv_call_back.setText("正在接通中,请稍候...");
		img_headpic = (CircularImage) findViewById(R.id.call_headpic);
	}

	private void initDialLayout() {
		key_hand_up = (Button) findViewById(R.id.key_dial);
		key_hand_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_dial:
			// The hang-up button only closes this screen. onDestroy then stops the listener, timer
			// and receiver, and a pending SIM dial sees isFinishing() and does nothing.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// telManager is null if autoAnswer never ran.
		if (this.telManager != null) {
			// LISTEN_NONE stops the listener before the activity is gone.
			this.telManager.listen(this.phoneStateChangeLis, PhoneStateListener.LISTEN_NONE);
		}
		if(timer!=null){
			timer.cancel();
		}
		
		if(isRegister){
			unregisterIt();
		}
		
		super.onDestroy();
	}

	/**
	 * Sends a headset button press and release, then a headset unplug, as ordered broadcasts, with
	 * the same key as the fallback below.
	 */
	public synchronized void answerRingingCall2() {
		try {
			Log.d("callsky", "answerRingingCall2");
			Intent localIntent2 = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent2.putExtra("android.intent.extra.KEY_EVENT",localKeyEvent1);
			sendOrderedBroadcast(localIntent2,"android.permission.CALL_PRIVILEGED");
			Intent localIntent3 = new Intent("android.intent.action.MEDIA_BUTTON");
			KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			localIntent3.putExtra("android.intent.extra.KEY_EVENT",localKeyEvent2);
			sendOrderedBroadcast(localIntent3,"android.permission.CALL_PRIVILEGED");
			Intent localIntent4 = new Intent("android.intent.action.HEADSET_PLUG");
			// With FLAG_RECEIVER_REGISTERED_ONLY, the unplug notice with state 0 reaches only
			// receivers registered at runtime.
			localIntent4.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			localIntent4.putExtra("state", 0);
			localIntent4.putExtra("microphone", 1);
			localIntent4.putExtra("name", "Headset");
			sendOrderedBroadcast(localIntent4,"android.permission.CALL_PRIVILEGED");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super means Back never closes this screen. Only the
		// button or a call-state change does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册广播接收者
	 */
	public void registerIt() {
		isRegister = true;
		Log.i("RegisterActivity", "registerIt");
		myPhoneReceiver = new MyPhoneReceiver();
		// 创建IntentFilter
		IntentFilter intentFilter = new IntentFilter();
		// 指定BroadcastReceiver监听的Action
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		// 设置BroadcastReceiver优先级，
		intentFilter.setPriority(Integer.MAX_VALUE);
		// 注册BroadcastReceiver
		registerReceiver(myPhoneReceiver, intentFilter);
	}
	/**
	 * 移除广播接收者
	 */
	public void unregisterIt() {
		isRegister = false;
		Log.i("RegisterActivity", "unregisterIt");
		unregisterReceiver(myPhoneReceiver);
	}

	/**
	 * 广播接收者
	 */
	class MyPhoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				//读取当前状态
				String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				// The state comes from getCallState rather than from the intent extras. The local
				// phoneNumber is the incoming number, not the dialed one.
				TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				int state = telephony.getCallState();
				//根据电话状态进行相应操作
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						Log.i("RegisterActivity", "[Broadcast]电话挂断="+phoneNumber);
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						Log.i("RegisterActivity", "[Broadcast]通话中="+phoneNumber);
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						Log.i("RegisterActivity", "[Broadcast]等待接电话="+phoneNumber);
						//回拨来电已到达
						isCallBack = true;
						break;
				}
				
			}
			
		}
	}
	
	public void click() {
		// Restarts the count at 10. Ticks fire at 0, 1000, 2000 ms and so on, sending the codes
		// 10, 9, …, 0, so 0 is the eleventh message, about 10 s in.
		jishi = 10;
		timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
            	// The decrement runs on the timer thread, and the message is handled on the main
            	// thread.
            	mhandler.sendEmptyMessage(jishi--);
            }

        }, 0, 1000);
	}

	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int i = msg.what;
			// Codes 10 to 1 are ignored, and only the final tick acts.
			if (i == 0) {
				if(isRegister){
					// Once the receiver is removed, a later ringing no longer changes isCallBack.
					// The PhoneStateListener keeps running.
					unregisterIt();
				}
				// If no call rang within the countdown, the number is dialed through the SIM after
				// 2 s, unless the screen was closed or the callback rang meanwhile. The resulting
				// OFFHOOK state then closes this screen.
				if(!isCallBack){
					tv_call_back.setText("因网络原因正在为您从sim卡路由呼叫对方");
					Handler handler = new Handler();
					//新建Runnable对象，作为要运行的代码
					Runnable runnable = 
							new Runnable() 
							{
								@Override
								public void run() 
								{
									if (isIncall || isFinishing()) {
										return;
									}
									Intent intent = new Intent(
							                "android.intent.action.CALL",
							                Uri.parse("tel:" + phoneNumber));
									startActivity(intent);
								}
							};
							//设置2s后运行
							handler.postDelayed(runnable, 2000);
				}
				// Stops further ticks once the count has reached 0.
				timer.cancel();
			}
		}
	};

	/**
	 * 电话状态改变时：来电振铃则自动接听，接通或通话结束后关闭界面
	 */
	class MyPhoneStateChangeLis extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:// 空闲
				// Idle closes the screen only after ringing was seen. The listener reports the
				// current state when it is registered, and that is usually idle.
				if (CallingActivity.this.isIncall) {
					CallingActivity.this.finish();
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:// 振铃
				System.out.println("CALL_STATE_RINGING");
				CallingActivity.this.isIncall = true;
				
				// The preference counts as on when it was never set.
				boolean is_answer = SharedPreferenceUtil.getInstance(CallingActivity.this).getBoolean("icall_call_back", true);
				if(is_answer){
					CallingActivity.this.mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								// Below Gingerbread the hidden interface silences and answers
								// directly. From Gingerbread on, answerRingingCall2 sends
								// headset-button broadcasts, and the catch sends only the button
								// press and release.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
								  CallingActivity.this.mITelephony.silenceRinger();
								  CallingActivity.this.mITelephony.answerRingingCall();
								} else {
									CallingActivity.this.answerRingingCall2();
								}
							} catch (RemoteException localRemoteException) {
								localRemoteException.printStackTrace();
								Intent localIntent2 = new Intent(Intent.ACTION_MEDIA_BUTTON);
								KeyEvent localKeyEvent1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
								localIntent2.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent1);
								sendOrderedBroadcast(localIntent2, "android.permission.CALL_PRIVILEGED");
								Intent localIntent3 = new Intent(Intent.ACTION_MEDIA_BUTTON);
								KeyEvent localKeyEvent2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
								localIntent3.putExtra(Intent.EXTRA_KEY_EVENT, localKeyEvent2);
								sendOrderedBroadcast(localIntent3, "android.permission.CALL_PRIVILEGED");
							}
						}
					}, 0L);
				}
				
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
				// Off hook means a call is active, either the answered callback or the SIM dial,
				// so this screen is closed.
				CallingActivity.this.finish();
				break;
			}
		}
	}
	
}
