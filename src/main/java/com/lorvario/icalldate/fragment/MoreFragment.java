/*
 * Builds the profile-and-settings screen: the root view is inflated once and reused, the header is
 * filled from preference keys that end with ICallApplication.USERNAME, and each button opens
 * another activity. The update button shows a progress dialog and passes the handler to
 * HttpRequestUtil.TravelUpdate; the reply comes back on that handler as a TRAVEL_UPDATE message
 * and either shows a toast or an update dialog. Profile editing is started for a result, and a
 * result code of 40 reloads the header. onResume refills USERNAME and PASSWORD from the stored
 * login when USERNAME is empty, but this runs after onCreateView has already called setInfo.
 */
package com.lorvario.icalldate.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.more.EditMyInfoActivity;
import com.lorvario.icalldate.more.ShareActivity;
import com.lorvario.icalldate.more.about.AboutActivity;
import com.lorvario.icalldate.more.account.AccountManagementActivity;
import com.lorvario.icalldate.more.callsettings.CallSettingsActivity;
import com.lorvario.icalldate.more.common.CommonSettingsActivity;
import com.lorvario.icalldate.more.recharge.RechargeActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.UpdateApk;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.ConfirmDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.smartphone.NativeService;

import org.json.JSONObject;

public class MoreFragment extends Fragment implements View.OnClickListener{

	private LinearLayout ll_more;
	private RelativeLayout rl_info;
	private Button btn_account;
	private Button btn_recharge;
	private Button btn_call_settings;
	private Button btn_share;
	private Button btn_update;
	private Button btn_individuation;
	private Button btn_common_settings;
	private Button btn_about;
	private Button btn_exit;
	private View rootView;
	private TextView title;
	private ImageView img_sex;
	private TextView tv_name;
	private TextView tv_number;
	private TextView tv_age;
	private TextView tv_theme;
	private CircularImage img_head;
	private LinearLayout ll_sex;
	
	/**
	 * Created anew for each update check and dismissed by the handler when the reply arrives; it
	 * stays null until the first check.
	 */
	private MyProgressDialog myProgressDialog;
	
