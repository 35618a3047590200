/*
 * Moves the logged-in account to a new phone number. The user types the number twice and requests
 * a verification code for it, then submits the code with the current credentials. Both requests
 * answer through one handler, which tells them apart by msg.what and reads an errcode/errmsg JSON
 * reply. A successful code request starts a 60-second countdown on the code button. A successful
 * bind saves the new number and returns the user to the login screen.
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
import com.lorvario.icalldate.login.LoginActivity;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountFragment extends Fragment implements View.OnClickListener {

	// 绑定变更用户名的界面
	private TextView title;
	private ImageView img_back;

	private RelativeLayout rl_title;

	private Button btn_code;

	private EditText et_new_account;
	private EditText et_confirm_account;
	private EditText et_code;

	private Button btn_ok;

	private MyProgressDialog myProgressDialog;

	private TextView tv_account;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bind_account, container,
				false);
		initViews(v);
		return v;
	}

	/**
	 * Looks up the views on each inflate. The back row pops this fragment off the back stack, and
	 * the current account comes from ICallApplication.USERNAME.
	 */
	private void initViews(View v) {
		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("绑定账号");

		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getFragmentManager().popBackStack();
					}
				});

		tv_account = (TextView) v.findViewById(R.id.tv_account);
		tv_account.setText(ICallApplication.USERNAME);

		et_new_account = (EditText) v.findViewById(R.id.et_new_account);
		et_confirm_account = (EditText) v.findViewById(R.id.et_confirm_account);
		et_code = (EditText) v.findViewById(R.id.et_code);

		btn_code = (Button) v.findViewById(R.id.btn_code);
		btn_ok = (Button) v.findViewById(R.id.btn_ok);

		btn_code.setOnClickListener(this);
		btn_ok.setOnClickListener(this);

		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);
	}

	/**
	 * Asks for a code only when the number is non-empty and matches its confirmation. The reply
	 * arrives in handler as a CODE message, which dismisses the dialog shown here. Unlike the bind
	 * request, the number gets no "86" prefix here.
	 */
	private void getCode() {
		final String uname = et_new_account.getText().toString();

		if (TextUtils.isEmpty(uname)) {
			Toast.makeText(getActivity(),
					getString(R.string.register_input_phone), Toast.LENGTH_SHORT)
					.show();
		} else if (!uname.equals(et_confirm_account.getText().toString())) {

			Toast.makeText(getActivity(), "您两次输入的手机号码不同，请重新尝试",
					Toast.LENGTH_SHORT).show();
		} else {
			myProgressDialog = new MyProgressDialog(getActivity());
			myProgressDialog.show();
			HttpRequestUtil.GetCode(getActivity(), uname, handler);
		}
	}

	private int jishi = 60;
	private Timer timer;

	/**
	 * Disables the code button and ticks once a second from time zero, posting the count before
	 * decrementing it. The first tick shows 60, and the tick at 60 s posts 0, which resets the
	 * button and cancels the timer. The task runs on the timer's own thread, so it passes each
	 * value to mhandler instead of touching the view.
	 */
	public void click() {
		jishi = 60;
		btn_code.setEnabled(false);
		timer = new Timer();
		timer.schedule(new TimerTask() {// 计时器
			@Override
			public void run() {
				mhandler.sendEmptyMessage(jishi--);
			}
		}, 0, 1000);

	}

	/**
	 * Created on the thread that creates the fragment, so the view updates run there. Here
	 * msg.what carries the remaining seconds, not a message type.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				btn_code.setEnabled(true);
				btn_code.setBackgroundResource(R.drawable.btn_login_selector3);
				btn_code.setText("发送验证码");
				timer.cancel();
			} else {
				btn_code.setText(msg.what + "秒");
			}
		}
	};

	/**
	 * The dialog is dismissed before parsing, so it closes even when parsing fails. A reply
	 * missing errcode or errmsg throws JSONException, which is only printed, so no toast appears.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			if (msg.what == ICallApplication.BIND_ACCOUNT) {
				String result = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						// The new number is read from the field again at reply time and stored
						// without the prefix. The password does not change, so the current one is
						// stored with it.
						SharedPreferenceUtil.getInstance(
								btn_ok.getContext().getApplicationContext())
								.putString("login_username",
										et_new_account.getText().toString(),
										true);
						SharedPreferenceUtil.getInstance(
								btn_ok.getContext().getApplicationContext())
								.putString("login_password",
										ICallApplication.PASSWORD, true);

						btn_ok.getContext().startActivity(
								new Intent(btn_ok.getContext(), LoginActivity.class));
						for (Activity ac : ICallApplication.activities) {
							ac.finish();
						}

						Toast.makeText(btn_ok.getContext(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(btn_ok.getContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == ICallApplication.CODE) {
				String result = (String) msg.obj;
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						Toast.makeText(btn_ok.getContext(), "验证码已发送",
								Toast.LENGTH_SHORT).show();
						// The countdown starts only after the server accepts the request, so a
						// failed request leaves the button usable.
						click();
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
			// Repeats the getCode checks and also requires a code, because the fields may have
			// changed since the code was sent.
			String uname = et_new_account.getText().toString();

			if (TextUtils.isEmpty(uname)) {
				Toast.makeText(getActivity(),
						getString(R.string.register_input_phone),
						Toast.LENGTH_SHORT).show();
			} else if (!uname.equals(et_confirm_account.getText().toString())) {

				Toast.makeText(getActivity(), "您两次输入的手机号码不同，请重新尝试",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(et_code.getText().toString())) {
				Toast.makeText(getActivity(), "您尚未输入验证码",
						Toast.LENGTH_SHORT).show();
			} else {
				myProgressDialog = new MyProgressDialog(getActivity());
				myProgressDialog.show();

				// Both the current account and the new account are sent with the "86" prefix.
				HttpRequestUtil.BindAccount(getActivity(), "86"
						+ ICallApplication.USERNAME, ICallApplication.PASSWORD,
						et_code.getText().toString(), "86" + uname, handler);

			}
			break;
		case R.id.btn_code:
			getCode();
			break;
		}
	}
}
