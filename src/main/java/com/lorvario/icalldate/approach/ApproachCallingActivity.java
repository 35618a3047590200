/*
 * Dials the number from the launch intent as soon as the screen opens, shows the callee's profile,
 * and offers hang-up, mute, speaker and add-friend controls. onCreate starts the call and asks the
 * IM service to look the number up. The reply arrives in onMessage, which stores the matched
 * userid and enables the add-friend button. Call progress reaches the invite broadcast receiver: a
 * connect starts TimeThread, which posts the elapsed time to tv_time each second while isCallpage
 * is true, and a termination finishes the activity with result 30. The static sessionid is passed
 * to every call control.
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
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.util.MyEngine;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;

public class ApproachCallingActivity extends Activity implements
		View.OnClickListener,CompoundButton.OnCheckedChangeListener,IMessageListener {

	private Button btn_start, btn_add_friend;
	private LinearLayout ll_age;
	private TextView tv_name, tv_age, tv_area, tv_theme,tv_time;
	private ImageView img_sex;
	private CircularImage img_head;
	/**
	 * Set true in onResume and false in onDestroy; it is TimeThread's loop condition, so clearing
	 * it is what ends the timer thread.
	 */
	private boolean isCallpage=false;
	/**
	 * Static, so it is shared by every instance; it holds -1 until makeVoiceCall returns a
	 * session.
	 */
	public static long sessionid = -1;
	private CheckBox cb_mute;
	private CheckBox cb_speaker;
	private String phoneNumber;
	/**
	 * An empty string means no IM record matched yet; both onClick and onMessage test against "".
	 */
	private String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approach_calling);

		// The extras bundle and the "sex" and "phonenumber" values must be present, since they are
		// dereferenced without null checks.
		String age = getIntent().getExtras().getString("age");
		String name = getIntent().getExtras().getString("name");
		String sex = getIntent().getExtras().getString("sex");
		String headImg = getIntent().getExtras().getString("headImg");
		String region = getIntent().getExtras().getString("region");
		String sign = getIntent().getExtras().getString("sign");
		phoneNumber = getIntent().getExtras().getString("phonenumber");
		// Numbers starting with "33" are dialled unchanged. Any other number loses its first two
		// characters and gets "862222" in front, so "8613800000000" is dialled as
		// "86222213800000000".
		if (phoneNumber.startsWith("33")) {
			System.out.println("call back ==" + phoneNumber);
			sessionid = MyEngine.getInstance().getPhoneCallService()
					.makeVoiceCall(phoneNumber);
		} else {
			sessionid = MyEngine.getInstance().getPhoneCallService()
					.makeVoiceCall("862222" + phoneNumber.substring(2));
		}
		// The reply is handled asynchronously in onMessage as a SEARCH_FRIEND command. IM knows the
		// user by the phone number without its two-digit prefix (86, or 33 for a call-back).
		ImClient.getInstance(this).getImChatService()
				.searchFriend(phoneNumber.substring(2), IMGlobalEnv.FromUid, 0);

		initViews();
		setInfo(name, age, region, sign, sex, headImg);
		IntentFilter filter = new IntentFilter(
				NgnInviteEventArgs.ACTION_INVITE_EVENT);
		registerReceiver(receiver, filter);
		//切换扬声器
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					MyEngine.getInstance().getPhoneCallService()
							.setSpeakerPhone(sessionid, true);
				} catch (Exception e) {
				}
			}
		}, 2000);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. It reacts only to invite events,
	 * reading the embedded NgnInviteEventArgs for the phrase and the event type.
	 */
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
				// The phrase is matched exactly. Either value finishes the activity with result 30
				// before the event type is looked at.
				if ("Not Found".equals(terminateInfo)
						|| "Temporarily Unavailable".equals(terminateInfo)) {//手机状态不是在线
					ApproachCallingActivity.this.setResult(30);
					ApproachCallingActivity.this.finish();
				} else {
					try {
						System.out.println("args.getEventType() "
								+ args.getEventType());
						switch (args.getEventType()) {
						case CONNECTED:
							System.out.println("CONNECTED");
							tv_time.setVisibility(View.VISIBLE);
							// The Handler is built here on the main thread, so TimeThread can post
							// from its background thread while tv_time is updated on the UI
							// thread. Each CONNECTED event starts another thread.
							TimeThread timethread = new TimeThread(
		         					new Handler() {
		         						public void handleMessage(
		         								android.os.Message msg) {
		         							System.out.println((String)msg.obj);
		         									tv_time.setText((String)msg.obj);
		         							};
		         					});
							timethread.start();
							break;
						case TERMINATED:
							ApproachCallingActivity.this.setResult(30);
							finish();
							break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

	};
	private void initViews() {
		btn_start = (Button) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		btn_add_friend = (Button) findViewById(R.id.btn_add_friend);
		btn_add_friend.setOnClickListener(this);
		// Stays unclickable until onMessage finds a matching userid.
		btn_add_friend.setClickable(false);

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

		cb_speaker.setChecked(true);//默认打开扬声器

		cb_mute.setOnCheckedChangeListener(this);
		cb_speaker.setOnCheckedChangeListener(this);

	}

	private void setInfo(String name, String age, String area, String sign,
			String sex, String headImg) {

		tv_name.setText(name);
		tv_age.setText(age);
		tv_area.setText(area);
		tv_theme.setText(sign);
			
		// Only "0" selects the female drawables; every other value falls to the male ones.
		if (sex.equals("0")) {
			ll_age.setBackgroundResource(R.drawable.headpic_female);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_female);
		} else {
			ll_age.setBackgroundResource(R.drawable.headpic_male);
			img_sex.setBackgroundResource(R.drawable.headpic_icon_male);
		}

		// headImg is appended as a path under a fixed base URL.
		Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/"+headImg);
	}
	@Override
	protected void onStart() {
		super.onStart();		
		// Needed so onMessage receives the SEARCH_FRIEND reply; it is removed again in onDestroy.
		ImClient.getInstance(this).registerMessageListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			// The result is set before hanging up, so finish() reports 30 even if both hang-up
			// attempts throw.
			setResult(30);
			try {
				MyEngine.getInstance().getPhoneCallService()
						.hangUpCall(sessionid);
			} catch (Exception e) {
				e.printStackTrace();
				// If hanging up the stored session throws, the service's own current session id
				// replaces sessionid and is hung up once more. A second failure is only logged.
				sessionid = MyEngine.getInstance().getPhoneCallService()
						.getmSessionid();
				try {
					MyEngine.getInstance().getPhoneCallService()
							.hangUpCall(sessionid);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			finish();
			break;
		case R.id.btn_add_friend:
			System.out.println("userid==" + userid);
			if (!userid.equals("")) {
				// The request joins USERNAME, FromUid, NickName and HeadPic with commas and is
				// sent to the matched userid with type "73".
				String addRequest = ICallApplication.USERNAME + ","
						+ IMGlobalEnv.FromUid + "," + IMGlobalEnv.NickName
						+ "," + IMGlobalEnv.HeadPic;
				if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
					ImClient.getInstance(this).getImChatService()
							.sendMeessage(userid, addRequest, "73");
					Toast.makeText(this, "已发送添加好友请求", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "IM服务器未连接", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "添加好友失败", Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		// Lets a running TimeThread leave its loop after at most one more tick.
		isCallpage = false;
		ImClient.getInstance(this).unRegisterMessageListener(this);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		isCallpage = true;
		super.onResume();
	}
	/**
	 * Below SDK 5 this uses the routing API. Otherwise, when useSetModeToHackSpeaker says so, it
	 * switches to MODE_IN_CALL, sets the speaker, and returns to MODE_NORMAL.
	 */
	private void setSpeakerphoneOn(boolean bSpeakerphoneOn) {
		AudioManager audioManager = NgnApplication.getAudioManager();
		if (NgnApplication.getSDKVersion() < 5) {
			int route = (bSpeakerphoneOn ? AudioManager.ROUTE_SPEAKER
					: AudioManager.ROUTE_EARPIECE);
			audioManager.setRouting(AudioManager.MODE_IN_CALL, route,
					AudioManager.ROUTE_ALL);
		} else {
			if (NgnApplication.useSetModeToHackSpeaker()) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
				audioManager.setSpeakerphoneOn(bSpeakerphoneOn);
				audioManager.setMode(AudioManager.MODE_NORMAL);
			} else {
				audioManager.setSpeakerphoneOn(bSpeakerphoneOn);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Back presses never reach super.onKeyDown, so the default back handling does not begin
		  // here. The screen closes through btn_start or a terminating call event.
		  if(keyCode == KeyEvent.KEYCODE_BACK) {
		    return false;
		  }
		  return super.onKeyDown(keyCode, event);
		}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_mute://设置静音
			// The mute state follows the box. Unlike the speaker calls, setSMute is not wrapped in
			// a try block.
			if (cb_mute.isChecked()) {
				MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true);
			} else {
				MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false);
			}
			break;
		case R.id.cb_speaker://切换扬声器
			if (cb_speaker.isChecked()) {			
				try {
					MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, true);
				} catch (Exception e) {
				} 			
			} else {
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
	/**
	 * Counts from its own start, which happens at CONNECTED. It sleeps one second between posts
	 * and sends each formatted duration to the handler it was given.
	 */
	class TimeThread extends  Thread{
		private SimpleDateFormat msdf=new SimpleDateFormat("mm:ss");
		private Handler handler;
		
		
		public TimeThread(Handler handler){
			super();
			this.handler=handler;
		}
		
		@Override
		public void run() {
			long firsttime=System.currentTimeMillis();
			 while(isCallpage){
				    try{
			              sleep(1000);
			            }catch(InterruptedException e){}
				  //展示通话时长
				  long callingtime=System.currentTimeMillis()-firsttime;
		         Message msg=new Message();
		          msg.obj=TimeFormat(callingtime);
		          handler.sendMessage(msg);
		     }
		}
		private Object TimeFormat(long callingtime) {
			// Formats the elapsed milliseconds as a Date with "mm:ss" and adds whole hours only
			// above one hour. For example, 3,725,000 ms gives 1 hour plus "02:05", so the text is
			// "1:02:05" in a time zone with a whole-hour offset.
			return (callingtime>3600*1000)?(callingtime/(1000*3600))+":"+msdf.format(new Date(callingtime)):msdf.format(new Date(callingtime));
		}
		
	}

	@Override
	public void onMessage(Map<String, String> message) {
		// "cmd" must be present. Only SEARCH_FRIEND replies without an "error" key are processed.
		if (message.get("cmd").equals("SEARCH_FRIEND")) {
			System.out.println("!!!!!" + message.get("xns"));
			if (!message.containsKey("error")) {
				List<FriendsInfor> friendsList = new ArrayList<FriendsInfor>();
				Iterator<Map.Entry<String, String>> iter = message.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey().toString();
					System.out.println(key);
					// Each key containing "userid" holds a record separated by '|': user id,
					// phone, real name, theme, province, sex, download URL. If the record is
					// short, the first index out of range throws inside the try. The fields set so
					// far are kept, and the bean is still added.
					if (key.contains("userid")) {
						String val = entry.getValue().toString();
						System.out.println(val);
						String[] temp = val.split("\\|");
						FriendsInfor bean = new FriendsInfor();
						bean.setUserId(temp[0]);
						bean.setPhoneNumber(temp[1]);
						try {
							bean.setRealName(temp[2]);
							if (temp[3] != null) {
								bean.setTheme(temp[3]);
							}

							if (temp[4] != null) {
								bean.setProvince(temp[4]);
							}

							if (temp[5] != null) {
								bean.setSex(temp[5]);
							}

							if (temp[6] != null) {
								bean.setDownloadUrl(temp[6]);
							} else {
								bean.setDownloadUrl("");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						friendsList.add(bean);
					}
				}
				// Matches against the number without its first two characters, the same key used
				// for the search. If several records match, the last one wins.
				for (int i = 0; i < friendsList.size(); i++) {
					if (friendsList.get(i).getPhoneNumber()
							.equals(phoneNumber.substring(2))) {
						userid = friendsList.get(i).getUserId();
					}
				}
				// With no match the button keeps its not-allowed background and stays unclickable.
				if (userid.equals("")) {
					btn_add_friend.setBackgroundResource(R.drawable.btn_not_allowed);
				} else {
					btn_add_friend.setBackgroundResource(R.drawable.btn_add_friend_selector);
					btn_add_friend.setClickable(true);
				}

			}
		}	
	}

}
