/*
 * Runs the screen for an incoming SIP call. It shows the caller, lets the user accept or reject by
 * button or slider gesture, and during the call offers mute, speaker, a DTMF keypad and hang-up.
 * onCreate reads the caller number from the intent and starts two HTTP lookups whose replies come
 * back to mhandler to fill in the area and head picture. It also resolves the static sessionid
 * from the phone call service if it is still -1, and registers a receiver for invite events. That
 * receiver turns on the speaker when ringing, starts a TimeThread on connect to show elapsed time
 * in call_state, and closes the activity when the call terminates.
 */
package com.lorvario.icalldate.call;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.SliderRelativeLayout;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.Engine;
import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.util.MyEngine;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnUriUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallInActivity extends Activity implements View.OnClickListener{

	private SliderRelativeLayout sliderRelativeLayout;
	
	private CircularImage headpic_answer, headpic_call;
	/**
	 * board_flag mirrors keypad visibility; isHandup marks a user hang-up so the TERMINATED branch
	 * skips a second hang-up; isCallPage keeps TimeThread looping and is true from onResume until
	 * onDestroy; isSpeaker holds the last speaker state sent to the service and starts true.
	 */
	private boolean board_flag = false, hascalled = false, isHandup = false, 
			isCallPage = false, isSpeaker = true;
	private String phoneNumber;
	private LinearLayout ll_board, ll_number, ll_answer, ll_call;
	private Button key_0, key_1, key_2, key_3, key_4, key_5, key_6, key_7, key_8, key_9, key_jin, key_xin,
			key_speaker, key_mute, key_board, key_hand_up;
	private ImageView answer_accept, answer_handup;

	/**
	 * Static, so the id outlives one activity instance; -1 means not yet known, and onCreate only
	 * fetches it in that case, so a value left from an earlier call is reused until a retry path
	 * refetches it.
	 */
	public static long sessionid = - 1;
	private TextView answer_name, answer_number, answer_area, call_name, call_number, call_state, tv_area;
	private EditText et_number;
	
	/**
	 * Receives the slider's gesture messages on the main thread; accept and hang-up repeat the
	 * button logic: try the stored sessionid, and if the call service throws, refetch the id and
	 * try once more.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(MSG_ACCEPT_SUCCESS == msg.what){	
				try {
					MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
					ll_answer.setVisibility(View.GONE);
					ll_call.setVisibility(View.VISIBLE);
					hascalled = true;
				} catch (Exception e) {
					e.printStackTrace();
					// The first attempt failed, so the stored id is assumed stale and replaced
					// with the service's current session id before the single retry.
					sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
					try {
						MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
						ll_answer.setVisibility(View.GONE);
						ll_call.setVisibility(View.VISIBLE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}else if(MSG_HANDUP_SUCCESS == msg.what){
				Utils.vibrate(CallInActivity.this);
				try {
					MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
				} catch (Exception e) {
					e.printStackTrace();
					sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
					try {
						MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// Reached whether or not either hang-up attempt succeeded, so the screen always
				// closes after a hang-up gesture.
				finish();
			}
		}	
	};
	
	/**
	 * Compared against msg.what in handler; only these two values trigger accept or hang-up, and
	 * any other code is ignored.
	 */
	public static int MSG_ACCEPT_SUCCESS = 1;
	public static int MSG_HANDUP_SUCCESS = 2;
	
	// 定时计时
 	class TimeThread extends Thread {
 		/**
 		 * Formats the elapsed millis as if they were a Date, so only minutes and seconds within
 		 * the hour come out; for example 75000 ms gives "01:15".
 		 */
 		private  SimpleDateFormat msdf=new SimpleDateFormat("mm:ss");
 		private Handler handler;
		public TimeThread(Handler handler){
			this.handler=handler;
		}
		@Override
		public void run() {
			long firsttime=System.currentTimeMillis();
			while (isCallPage) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
				long callingtime=System.currentTimeMillis()-firsttime;
				Message msg = new Message();
				msg.obj=TimeFormat(callingtime);
				handler.sendMessage(msg);
			}
		}
		private Object TimeFormat(long callingtime) {
			// Above one hour the whole hours are prefixed; for 3725000 ms, 3725000/3600000 is 1
			// and the mm:ss part is "02:05", giving "1:02:05".
			return callingtime>3600000? (callingtime/3600000+":"+msdf.format(new Date(callingtime))):msdf.format(new Date(callingtime));
		}
	}

	/**
	 * Receives replies from the HttpRequestUtil calls started in onCreate; msg.what selects the
	 * request type and msg.obj carries the raw response text.
	 */
	private Handler mhandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == ICallApplication.UPLOAD_CONTACT){
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					// getString throws JSONException when a key is absent; that exception is
					// caught below, so a malformed reply changes nothing on screen.
					String errorCode = js.getString("errcode");
					String errorMsg = js.getString("errmsg");
					if(errorCode.equals("0")){
						JSONArray jr = new JSONArray();
						jr = js.getJSONArray("value");
						JSONObject child = new JSONObject();
						child = jr.getJSONObject(0);
						if(child.getString("headImg") != null){
							String head = child.getString("headImg");
							if(head.length() > 0){
							} 
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == ICallApplication.GET_AREA){
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					if(Utils.getXmlContent(result, "retmsg").contains("OK")
							&& Utils.getXmlContent(result, "city") != null && !Utils.getXmlContent(result, "city").equals("")){
						
						tv_area.setText(Utils.getXmlContent(result, "city").trim());
						answer_area.setText(Utils.getXmlContent(result, "city").trim());
					}
				} catch (Exception e) {}
			}else if(msg.what == ICallApplication.QUERY_INFO){
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getString("errcode").equals("0")){
						String url = jsonObject.getJSONObject("value").getString("headImg");
						Utils.displayImage(headpic_answer, "http://203.0.113.10:8080/icextension/" + url);
						Utils.displayImage(headpic_call, "http://203.0.113.10:8080/icextension/" + url);
					}
				} catch (Exception e) {
			
				}
			}
		}	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_in);
		// Requires the extras bundle with "incomingnumber"; this number feeds the contact lookup
		// in initViews, the displayed number and both HTTP requests, so it must be read before
		// those run.
		phoneNumber = getIntent().getExtras().getString("incomingnumber");
		sliderRelativeLayout = (SliderRelativeLayout) findViewById(R.id.sliderLayout);
		// The slider reports accept and hang-up gestures by posting MSG_ACCEPT_SUCCESS or
		// MSG_HANDUP_SUCCESS to this handler.
		sliderRelativeLayout.setMainHandler(handler);
		initViews();
		initDialLayout();
		
		HttpRequestUtil.GetArea(this, Utils.formatTelNum(phoneNumber), mhandler);
		// The info query sends the formatted number with an "86" prefix, while the area query
		// sends it without one.
		HttpRequestUtil.QueryInfo(this, "86" + Utils.formatTelNum(phoneNumber), mhandler);

		// Only an unknown id is fetched here; a non-negative id from before is kept as is.
		if(sessionid == -1){
			sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
		}
		ICallApplication.isCalllogResume = true;
		// register the invite event broadcast.
		IntentFilter filter = new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		// Matched by the unregisterReceiver call in onDestroy; all call state changes for this
		// screen arrive through this receiver.
		registerReceiver(receiver, filter );
	}

	/**
	 * Resolves a display name for the session's remote party: the stored contact's name if the
	 * contacts service knows the URI, otherwise the name part of the URI itself.
	 */
	private void getPhoneNumber(){
	   	NgnAVSession session = NgnAVSession.getSession(sessionid);
	   	NgnContact contact = Engine.getInstance().getContactService()
	   			.getContactByUri(session.getRemotePartyUri());
		if (contact != null){
			phoneNumber = contact.getDisplayName();
		}else{
			phoneNumber = NgnUriUtils.getDisplayName(session.getRemotePartyUri());
		}
	}
	
	/**
	 * Binds the answer and call views. The caller's name comes from ICallApplication.CONTACTS
	 * keyed by the raw phoneNumber, and a missing or empty name shows the same placeholder in both
	 * views.
	 */
	private void initViews(){
		ll_board = (LinearLayout) findViewById(R.id.board_layout);
		ll_number = (LinearLayout) findViewById(R.id.number_layout);
		ll_answer = (LinearLayout) findViewById(R.id.answer_layout);
		ll_call = (LinearLayout) findViewById(R.id.call_layout);
		answer_accept = (ImageView) findViewById(R.id.answer_accept);
		answer_handup = (ImageView) findViewById(R.id.answer_handup);
		key_mute = (Button) findViewById(R.id.voice_switch);
		key_mute.setOnClickListener(this);
		call_name = (TextView) findViewById(R.id.call_name);
		answer_name = (TextView) findViewById(R.id.answer_name);
		answer_number = (TextView) findViewById(R.id.answer_number);
		answer_area = (TextView) findViewById(R.id.answer_area);
		tv_area = (TextView) findViewById(R.id.tv_area);
		String name = ICallApplication.CONTACTS.get(phoneNumber);
		if(name != null && !name.equals("")){
			call_name.setText(name);
			answer_name.setText(name);
		}else{
			call_name.setText("未知");
			answer_name.setText("未知");
		}
		call_number = (TextView) findViewById(R.id.call_number);
		call_number.setText(Utils.formatTelNum(phoneNumber));		
		answer_number.setText(Utils.formatTelNum(phoneNumber));
		call_state = (TextView) findViewById(R.id.call_state);
		et_number = (EditText) findViewById(R.id.et_number);
		et_number.addTextChangedListener(new MyInputNumTextWatcher());
		headpic_answer = (CircularImage) findViewById(R.id.answer_headpic);
		headpic_call = (CircularImage) findViewById(R.id.call_headpic);
	}
	
	/**
	 * Routes every keypad, speaker, keypad-toggle and hang-up button to onClick; the hang-up
	 * button is the view with id key_dial.
	 */
	private void initDialLayout()
	{
		key_0 = (Button) findViewById(R.id.key_0);
		key_1 = (Button) findViewById(R.id.key_1);
		key_2 = (Button) findViewById(R.id.key_2);
		key_3 = (Button) findViewById(R.id.key_3);
		key_4 = (Button) findViewById(R.id.key_4);
		key_5 = (Button) findViewById(R.id.key_5);
		key_6 = (Button) findViewById(R.id.key_6);
		key_7 = (Button) findViewById(R.id.key_7);
		key_8 = (Button) findViewById(R.id.key_8);
		key_9 = (Button) findViewById(R.id.key_9);
		key_jin = (Button) findViewById(R.id.key_jin);
		key_xin = (Button) findViewById(R.id.key_xin);
		
		key_speaker = (Button) findViewById(R.id.key_speaker);
		key_board = (Button) findViewById(R.id.key_board);
		key_hand_up = (Button) findViewById(R.id.key_dial);
		
		key_0.setOnClickListener(this);
		key_1.setOnClickListener(this);
		key_2.setOnClickListener(this);
		key_3.setOnClickListener(this);
		key_4.setOnClickListener(this);
		key_5.setOnClickListener(this);
		key_6.setOnClickListener(this);
		key_7.setOnClickListener(this);
		key_8.setOnClickListener(this);
		key_9.setOnClickListener(this);
		key_jin.setOnClickListener(this);
		key_xin.setOnClickListener(this);
		
		key_speaker.setOnClickListener(this);
		key_board.setOnClickListener(this);
		key_hand_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Captured before the switch so a pressed digit is inserted at the caret of et_number
		// rather than appended.
		int mInputIndex = et_number.getSelectionStart();
		switch(v.getId()){
		// Accepting hides the incoming layout and shows the in-call layout only after acceptCall
		// returns without throwing.
		case R.id.answer_accept:
			try {
				MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
				ll_answer.setVisibility(View.GONE);
				ll_call.setVisibility(View.VISIBLE);
				hascalled = true;
			} catch (Exception e) {
				e.printStackTrace();
				sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
				try {
					MyEngine.getInstance().getPhoneCallService().acceptCall(sessionid);
					ll_answer.setVisibility(View.GONE);
					ll_call.setVisibility(View.VISIBLE);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		case R.id.answer_handup:
			try {
				MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
			} catch (Exception e) {
				e.printStackTrace();
				sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
				try {
					MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			finish();
			break;
		// Reads the current mute state from the service and sets the opposite, then swaps the icon
		// to match the new state; on failure it refetches sessionid and repeats the same toggle
		// once.
		case R.id.voice_switch:
			boolean isMicMute;
			try {
				System.out.println("!sessionid:" + sessionid);
				isMicMute = MyEngine.getInstance().getPhoneCallService().isMicrophoneMute(sessionid);
				System.out.println("!!isMicrophoneMute:" + isMicMute);
				if(isMicMute){
					MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false );
					key_mute.setBackgroundResource(R.drawable.icon_voice_selector);
				}else{
					MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true );
					key_mute.setBackgroundResource(R.drawable.icon_close_voice_selector);
				}
			} catch (Exception e ) {
				System.err.println("sessionid is " + sessionid);
				try {
					sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
					System.err.println("sessionid is " + sessionid);
					isMicMute = MyEngine.getInstance().getPhoneCallService().isMicrophoneMute(sessionid);			
					if(isMicMute){
						MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, false );
						key_mute.setBackgroundResource(R.drawable.icon_voice_selector);
					}else{
						MyEngine.getInstance().getPhoneCallService().setSMute(sessionid, true );
						key_mute.setBackgroundResource(R.drawable.icon_close_voice_selector);
					}
				} catch (Exception e2) {
					System.err.println("sessionid is " + sessionid + " but is wraning");
				}
			}
			break;
		// Digits send their own value as the DTMF code, '*' sends 10 and '#' sends 11; each
		// pressed key is also echoed into et_number, which makes the number row visible through
		// MyInputNumTextWatcher.
		case R.id.key_1:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,1);
			et_number.getEditableText().insert(mInputIndex, "1");
			break;
		case R.id.key_2:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,2);
			et_number.getEditableText().insert(mInputIndex, "2");
			break;
		case R.id.key_3:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,3);
			et_number.getEditableText().insert(mInputIndex, "3");
			break;
		case R.id.key_4:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,4);
			et_number.getEditableText().insert(mInputIndex, "4");
			break;
		case R.id.key_5:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,5);
			et_number.getEditableText().insert(mInputIndex, "5");
			break;
		case R.id.key_6:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,6);
			et_number.getEditableText().insert(mInputIndex, "6");
			break;
		case R.id.key_7:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,7);
			et_number.getEditableText().insert(mInputIndex, "7");
			break;
		case R.id.key_8:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,8);
			et_number.getEditableText().insert(mInputIndex, "8");
			break;
		case R.id.key_9:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,9);
			et_number.getEditableText().insert(mInputIndex, "9");
			break;
		case R.id.key_xin:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,10);
			et_number.getEditableText().insert(mInputIndex, "*");
			break;
		case R.id.key_0:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,0);
			et_number.getEditableText().insert(mInputIndex, "0");
			break;
		case R.id.key_jin:
			MyEngine.getInstance().getPhoneCallService().sendDTMF(sessionid,11);
			et_number.getEditableText().insert(mInputIndex, "#");
			break;
		// Toggles keypad visibility; board_flag starts false, so the first tap shows the keypad.
		case R.id.key_board:
			if (board_flag) {
				ll_board.setVisibility(View.GONE);
			} else {
				ll_board.setVisibility(View.VISIBLE);
			}
			board_flag = !board_flag;
			break;
		// isHandup is set before hanging up so that the TERMINATED event produced by this hang-up
		// does not trigger a second hangUpCall.
		case R.id.key_dial:
			try {
				isHandup = true;
				MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				sessionid = MyEngine.getInstance().getPhoneCallService().getmSessionid();
				try {
					MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
					finish();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			break;
		// The icon is chosen from the old state, then the state flips and is sent; because
		// isSpeaker starts true, the first tap turns the speaker off.
		case R.id.key_speaker:
			// 切换外放
			try {
				if (isSpeaker)
					key_speaker.setBackgroundResource(R.drawable.key_speaker_selector);
				else
					key_speaker.setBackgroundResource(R.drawable.key_speaker_down_selector);

				isSpeaker = !isSpeaker;
				
				MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(sessionid, isSpeaker);
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * Hides both the entry field and its row whenever the trimmed text is empty, so the number row
	 * appears only after a key press.
	 */
	class MyInputNumTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String text = et_number.getText().toString().trim();
			if ("".equals(text)) {
				et_number.setVisibility(View.GONE);
				ll_number.setVisibility(View.GONE);
			} else {
				et_number.setVisibility(View.VISIBLE);
				ll_number.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	protected void onResume() {
		// Set here, but TimeThread is started only by the CONNECTED event and reads the flag from
		// that point on.
		isCallPage = true;
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the flag ends the TimeThread loop after its current tick.
		isCallPage = false;
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	/**
	 * Reacts to SIP invite events for the session. The "Not Found" and "Temporarily Unavailable"
	 * phrases are dropped before the event type is read, so such events never reach the TERMINATED
	 * branch. Any exception in handling is printed and otherwise ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NgnInviteEventArgs.ACTION_INVITE_EVENT)) {
				System.out.println("join invite_event broadcast!");
				NgnInviteEventArgs eventArgs = intent
						.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
				String terminateInfo = eventArgs.getPhrase();
				System.out.println("terminateInfo:::" + terminateInfo);
				if ("Not Found".equals(terminateInfo)
						|| "Temporarily Unavailable".equals(terminateInfo)) {
					return;
				}
				try {
					System.out.println("args.getEventType() "+eventArgs.getEventType());
					switch (eventArgs.getEventType()) {
					// Ringing switches the current session to the speaker, and any failure is
					// ignored.
					case RINGING:
						System.err.println("!!!STOP_RINGING  RINGING");
						try {
							// 打开扬声器
							MyEngine.getInstance().getPhoneCallService().setSpeakerPhone(
									sessionid, true);
						} catch (Exception e) {
						}
						break;
					case CONNECTED:
						System.out.println("CONNECTED");
						// Each CONNECTED event starts a new timer thread. Its Handler is created
						// here on the receiver's main thread, so setText on call_state runs on the
						// UI thread.
						hascalled = true;
						// 这里开始定时 ，以及进行界面元素的處理
						new TimeThread(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								System.out.println((String) msg.obj);
								call_state.setText((String) msg.obj);
							}
						}).start();
						break;
					// A remote or network end hangs up the local session too, unless the user
					// already did so through key_dial; the activity closes either way.
					case TERMINATED:
						System.out.println("terminated");
						try {
							System.err.println("Line 310 here. will finish the activity.");
							if(!isHandup)
							MyEngine.getInstance().getPhoneCallService().hangUpCall(sessionid);
						} catch (Exception e) {
							e.printStackTrace();
						}						
						finish();
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Sets the speaker phone mode.
	 */
	private void setSpeakerphoneOn(boolean on){
		// Below SDK level 5 the route is set through setRouting between speaker and earpiece.
		// Otherwise, when useSetModeToHackSpeaker is true, the mode is set to MODE_IN_CALL around
		// setSpeakerphoneOn and then back to MODE_NORMAL.
		AudioManager audioManager = NgnApplication.getAudioManager();
        if (NgnApplication.getSDKVersion() < 5) {
            audioManager.setRouting(AudioManager.MODE_IN_CALL,
                    on ? AudioManager.ROUTE_SPEAKER
                            : AudioManager.ROUTE_EARPIECE,
                    AudioManager.ROUTE_ALL);
        } else {
            if (NgnApplication.useSetModeToHackSpeaker()) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(on);
                audioManager.setMode(AudioManager.MODE_NORMAL);
            } else {
            	audioManager.setSpeakerphoneOn(on);
            }
        }  
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is reported as unhandled without passing through Activity's default key handling,
		// so the back key does not close the call screen and the user must use the hang-up
		// controls.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
