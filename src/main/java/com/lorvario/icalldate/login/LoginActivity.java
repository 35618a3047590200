/*
 * Shows a login form prefilled with the last submitted username and password, checks that both are
 * filled, saves them and sends a login request that passes the same handler, whose LOGIN message
 * carries the JSON reply. The handler reads errcode and errmsg. On errcode "0" with a completed
 * profile it stores the credentials and per-user profile fields, downloads the head picture when
 * needed, starts ICallService and opens MainActivity. An incomplete profile goes to
 * EditInfoActivity instead. login() creates myProgressDialog and the handler dismisses it, so both
 * depend on that shared field.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.ImageDownloadTask;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener{
	private TextView now_register,forget_pwd;
	private Button login;
	private EditText login_username,login_password;
	private InputMethodManager manager;
	/**
	 * Stays null until the first login attempt, which is why the handler checks it before
	 * dismissing.
	 */
	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onTouchEvent, which hides the soft keyboard.
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		now_register = (TextView) findViewById(R.id.now_register);
		forget_pwd = (TextView) findViewById(R.id.forget_password);
		login_username = (EditText) findViewById(R.id.login_username);
		login_password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login);
		
		now_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		forget_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		
		// These keys are written by login() before the request is sent, so the form shows the last
		// submitted values even if that attempt failed.
		login_username.setText(SharedPreferenceUtil.getInstance(getApplicationContext()).getString("login_username"));
		login_password.setText(SharedPreferenceUtil.getInstance(getApplicationContext()).getString("login_password"));
		
		now_register.setOnClickListener(this);
		forget_pwd.setOnClickListener(this);
		login.setOnClickListener(this);
	}
	
	private void login() {
		String uname = login_username.getText().toString();
		String upass = login_password.getText().toString();
		// The username is checked first, so only one toast shows when both fields are empty;
		// isEmpty only rejects length 0, so a name of spaces passes.
		if(TextUtils.isEmpty(uname)){
			Toast.makeText(this, getString(R.string.login_not_uname), Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(upass)){
			Toast.makeText(this, getString(R.string.login_not_password), Toast.LENGTH_SHORT).show();
		}else {
			// Saved before the request goes out, not after a successful reply.
			SharedPreferenceUtil.getInstance(getApplicationContext()).putString("login_password", upass, true);
			SharedPreferenceUtil.getInstance(getApplicationContext()).putString("login_username", uname, true);
			// The dialog stays up until the handler receives any message, which dismisses it.
			myProgressDialog = new MyProgressDialog(LoginActivity.this);
			myProgressDialog.show();
			//登录
			HttpRequestUtil.LoginTravel(this, "86"+uname, upass, handler);
		}
	}

	@Override
	public void onClick(View v) {
		// Views with other ids fall through the switch and do nothing.
		switch (v.getId()) {
		case R.id.login:
			login();
			break;
		case R.id.now_register:
			startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
			break;
		case R.id.forget_password:
			startActivity(new Intent(LoginActivity.this,FindPassWordActivity.class));
			break;
		}
	}
	//捕获控件以外的触屏事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity only receives touches no view consumed, so tapping empty space hides the
		// keyboard; getCurrentFocus is checked because no view may have focus.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {

			if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		// Still passes the event on, so default handling is kept.
		return super.onTouchEvent(event);
	}
	
	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there and can touch
	 * views; every message dismisses the dialog, but only LOGIN is parsed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if(msg.what == ICallApplication.LOGIN){
				String result = (String) msg.obj;				
				System.err.println(result);
				try {
					JSONObject js = new JSONObject(result);
					// getString throws JSONException when a key is missing, which lands in the
					// catch below with the network error toast.
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					//如果登录成功
					if(errorCode.equals("0")){
						// Credentials are read from the fields when the reply arrives, not from
						// the values that were sent.
						ICallApplication.USERNAME = login_username.getText().toString();
						ICallApplication.PASSWORD = login_password.getText().toString();
						
						// contains("1") means values such as "1" or "10" both count as a completed
						// profile.
						String isComplete =js.getJSONObject("value").getString("isCompleted");
						//信息已完善
						if(isComplete.contains("1")){
							// Stored under USERNAME2 and PASSWORD2 in addition to whatever
							// Utils.saveLoginInfo records.
							SharedPreferenceUtil.getInstance(getApplicationContext()).putString("USERNAME2", ICallApplication.USERNAME, true);
							SharedPreferenceUtil.getInstance(getApplicationContext()).putString("PASSWORD2", ICallApplication.PASSWORD, true);
							Utils.saveLoginInfo(LoginActivity.this, ICallApplication.USERNAME, ICallApplication.PASSWORD);
							//获取头像地址
							if(!js.getJSONObject("value").getString("headImg").equals("null")&&js.getJSONObject("value").getString("headImg")!=null){
								String url = js.getJSONObject("value").getString("headImg");
								String sex = js.getJSONObject("value").getString("sex");
								String day = js.getJSONObject("value").getString("day");
								String age = js.getJSONObject("value").getString("age");
								String region = js.getJSONObject("value").getString("region");
								String nickName = js.getJSONObject("value").getString("nickName");
								String sign = js.getJSONObject("value").getString("sign");
								String job = js.getJSONObject("value").getString("job");
						    	System.out.println("headImg ==" +url);
								// Keys end with the username, so for user "u1" the sex is stored
								// as "icall_sex_u1" and several accounts keep separate profiles on
								// one device.
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_sex_"+ICallApplication.USERNAME, sex, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_name_"+ICallApplication.USERNAME, nickName, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_theme_"+ICallApplication.USERNAME, sign, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_day_"+ICallApplication.USERNAME, day, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_age_"+ICallApplication.USERNAME, age, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_area_"+ICallApplication.USERNAME, region, true);
								SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_job_"+ICallApplication.USERNAME, job, true);
								// Each user's picture lives under its own folder on external
								// storage.
								File file=new File(Environment.getExternalStorageDirectory()
										+ "/icalldate/headpic/"
										+ ICallApplication.USERNAME + "/headpic.jpg");
								// Downloads when the file is missing, or when it exists but the
								// url saved last time differs from the new one; the new url is
								// saved as soon as the task starts.
								if(file.exists()){
									//下载头像
									if(!SharedPreferenceUtil.getInstance(LoginActivity.this).getString("icall_headpic_"+ICallApplication.USERNAME, "").equals(url)){
										System.out.println("!equals");
										ImageDownloadTask imageDownload = new ImageDownloadTask("1");
										imageDownload.execute(new String[] { "http://203.0.113.10:8080/icextension/" + url, ICallApplication.USERNAME });
										SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME, url, true);
									}
								}else{
									System.out.println("!exists");
									ImageDownloadTask imageDownload = new ImageDownloadTask("1");
									imageDownload.execute(new String[] { "http://203.0.113.10:8080/icextension/" + url, ICallApplication.USERNAME });
									SharedPreferenceUtil.getInstance(LoginActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME, url, true);
								}
							}
								//开启后台服务
								startService(new Intent(LoginActivity.this,ICallService.class));
								//登陆成功
					    		Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
								// finish() removes the login screen so Back does not return to it.
								startActivity(new Intent(LoginActivity.this,MainActivity.class));
								finish();
						}else{
							//跳转到完善资料界面
							startActivity(new Intent(LoginActivity.this,EditInfoActivity.class));
							// Same as above: the login screen is closed after opening
							// EditInfoActivity.
							finish();
						}
					}else{
						//登录失败，提示信息
						Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any malformed or incomplete reply shows a generic network error message.
					Toast.makeText(LoginActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
}
