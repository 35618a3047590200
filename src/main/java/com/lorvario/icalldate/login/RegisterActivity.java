/*
 * Lets a user request a verification code for a phone number, counts down sixty seconds on the
 * get-code button, and submits username, password and code for registration. All server replies
 * (REGISTER, CODE, AUTO_CODE) arrive on one handler that dismisses the shared progress dialog
 * first. After a code is sent, a phone-state receiver is registered. On a ringing call from one
 * fixed number, or three seconds after a call ends while the code field is still empty, it asks
 * the server for the code through AutoCode, and the handler decrypts the reply into the code
 * field. The receiver is unregistered when the countdown hits zero or in onDestroy, with
 * isRegister tracking whether it is registered.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.DESUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener {
	private TextView register_terms,exist_login;
	private Button get_code, register;
	private EditText register_username, register_code, register_password,
			register_password_confirm;
	private InputMethodManager manager;
	private CheckBox cb_service;
	private MyProgressDialog myProgressDialog;
	/**
	 * Created by click(); cancelled when the countdown reaches zero or in onDestroy.
	 */
	private Timer timer;
	private MyPhoneReceiver myPhoneReceiver;

	private boolean isRun = true;
	private int recLen = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by onTouchEvent to hide the soft keyboard.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		register_terms = (TextView) findViewById(R.id.register_terms);
		exist_login = (TextView) findViewById(R.id.exist_login);
		register_username = (EditText) findViewById(R.id.register_username);
		register_code = (EditText) findViewById(R.id.register_code);
		register_password = (EditText) findViewById(R.id.register_password);
		register_password_confirm = (EditText) findViewById(R.id.register_password_confirm);
		get_code = (Button) findViewById(R.id.get_code);
		register = (Button) findViewById(R.id.register);

		register_terms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		exist_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		
		// Only read in onClick, where registration stops unless it is checked.
		cb_service = (CheckBox) findViewById(R.id.checkBox_service);
	
		register_terms.setOnClickListener(this);
		exist_login.setOnClickListener(this);
		get_code.setOnClickListener(this);
		register.setOnClickListener(this);
	}

	private void register() {
		String uname = register_username.getText().toString();
		String upass = register_password.getText().toString();
		String upass_confirm = register_password_confirm.getText().toString();
		String code = register_code.getText().toString();
		// Mismatch is checked before emptiness; if both passwords are "" they match, and the empty
		// confirm field then triggers the not-none toast, so an equal non-empty confirm also means
		// the password is non-empty.
		if (!upass.equals(upass_confirm)) {
			Toast.makeText(this, getString(R.string.register_not_same),
					Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(uname)||TextUtils.isEmpty(upass_confirm)
				||TextUtils.isEmpty(code)){
			Toast.makeText(this, getString(R.string.register_not_none),
					Toast.LENGTH_SHORT).show();
		} else {
			// Dismissed by the handler when the reply arrives, whatever its type.
			myProgressDialog = new MyProgressDialog(RegisterActivity.this);
			myProgressDialog.show();
			//注册
			HttpRequestUtil.RegisterTravel(this, "86"+uname, upass, code, handler);
		}
	}

	/**
	 * Unlike register() and the auto-code requests, the number is sent here without the "86"
	 * prefix.
	 */
	private void getCode() {
		String uname = register_username.getText().toString();
		if(TextUtils.isEmpty(uname)){
			Toast.makeText(this, getString(R.string.register_input_phone), Toast.LENGTH_SHORT).show();
		}else {
			myProgressDialog = new MyProgressDialog(RegisterActivity.this);
			myProgressDialog.show();
			//获取验证码
			HttpRequestUtil.GetCode(this, uname, handler);
		}
	}

	/**
	 * Created on the main thread, so UI updates in all three branches run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			// On success the stored username is the bare field value, and the user goes to
			// EditInfoActivity; JSON errors in this branch are only printed, with no toast.
			if (msg.what == ICallApplication.REGISTER) {
				String result = (String) msg.obj;				
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					//如果注册成功
					if(errorCode.equals("0")){
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
						ICallApplication.USERNAME = register_username.getText().toString();
						ICallApplication.PASSWORD = register_password.getText().toString();
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
						//跳转到完善资料界面
						startActivity(new Intent(RegisterActivity.this,EditInfoActivity.class));
						finish();
					}else{
						//注册失败，提示信息
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.CODE) {
				String result = (String) msg.obj;				
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					//如果验证码发送成功
					if(errorCode.equals("0")){
						// The receiver is registered before the countdown starts, so calls during
						// the sixty seconds can trigger auto-fill.
						registerIt();
						Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
						click();
					}else{
						//发送失败，提示信息
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(msg.what == ICallApplication.AUTO_CODE){
				String result = (String) msg.obj;				
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					//如果自动获取验证码成功
					if(errorCode.equals("0")){
						try {
							// The errmsg field carries the code in DESUtil-encrypted form; if
							// decryption throws, the field is left unchanged.
							register_code.setText(DESUtil.decrypt(message));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						//获取失败，提示信息
						Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	
	/**
	 * Seconds left on the countdown; click() resets it to 60 on each start.
	 */
	private int jishi = 60;

	public void click() {
		jishi = 60;
		get_code.setEnabled(false);
		// TimerTask runs on a background thread, so it only sends the count to mhandler, which
		// updates the button on the main thread; with no initial delay and post-decrement the
		// messages go 60, 59, … 0, the last after about sixty seconds.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				mhandler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Zero ends the countdown: the button is enabled again, the receiver is unregistered
			// if still active, the label is restored and the timer stops.
			if (what == 0) {
				get_code.setEnabled(true);
				if(isRegister){
					unregisterIt();
				}
			
				get_code.setText(getString(R.string.register_get_code));
				timer.cancel();
			}else {
				// Any other value shows the remaining seconds as the button text.
				get_code.setText(msg.what+"秒");
			}
		}
		
		
	};

	/**
	 * Register checks fields in screen order and breaks at the first empty one, so only one toast
	 * shows; register() then checks that the passwords match.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getCode();

			break;
		case R.id.register:
			//判断用户名
			if (TextUtils.isEmpty(register_username.getText().toString())) {
				Toast.makeText(this, "您尚未输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			//判断验证码
			if (TextUtils.isEmpty(register_code.getText().toString())) {
				Toast.makeText(this, "您尚未输入验证码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(register_password.getText().toString())) {
				Toast.makeText(this, "您尚未输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(register_password_confirm.getText().toString())) {
				Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!cb_service.isChecked()) {
				Toast.makeText(this, "您尚未读服务条款", Toast.LENGTH_SHORT).show();
				break;
			}
			register();
			break;
		case R.id.register_terms:
			startActivity(new Intent(RegisterActivity.this,ServiceActivity.class));
			break;
		case R.id.exist_login:
			startActivity(new Intent(RegisterActivity.this,LoginActivity.class));
			break;
		}
	}

	//捕获控件以外的触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Same as the login screen: a touch on empty space hides the keyboard when a view has
		// focus.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	//监听电话
	//注册电话状态广播
	private boolean isRegister=false;
	/**
	 * The flag lets callers skip unregisterIt when nothing is registered, since unregisterReceiver
	 * throws IllegalArgumentException for an unknown receiver.
	 */
	public void registerIt() {
		isRegister=true;
		
		Log.i("RegisterActivity", "registerIt");
		// Each call replaces the field with a new receiver; unregisterIt only removes the one
		// currently held.
		myPhoneReceiver = new MyPhoneReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// 监听话机
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.setPriority(Integer.MAX_VALUE);

		registerReceiver(myPhoneReceiver, intentFilter);
	}

	// 解除广播
	public void unregisterIt() {
		isRegister=false;
		Log.i("RegisterActivity", "unregisterIt");
		// Must be called only while isRegister is true; both callers check it.
		unregisterReceiver(myPhoneReceiver);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so no more messages reach mhandler, then drops the receiver if it is
		// still registered.
		if (timer!=null) {
			timer.cancel();
		}
		if(isRegister){
			unregisterIt();
		}
		super.onDestroy();
	}
	
	/**
	 * Inner class, so it can read the form fields and post replies to the activity's handler.
	 */
	class MyPhoneReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.PHONE_STATE".equals(action)) {
				String tag = "[Broadcast]";
				// May be null, and is used only for logging and the fixed-number check.
				String phoneNumber =intent.getStringExtra("incoming_number");
				TelephonyManager telephony = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				// The state is read from TelephonyManager rather than from the intent extras.
				int state = telephony.getCallState();

				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:// 挂断
					Log.i("RegisterActivity", tag + "电话挂断="
							+ phoneNumber);
					//挂断3秒后，若验证码仍为空则自动获取
					Handler h=new Handler();
					// onReceive runs on the main thread for this registration, so the Handler
					// posts there; the empty check runs after the 3000 ms delay, so a code typed
					// or filled in during the wait prevents the request.
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (TextUtils.isEmpty(register_code.getText().toString())) {
								try {
									HttpRequestUtil.AutoCode(RegisterActivity.this, DESUtil.encrypt("86"+register_username.getText().toString()), handler);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, 3000);
					break;
				// A call in progress is only logged.
				case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
					Log.i("RegisterActivity", tag + "通话中="
							+ phoneNumber);
					break;
				case TelephonyManager.CALL_STATE_RINGING:// 等待接电话

					Log.i("RegisterActivity", tag + "等待接电话="
							+ phoneNumber);
					// Only a ringing call from this exact number triggers an immediate request;
					// the reply goes to the shared handler, like the one sent after hang-up.
					if ("055500000000".equals(phoneNumber)) {
						try {
							HttpRequestUtil.AutoCode(RegisterActivity.this, DESUtil.encrypt("86"+register_username.getText().toString()), handler);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
