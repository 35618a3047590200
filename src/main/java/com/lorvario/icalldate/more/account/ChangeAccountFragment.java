/*
 * Switches to another account by logging in with a typed phone number and password. A successful
 * reply closes the tracked activities and makes the new credentials the application-wide ones. It
 * then saves them under two pairs of preference keys and restarts at the welcome screen. A failed
 * reply only shows the server's message.
 */
package com.lorvario.icalldate.more.account;

import android.app.Activity;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.login.WelcomeActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountFragment extends Fragment implements View.OnClickListener {
	
	//切换用户界面
	private TextView title;
	private ImageView img_back;
	
	private RelativeLayout rl_title;

	private EditText et_account;
	private EditText et_password;
	private Button btn_ok;
	
	private MyProgressDialog myProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_change_account, container, false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v){
		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("切换账号");

		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
		
		et_account = (EditText) v.findViewById(R.id.et_account);
		et_password = (EditText) v.findViewById(R.id.et_password);
		
		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (TextUtils.isEmpty(et_account.getText().toString())) {
				Toast.makeText(getActivity(), "您尚未输入手机号码", Toast.LENGTH_SHORT)
						.show();
			} else if (TextUtils.isEmpty(et_password.getText().toString())) {
				Toast.makeText(getActivity(), "您尚未输入密码", Toast.LENGTH_SHORT)
						.show();
			} else {
				myProgressDialog = new MyProgressDialog(getActivity());
				myProgressDialog.show();
				// Both fields must be non-empty. The number is sent with the "86" prefix but is
				// stored without it below.
				HttpRequestUtil.LoginTravel(getActivity(), "86"
						+ et_account.getText().toString(), et_password
						.getText().toString(), handler);
			}
			break;
		}
	}
	
	/**
	 * Runs on the thread that created the fragment, and closes the progress dialog first whatever
	 * the reply. Only LOGIN messages are handled. A reply without errcode or errmsg throws
	 * JSONException, which is printed and otherwise ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.LOGIN) {
				String result = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						// finish() only requests closing, so getActivity() still works in the rest
						// of this message.
						for (Activity ac : ICallApplication.activities) {
							ac.finish();
						}
						// Stored without the prefix, because the bind and modify screens add "86"
						// to ICallApplication.USERNAME themselves.
						ICallApplication.USERNAME = et_account.getText()
								.toString();
						ICallApplication.PASSWORD = et_password.getText()
								.toString();

						// The same pair is written under the login keys and under
						// USERNAME2/PASSWORD2. The values come from the fields, which still hold
						// what was just sent.
						SharedPreferenceUtil
								.getInstance(getActivity().getApplicationContext())
								.putString(
										"login_username",
										et_account.getText()
												.toString(), true);
						SharedPreferenceUtil
								.getInstance(getActivity().getApplicationContext())
								.putString(
										"login_password",
										et_password.getText()
												.toString(), true);
						SharedPreferenceUtil
								.getInstance(getActivity().getApplicationContext())
								.putString(
										"USERNAME2",
										et_account.getText()
												.toString(), true);
						SharedPreferenceUtil
								.getInstance(getActivity().getApplicationContext())
								.putString(
										"PASSWORD2",
										et_password.getText()
												.toString(), true);

						// Opens the welcome screen, not the login screen, with the new credentials
						// already in place.
						getActivity().startActivity(new Intent(getActivity(), WelcomeActivity.class));
					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	};
}
