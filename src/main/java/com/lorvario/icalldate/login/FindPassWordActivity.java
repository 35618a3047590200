/*
 * Requests a password reset for a phone number typed by the user. A click validates the input,
 * shows a progress dialog and calls HttpRequestUtil.FindPassword. The reply comes back on handler,
 * which closes the dialog and reports success or the server's message. A successful request blocks
 * repeat submissions for one minute through the isReSend flag.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends Activity implements View.OnClickListener{
	
	private EditText forget_username;
	private Button find_password;
	private TextView title;
	private MyProgressDialog myProgressDialog;
	/**
	 * Set on a successful reply and cleared 60 seconds later; onClick checks it to refuse repeat
	 * submissions.
	 */
	private boolean isReSend = false; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		
		initViews();
		
	}
	
	private void initViews(){
		title = (TextView) findViewById(R.id.title_name);
		title.setText("忘记密码");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindPassWordActivity.this.finish();
			}
		});
		forget_username = (EditText) findViewById(R.id.forget_username);
		find_password = (Button) findViewById(R.id.find_password);
		find_password.setOnClickListener(this);
	}
	
	/**找回密码*/
	private void FindPassword(){
		String uname = forget_username.getText().toString();
		// An empty number shows a prompt and sends nothing; the server adds no validation beyond
		// this on the client side.
		if(TextUtils.isEmpty(uname)){
			Toast.makeText(FindPassWordActivity.this, getString(R.string.register_input_phone), Toast.LENGTH_SHORT).show();
		}else {
			myProgressDialog = new MyProgressDialog(FindPassWordActivity.this);
			myProgressDialog.show();
			// The number is sent with a "86" prefix, so "12345" becomes "8612345".
			HttpRequestUtil.FindPassword(FindPassWordActivity.this, "86"+uname, handler);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(myProgressDialog!=null){
				myProgressDialog.dismiss();
			}
			// The dialog is closed for any message, but only the FIND_PASSWORD reply is parsed.
			if (msg.what == ICallApplication.FIND_PASSWORD) {
				String result = (String) msg.obj;
				System.out.println(result);
				try {
					JSONObject js = new JSONObject(result);
					String errorCode = js.getString("errcode");
					String message = js.getString("errmsg");
					if (errorCode.equals("0")) {
						isReSend = true;
						// A new main-thread Handler clears the flag after 60000 ms, one minute
						// after the success.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isReSend = false;
							}
						}, 60000);
						Toast.makeText(FindPassWordActivity.this,
								getString(R.string.find_password_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FindPassWordActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable JSON or a missing errcode/errmsg key is reported to the user as
					// a network error.
					Toast.makeText(FindPassWordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password:
			// While the one-minute block is active, a click only shows a toast and sends no
			// request.
			if(isReSend){
				Toast.makeText(FindPassWordActivity.this, "请勿重复提交", Toast.LENGTH_SHORT).show();
			}else{
				FindPassword();
			}
			break;

		default:
			break;
		}
	}
	
}
