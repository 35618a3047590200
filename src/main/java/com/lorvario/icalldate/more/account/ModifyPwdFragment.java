/*
 * Changes the current account's password. Local checks require all three fields to be filled and
 * the new password to match its confirmation. The old and new values are kept in fields on each
 * tap so the reply handler can store the new one. On success the new password is saved for login,
 * the login screen is started and every tracked activity is closed.
 */
package com.lorvario.icalldate.more.account;

import android.app.Activity;
import android.content.Intent;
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
import com.lorvario.icalldate.login.LoginActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdFragment extends Fragment implements View.OnClickListener {
	
	//修改密码的界面
	private TextView title;
	private ImageView img_back;
	
	private RelativeLayout rl_title;
	
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	
	private Button btn_ok;
	
	private MyProgressDialog myProgressDialog;
	
	/**
	 * Captured on each tap. new_pwd is read back by handler when the reply arrives.
	 */
	private String old_pwd;
	private String new_pwd;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_modify_pwd, container, false);
		initViews(v);
		return v;
	}
	
	private void initViews(View v){
		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("修改密码");

		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStack();
			}
		});
		
		et_old_pwd = (EditText) v.findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) v.findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) v.findViewById(R.id.et_confirm_pwd);

		btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);
	}
	
	/**
	 * Closes the progress dialog before parsing. Only MODIFY_PWD replies are handled. A reply
	 * missing errcode or errmsg throws JSONException, which is printed and otherwise ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.MODIFY_PWD) {
				String result = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						// Only the password key is updated; the stored login name stays as it was.
						SharedPreferenceUtil.getInstance(btn_ok.getContext().getApplicationContext()).putString("login_password", new_pwd, true);
						
						btn_ok.getContext().startActivity(
								new Intent(btn_ok.getContext(), LoginActivity.class));
						// Closes every tracked activity after starting LoginActivity, so the login
						// screen is what remains.
						for (Activity ac : ICallApplication.activities) {
							ac.finish();
						}

						Toast.makeText(
								btn_ok.getContext(),
								message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(btn_ok.getContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			// Read before validation, so these fields change on every tap, even when a check below
			// fails.
			old_pwd = et_old_pwd.getText().toString();
			new_pwd = et_new_pwd.getText().toString();

			// The old password is only checked for presence. Whether it is correct is left to the
			// server reply.
			if (TextUtils.isEmpty(et_old_pwd.getText().toString())) {
				Toast.makeText(getActivity(), "您尚未输入原始密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_new_pwd.getText().toString())) {
				Toast.makeText(getActivity(), "您尚未输入新密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_confirm_pwd.getText().toString())) {
				Toast.makeText(getActivity(), "请重新输入新密码",
						Toast.LENGTH_SHORT).show();
			} else if (!et_new_pwd.getText().toString().equals(et_confirm_pwd.getText().toString())) {

				Toast.makeText(getActivity(), "您两次输入的密码不同，请重新尝试",
						Toast.LENGTH_SHORT).show();
			} else {
				myProgressDialog = new MyProgressDialog(getActivity());
				myProgressDialog.show();
				// The account sent is ICallApplication.USERNAME with the "86" prefix, not a field
				// on this screen.
				HttpRequestUtil.ModifyPwd(getActivity(), "86"
						+ ICallApplication.USERNAME, old_pwd, new_pwd, handler);

			}
			break;
		}
	}
}