	private RelativeLayout rl_title;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflation and listener setup happen only on the first call; later calls return the same
		// rootView, so widget state and listeners carry over.
		if(rootView == null){
			System.out.println("onCreateView");
			rootView = inflater.inflate(R.layout.fragment_more, null);
			initViews(rootView);
		}
		// A reused rootView may still be attached to its previous container, and a View can have
		// only one parent, so it is detached before being returned; adding it again while attached
		// would throw IllegalStateException.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void initViews(View v){
		title = (TextView)v.findViewById(R.id.title_name);
		title.setText("更多");
		v.findViewById(R.id.ll_back).setVisibility(View.GONE);
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		tv_number = (TextView)v.findViewById(R.id.tv_number);
		tv_theme = (TextView)v.findViewById(R.id.tv_theme);
		tv_age = (TextView)v.findViewById(R.id.tv_age);
		img_head = (CircularImage)v.findViewById(R.id.img_head);
		img_sex = (ImageView)v.findViewById(R.id.img_sex);
		ll_sex = (LinearLayout)v.findViewById(R.id.ll_sex);
		rl_info = (RelativeLayout)v.findViewById(R.id.rl_info);
		rl_info.setOnClickListener(this);
		rl_title = (RelativeLayout)v.findViewById(R.id.app_title);
		btn_account = (Button)v.findViewById(R.id.btn_account);
		btn_recharge = (Button)v.findViewById(R.id.btn_recharge);
		btn_call_settings = (Button)v.findViewById(R.id.btn_call_settings);
		btn_share = (Button)v.findViewById(R.id.btn_share);
		btn_update = (Button)v.findViewById(R.id.btn_update);
		btn_common_settings = (Button)v.findViewById(R.id.btn_common_settings);
		btn_about = (Button)v.findViewById(R.id.btn_about);
		btn_exit = (Button)v.findViewById(R.id.btn_exit);
		btn_account.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);
		btn_call_settings.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		btn_update.setOnClickListener(this);
		btn_common_settings.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		ll_more = (LinearLayout)v.findViewById(R.id.ll_more);
		// setInfo runs here only on the first inflation; later refreshes come from
		// onActivityResult and onResume.
		setInfo();
	}
	
	/**
	 * Name, theme, age and sex are read under a key prefix plus ICallApplication.USERNAME; for
	 * USERNAME "u1" the name key is "icall_name_u1". The number shown is read from login_username,
	 * which has no per-user suffix.
	 */
	private void setInfo(){
		
		tv_name.setText(SharedPreferenceUtil.getInstance(getActivity()).getString(
				"icall_name_"+ICallApplication.USERNAME));
		tv_number.setText(SharedPreferenceUtil.getInstance(getActivity()).getString("login_username"));
		tv_theme.setText(SharedPreferenceUtil.getInstance(getActivity()).getString(
				"icall_theme_"+ICallApplication.USERNAME));
		tv_age.setText(SharedPreferenceUtil.getInstance(getActivity()).getString(
				"icall_age_"+ICallApplication.USERNAME));
		// A stored sex of "1" selects the female drawables; any other stored string selects the
		// male ones.
		if(SharedPreferenceUtil.getInstance(getActivity()).getString(
				"icall_sex_"+ICallApplication.USERNAME).equals("1")){
			ll_sex.setBackgroundResource(R.drawable.more_bg_female);
			img_sex.setBackgroundResource(R.drawable.more_icon_female);
		}else{
			ll_sex.setBackgroundResource(R.drawable.more_bg_male);
			img_sex.setBackgroundResource(R.drawable.more_icon_male);
		}
		Utils.displayLocalImg(img_head);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_recharge:/*充值*/
				startActivity(new Intent(getActivity(),RechargeActivity.class));
				break;
			case R.id.rl_info:
				// Request code 100 is never checked on return; onActivityResult reacts only to the
				// result code.
				startActivityForResult(new Intent(getActivity(),EditMyInfoActivity.class),100);
				break;
			case R.id.btn_account:/*账户管理*/
				startActivity(new Intent(getActivity(),AccountManagementActivity.class));
				break;
			case R.id.btn_update:/*检测更新*/
				// A new dialog is created on every click, so the handler always dismisses the
				// dialog shown for the latest request.
				myProgressDialog = new MyProgressDialog(getActivity());
				myProgressDialog.show();
				HttpRequestUtil.TravelUpdate(getActivity(), handler);
				break;
			case R.id.btn_call_settings:/*语音通话设置*/
				startActivity(new Intent(getActivity(),CallSettingsActivity.class));
				break;
			case R.id.btn_share:/*分享*/
				startActivity(new Intent(getActivity(),ShareActivity.class));
				break;
			case R.id.btn_about:/*关于*/
				startActivity(new Intent(getActivity(),AboutActivity.class));
				break;
			case R.id.btn_common_settings:/*常规设置*/
				startActivity(new Intent(getActivity(),CommonSettingsActivity.class));
				break;
			case R.id.btn_exit:/*退出*/
				final ConfirmDialog dialog = new ConfirmDialog(getActivity(), "是否退出软件?");
	    		dialog.show();
	    		// Confirming stops ICallService and NativeService and then kills this process by
	    		// its own pid, so no code after killProcess runs.
	    		dialog.getBtn_ok().setOnClickListener(new View.OnClickListener() {
	    			@Override
	    			public void onClick(View arg0) {
	    				getActivity().stopService(new Intent(getActivity(),ICallService.class));
	    				getActivity().stopService(new Intent(getActivity(),NativeService.class));
	    				android.os.Process.killProcess(android.os.Process.myPid());
	    			}
	    		});			
				break;
		}
	}
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Only TRAVEL_UPDATE messages
	 * are handled, and msg.obj is read as the reply's JSON string.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == ICallApplication.TRAVEL_UPDATE) {
				String result = (String) msg.obj;
				System.out.println(result);
				if(myProgressDialog != null){
					myProgressDialog.dismiss();
				}
				try {
					// Only errcode "0" is acted on. value.banben is compared as an exact string
					// with the installed version name, so "1.0" and "1.0.0" count as different and
					// the dialog opens with value.path as the URL. Other error codes and parse
					// errors only dismiss the progress dialog.
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("errcode").equals("0")) {
						String version = jsonObject.getJSONObject("value").getString("banben");
						String  url = jsonObject.getJSONObject("value").getString("path");
						if(version.equals(Utils.getAppVersionName(getActivity()))){
							Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
						} else {
							new UpdateApk(getActivity()).showAlertDialog(version,"",url);
						}
					}
				} catch (Exception e) {
				}
			}
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 40 reloads the header, whatever the request code, so any child started
		// for a result that returns 40 refreshes it.
		if(resultCode == 40){
			System.out.println("setInfo");
			setInfo();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the header when the name view is still empty, for example when nothing was
		// stored under the user's key at the first load.
		if(TextUtils.isEmpty(tv_name.getText().toString())){
			setInfo();
		}
		
		// Static fields start out null in a fresh process, so the login is restored from
		// preferences whenever USERNAME is null or empty.
		if (ICallApplication.USERNAME == null || ICallApplication.USERNAME.equals("")) {
			ICallApplication.USERNAME = SharedPreferenceUtil.getInstance(getActivity().getApplicationContext()).getString(
					"login_username");
			ICallApplication.PASSWORD = SharedPreferenceUtil.getInstance(getActivity().getApplicationContext()).getString(
					"login_password");
		}
		
	}
}
