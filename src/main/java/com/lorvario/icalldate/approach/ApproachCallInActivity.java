/*
 * Runs the screen for an incoming call, from ringing to hang-up. onCreate reads the caller number
 * from the launching intent and asks HttpRequestUtil for the caller's profile, which comes back to
 * the handler and is shown by setInfo. A broadcast receiver listens for call invite events:
 * CONNECTED switches the main button from answer to hang-up and starts TimeThread, while
 * TERMINATED or a "Not Found" or "Temporarily Unavailable" phrase closes the screen. The button,
 * mute box and speaker box all act on the static sessionid, and isCallpage is the flag that keeps
 * the timer thread running.
 */
package com.lorvario.icalldate.approach;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.util.MyEngine;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.json.JSONObject;

public class ApproachCallInActivity extends Activity implements View.OnClickListener ,
CompoundButton.OnCheckedChangeListener{

	private Button btn_start;
	private ImageView img_sex;
	private LinearLayout ll_age;
	private TextView tv_name;
	private TextView tv_age;
	private TextView tv_area;
	private TextView tv_theme;
	
	
	private TextView tv_time;
	private CircularImage img_head;
	private CheckBox cb_mute;
	private CheckBox cb_speaker;
	
	/**
	 * Static, so its value outlives this activity; it is read from the call service only while it
	 * still holds -1.
	 */
	public static long sessionid = -1;
	private String phoneNumber;
	
	/**
	 * Set true in onResume and false in onDestroy; TimeThread loops only while it is true.
	 */
	private boolean isCallpage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approach_calling);
		// The launching intent must carry extras with an "incomingnumber" entry, or this line
		// throws before any view is set up.
		phoneNumber = getIntent().getExtras().getString("incomingnumber");
		// The lookup reports back through the handler below, with what set to QUERY_INFO and the
		// raw JSON text as obj.
		HttpRequestUtil.QueryInfo(this, "86" + Utils.formatTelNum(phoneNumber),
				handler);
		if (sessionid == -1) {
			sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
		}
		initViews();
		IntentFilter intentFilter = new IntentFilter(
				NgnInviteEventArgs.ACTION_INVITE_EVENT);
		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(receiver, intentFilter);
	}
	
	private void initViews() {
		
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		// The button text doubles as call state: this answer label means onClick accepts the call,
		// and the receiver swaps in the hang-up label once the call connects.
		btn_start.setText("接听");
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_theme = (TextView) findViewById(R.id.tv_theme);
		img_sex = (ImageView) findViewById(R.id.img_sex);
		
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		img_head = (CircularImage) findViewById(R.id.img_head);
		
		cb_mute = (CheckBox) findViewById(R.id.cb_mute);
		cb_speaker = (CheckBox) findViewById(R.id.cb_speaker);
		
		cb_mute.setOnCheckedChangeListener(this);
		cb_speaker.setOnCheckedChangeListener(this);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages with any other what value are ignored.
			if (msg.what == ICallApplication.QUERY_INFO) {
				String result = (String) msg.obj;
				System.out.println(result);

				// Any missing key or malformed JSON throws here and is swallowed, so the views
				// simply keep their layout defaults.
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("errcode").equals("0")) {
						// The profile is shown only when errcode is "0" and headImg is not the
						// literal text "null"; for example
						// {"errcode":"0","value":{"headImg":"a.jpg","sex":"1",...}} reaches
						// setInfo with "a.jpg".
						if (!jsonObject.getJSONObject("value").getString("headImg")
								.equals("null")
								&& jsonObject.getJSONObject("value").getString("headImg") != null) {
							String url = jsonObject.getJSONObject("value").getString(
									"headImg");
							String sex = jsonObject.getJSONObject("value").getString("sex");
							String age = jsonObject.getJSONObject("value").getString("age");
							String region = jsonObject.getJSONObject("value").getString(
									"region");
							String nickName = jsonObject.getJSONObject("value").getString(
									"nickName");
							String sign = jsonObject.getJSONObject("value").getString("sign");
							System.out.println("headImg ==" + url);
							setInfo(nickName, age, region, sign, sex, url);
						}
					}
				} catch (Exception e) {
				}
			}

		}
	};
	
	private void setInfo(String name,String age,String area,String sign,String sex,String headImg){
		tv_name.setText(name);
		tv_age.setText(age);
		tv_area.setText(area);
		tv_theme.setText(sign);
		
		// Only "0" selects the female backgrounds; any other sex value, including an empty one,
		// gets the male ones.
		if(sex.equals("0")){
			ll_age.setBackgroundResource(R.drawable.headpic_female);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_female);
		}else{
			ll_age.setBackgroundResource(R.drawable.headpic_male);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_male);
		}

		// headImg is a relative path that is appended to a fixed server prefix.
		Utils.displayImage(img_head,"http://203.0.113.10:8080/icextension/"+headImg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// Comparing the label text decides whether this tap accepts or ends the call.
			if(btn_start.getText().toString().equals("接听")){
				try {
					MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
				} catch (Exception e) {
					
				}
			}else if(btn_start.getText().toString().equals("挂断")){
				try {
					MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
				} catch (Exception e) {
					e.printStackTrace();
					// If hanging up fails with the stored id, the id is fetched again from the
					// call service and the hang-up is tried once more.
					sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
					try {
						MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// The screen closes even when both hang-up attempts throw.
				finish();
			}
			
			break;

		default:
			break;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NgnInviteEventArgs.ACTION_INVITE_EVENT)) {
				System.out.println("join invite_event broadcast!");
				NgnInviteEventArgs args = intent
						.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
				String terminateInfo = args.getPhrase();
				System.out.println("terminateInfo:::" + terminateInfo);
				// These two failure phrases close the screen before the event type is even
				// checked.
				if ("Not Found".equals(terminateInfo)
						|| "Temporarily Unavailable".equals(terminateInfo)) {
					finish();
				} else {
					try {
						System.out.println("args.getEventType() "
								+ args.getEventType());
						switch (args.getEventType()) {
						case CONNECTED: {
							System.out.println("CONNECTED");
							btn_start.setText("挂断");
							tv_time.setVisibility(View.VISIBLE);
							// This Handler is created inside onReceive, which runs on the main
							// thread, so its messages update tv_time on the UI thread.
							new TimeThread(new Handler() {
								public void handleMessage(android.os.Message msg) {
									System.out.println((String) msg.obj);
									tv_time.setText((String) msg.obj);
								};
							}).start();//开始计时
							
							break;
						}
						case TERMINATED:
							finish();
							break;
						default:
							break;
						}
					}

					catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
	};
	
	class TimeThread extends Thread {
		private Handler handler;// 负责任务线程更新界面主线程
		private SimpleDateFormat msdf = new SimpleDateFormat("mm:ss");// 定义时间格式

		public TimeThread(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void run() {
			long firsttime = System.currentTimeMillis();
			// The loop ends only after onDestroy clears isCallpage, so the thread can send up to
			// one more tick after the screen is gone.
			while (isCallpage) {
				try {
					this.sleep(1000);// 休眠1秒，每隔1秒刷新一次界面
				} catch (InterruptedException e) {
				}
				// The time is measured from the thread's start, not from the moment the call
				// began.
				long callingtime = System.currentTimeMillis() - firsttime;// 通话时间
																			// 单位毫秒
				Message msg = new Message();// message为消息传递对象object
				msg.obj = TimeFormat(callingtime);// 将格式化后的时间字符串传递给主线程
				this.handler.sendMessage(msg);// 通知主线程更新界面
			}
		}

		// 时间格式化 传递毫秒数值 传回mm:ss格式的字符串，超过一小时则前加小时数
		private Object TimeFormat(long callingtime) {
			// The hour prefix is added only above 3,600,000 ms, so exactly one hour shows as
			// "00:00". Minutes and seconds come from the mm:ss pattern, so 75,000 ms gives "01:15"
			// when the default time zone's offset is a whole number of hours.
			return callingtime > 3600000 ? (callingtime / 3600000) + ":"
					+ msdf.format(new Date(callingtime)) : msdf
					.format(new Date(callingtime));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag here is what stops TimeThread's loop.
		isCallpage = false;
		if(receiver != null)
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		isCallpage = true;
		super.onResume();
	}

	private void setSpeakerphoneOn(boolean on){
		final AudioManager audiomanager = NgnApplication.getAudioManager();
		// Below SDK level 5 the audio path is picked with setRouting; newer levels use
		// setSpeakerphoneOn.
		if (NgnApplication.getSDKVersion() < 5){
			audiomanager.setRouting(AudioManager.MODE_IN_CALL, 
					on ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE, 
					AudioManager.ROUTE_ALL);
		}
		else {
			// On devices flagged for this, the speaker state is set while the mode is briefly
			// switched to in-call, and the mode is then put back to normal.
			if(NgnApplication.useSetModeToHackSpeaker()){
				audiomanager.setMode(AudioManager.MODE_IN_CALL);
				audiomanager.setSpeakerphoneOn(on);
				audiomanager.setMode(AudioManager.MODE_NORMAL);
			}
			else{
				audiomanager.setSpeakerphoneOn(on);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling the superclass keeps the base class's back handling
			// from running here.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_mute:
			// The mute state of the session follows the box's checked state, so each toggle sends
			// true or false to the call service.
			if(cb_mute.isChecked()){
				MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true);
			}else{
				MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false);
			}
			break;
		case R.id.cb_speaker:
			if(cb_speaker.isChecked()){
				try {
					MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, true);
				} catch (Exception e) {
				}
			}else{
				try {
					MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, false);
				} catch (Exception e) {
				}
			}
			break;

		default:
			break;
		}
	}
}
