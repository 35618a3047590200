/*
 * Requests a password reset for a typed phone number. After a successful request, repeats are
 * blocked for one minute. The click handler checks isReSend, FindPassword validates and sends the
 * request, and the reply handler sets the flag and schedules its reset.
 */
package com.lorvario.icalldate.more.account;

import android.os.Bundle;
import android.os.Handler;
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
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdFragment extends Fragment implements View.OnClickListener {

	// 找回密码界面
	private TextView title;
	private ImageView img_back;
	
	private RelativeLayout rl_title;
	
	private EditText forget_username;
	private Button find_password;
	
	private MyProgressDialog myProgressDialog;

	private boolean isReSend = false;//是否重复提交
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_find_password, container, false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v){
		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("找回密码");

		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});

		forget_username = (EditText) v.findViewById(R.id.forget_username);
		find_password = (Button) v.findViewById(R.id.find_password);

		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("找回密码");

		find_password.setOnClickListener(this);
		
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);
	}
	
	/**
	 * Dismisses the progress dialog first. A FIND_PASSWORD reply with errcode "0" shows the
	 * success string resource; any other errcode shows the server's errmsg.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.FIND_PASSWORD) {
				String result = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						// Set only on success, so a failed request can be retried at once. The new
						// Handler is created on this thread and clears the flag 60000 ms (60 s)
						// later.
						isReSend = true;
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isReSend = false;
							}
						}, 60000);
						Toast.makeText(find_password.getContext(),
								find_password.getContext().getString(R.string.find_password_success), Toast.LENGTH_SHORT)
								.show();

					} else {
						Toast.makeText(find_password.getContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};
	
	/**
	 * An empty number only shows a toast. Otherwise the number is sent with the "86" prefix, and
	 * the reply arrives at handler.
	 */
	private void FindPassword() {
		String uname = forget_username.getText().toString();

		if (TextUtils.isEmpty(uname)) {
			Toast.makeText(getActivity(),
					getString(R.string.register_input_phone),
					Toast.LENGTH_SHORT).show();
		} else {
			myProgressDialog = new MyProgressDialog(getActivity());
			myProgressDialog.show();
			HttpRequestUtil.FindPassword(getActivity(), "86" + uname, handler);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password:
			// While the flag is set no request is made at all, so a second tap within the minute
			// only shows a warning.
			if(isReSend){
				Toast.makeText(getActivity(), "请勿重复提交", Toast.LENGTH_SHORT).show();
			}else {
				FindPassword();
			}
			break;
		}
	}
}
