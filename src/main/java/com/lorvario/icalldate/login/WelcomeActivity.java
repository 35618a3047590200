/*
 * Shows the splash screen, starts a network-based location request, and after two seconds decides
 * where to send the user. On the first run it opens InstructionActivity. If credentials were
 * saved, it logs in automatically through HttpRequestUtil.LoginTravel, whose reply comes back to
 * `handler`. Otherwise it opens LoginActivity. On a successful login the handler caches the
 * profile under per-user SharedPreferences keys, refreshes the head picture, starts ICallService
 * and opens MainActivity. Every path ends in finish(), so Back never returns to the splash.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.ImageDownloadTask;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements AMapLocationListener{
	//获取当前位置
	private LocationManagerProxy mLocationManagerProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		init();
		// The Handler is created on the main thread, so gotoActivity runs on the UI thread. The
		// location request from init() is already running and may fill ICallApplication during
		// this wait, but nothing here waits for it.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				gotoActivity();
			}
		}, 2000);
	}
	
	private void gotoActivity(){
		// Despite the key's name, true means the app has been opened before. A fresh install reads
		// the default false and takes the instruction branch.
		boolean isFirstStart = SharedPreferenceUtil.getInstance(getApplicationContext()).getBoolean("icalldate_isfirst_start", false);
		if(!isFirstStart){
			// The flag is written before navigating, so only the very first launch shows the
			// instructions.
			SharedPreferenceUtil.getInstance(getApplicationContext()).putBoolean("icalldate_isfirst_start", true, true);
			Intent intent = new Intent(this, InstructionActivity.class);
			startActivity(intent);
			finish();
		}else{
			// The USERNAME2 and PASSWORD2 keys are written back by the handler only after a login
			// whose profile is complete.
			String username = SharedPreferenceUtil.getInstance(getApplicationContext()).getString(
					"USERNAME2", "");
			String password = SharedPreferenceUtil.getInstance(getApplicationContext()).getString(
					"PASSWORD2", "");
			// Both values must be non-empty to try auto-login. An empty string in either one sends
			// the user to LoginActivity.
			if (!"".equals(username) && !"".equals(password)) {
				// These statics are set before the request because the handler reads them back to
				// persist the credentials and to build the per-user keys.
				ICallApplication.USERNAME = username;
				ICallApplication.PASSWORD = password;
				// The stored username has no country prefix, and one is added here. For example,
				// "12345" is sent as "8612345".
				HttpRequestUtil.LoginTravel(WelcomeActivity.this, "86"+username, password,
						handler);
			} else{
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
	}
	
	/**
	 * Only messages whose what is LOGIN are handled. Any other message is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == ICallApplication.LOGIN) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					// getString throws JSONException when a key is missing, which lands in the
					// catch branch and sends the user back to LoginActivity.
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						String isComplete=js.getJSONObject("value").getString("isCompleted");
						// This is a substring test, so any value containing "1" counts as a
						// completed profile. Anything else goes to EditInfoActivity without saving
						// the credentials.
						if(isComplete.contains("1")){
							SharedPreferenceUtil.getInstance(getApplicationContext()).putString(
									"USERNAME2", ICallApplication.USERNAME,
									true);
							SharedPreferenceUtil.getInstance(getApplicationContext()).putString(
									"PASSWORD2", ICallApplication.PASSWORD,
									true);
							// A JSON null makes getString return the text "null". In that case the
							// profile fields and head picture are skipped, but the login still
							// continues to MainActivity.
							if (!js.getJSONObject("value").getString("headImg").equals("null")
									&& js.getJSONObject("value").getString("headImg") != null) {
								String url = js.getJSONObject("value").getString("headImg");
								String sex=js.getJSONObject("value").getString("sex");
								String day=js.getJSONObject("value").getString("day");
								String age=js.getJSONObject("value").getString("age");
								String region=js.getJSONObject("value").getString("region");
								String nickName=js.getJSONObject("value").getString("nickName");
								String sign=js.getJSONObject("value").getString("sign");
								String job=js.getJSONObject("value").getString("job");
								System.out.println("headImg =="+url);
								// Keys are suffixed with the username, so "12345" gives
								// "icall_sex_12345". EditMyInfoActivity later reads the job value
								// as an index into its job array.
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_sex_"+ICallApplication.USERNAME, sex, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_name_"+ICallApplication.USERNAME, nickName, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_theme_"+ICallApplication.USERNAME, sign, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_day_"+ICallApplication.USERNAME, day, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_age_"+ICallApplication.USERNAME, age, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_area_"+ICallApplication.USERNAME, region, true);
								SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_job_"+ICallApplication.USERNAME, job, true);
								
								File file = new File(Environment.getExternalStorageDirectory() + "/icalldate/headpic/"+ICallApplication.USERNAME+"/headpic.jpg");
								// The picture is downloaded only when the local file is missing or
								// the URL stored under icall_headpic_ differs from the one just
								// received.
								if (file.exists()) {
									if(!SharedPreferenceUtil.getInstance(WelcomeActivity.this).getString("icall_headpic_"+ICallApplication.USERNAME, "").equals(url)){
										System.out.println("!equals");
										ImageDownloadTask imageDownload = new ImageDownloadTask("1");
										imageDownload.execute(new String[]{
												"http://203.0.113.10:8080/icextension/" + url,
												ICallApplication.USERNAME});
										// The URL is recorded as soon as the asynchronous download
										// starts, not when it finishes.
										SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME, url, true);
									}
								} else {
									System.out.println("!exists");
									ImageDownloadTask imageDownload = new ImageDownloadTask("1");
									imageDownload.execute(new String[]{
											"http://203.0.113.10:8080/icextension/" + url,
											ICallApplication.USERNAME});
									SharedPreferenceUtil.getInstance(WelcomeActivity.this).putString("icall_headpic_"+ICallApplication.USERNAME, url, true);
								}
							} 
							startService(new Intent(WelcomeActivity.this,
									ICallService.class));
							Toast.makeText(WelcomeActivity.this, message,
									Toast.LENGTH_SHORT).show();
							startActivity(new Intent(WelcomeActivity.this,
									MainActivity.class));
							finish();
						}else{
							startActivity(new Intent(WelcomeActivity.this,
									EditInfoActivity.class));
							finish();
						}
					} else {
						Toast.makeText(WelcomeActivity.this, message,
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(WelcomeActivity.this,
								LoginActivity.class));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(WelcomeActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
					startActivity(new Intent(WelcomeActivity.this,
							LoginActivity.class));
					finish();
				}
			}
		};
	};
	
	private void init() {
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		// Asks for network positioning only, since GPS was disabled on the line above, and reports
		// results to onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("lbs", -1, 15, this);
	}

	/**
	 * These four platform Location callbacks are required by the listener interface and are left
	 * empty. Only the AMapLocation overload is used.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// An error code of 0 means the fix succeeded. Latitude goes to mapX and longitude to mapY,
		// both as strings, for other screens to read.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 获取位置信息
			System.out.println("所在国家="+amapLocation.getCountry());
			System.out.println("所在省="+amapLocation.getProvince());
			System.out.println("所在市="+amapLocation.getCity());
			System.out.println("所在区县="+amapLocation.getDistrict());
			System.out.println("所在街道="+amapLocation.getRoad());
			System.out.println("详细地址="+amapLocation.getAddress());
			
			ICallApplication.mapX = String.valueOf(amapLocation.getLatitude());
			ICallApplication.mapY = String.valueOf(amapLocation.getLongitude());
			ICallApplication.address=amapLocation.getAddress();
		} else {
			Log.e("AmapErr", "Location ERR:"
					+ (amapLocation == null ? "null" : String.valueOf(amapLocation.getAMapException().getErrorCode())));
		}
	}

}
