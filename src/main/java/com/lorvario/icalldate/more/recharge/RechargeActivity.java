/*
 * Fetches the account balance when opened and starts a payment for the typed amount on request.
 * Both replies arrive as JSON strings on one handler, told apart by msg.what. A successful payment
 * triggers another balance request, whose reply updates the balance text.
 */
package com.lorvario.icalldate.more.recharge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONObject;

/**
 * @ClassName: RechargeActivity
 * @Description: 充值: the balance (AccountBanlance) and a payment of the amount entered
 *               (Zhifubao); a paid recharge shows the new balance.
 */
public class RechargeActivity extends Activity {

	private TextView tv_recharge_banlance;
	private EditText et_money;
	private MyProgressDialog myProgressDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		((TextView) findViewById(R.id.title_name)).setText("充值");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_recharge_banlance = (TextView) findViewById(R.id.tv_recharge_banlance);
		et_money = (EditText) findViewById(R.id.et_money);
		findViewById(R.id.ll_zhifubao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked; the text goes to the payment request exactly as
				// typed.
				String money = et_money.getText().toString();
				if (TextUtils.isEmpty(money)) {
					Toast.makeText(RechargeActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
				} else {
					myProgressDialog = new MyProgressDialog(RechargeActivity.this);
					myProgressDialog.show();
					// The account is the stored user name prefixed with 86, and it is passed as
					// both of the first two arguments.
					String account = "86" + ICallApplication.USERNAME;
					HttpRequestUtil.Zhifubao(RechargeActivity.this, account, account, money, "话费充值",
							"充值" + money + "元", "", handler);
				}
			}
		});
		HttpRequestUtil.AccountBanlance(this, "86" + ICallApplication.USERNAME, handler);
	}

	/**
	 * Initialised when the activity is constructed, so it is already set when onCreate passes it
	 * to the requests; it handles messages on the thread that created it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Null until the first payment tap, since the balance request started in onCreate
			// shows no dialog; any reply closes an open dialog.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			try {
				JSONObject js = new JSONObject((String) msg.obj);
				if (msg.what == ICallApplication.ACCOUNT_BANLANCE) {
					// The balance is shown when errcode merely contains the character 0, while the
					// payment branch below needs errcode to equal 0.
					if (js.getString("errcode").contains("0")) {
						tv_recharge_banlance.setText(js.getJSONObject("value").getString("balance") + "元");
					}
				} else if (msg.what == ICallApplication.ZHIFUBAO) {
					Toast.makeText(RechargeActivity.this, js.getString("errmsg"), Toast.LENGTH_SHORT).show();
					if (js.getString("errcode").equals("0")) {
						HttpRequestUtil.AccountBanlance(RechargeActivity.this, "86" + ICallApplication.USERNAME, handler);
					}
				}
			} catch (Exception e) {
				// A non-string obj or a missing key ends up here and leaves the screen unchanged.
				e.printStackTrace();
			}
		}
	};
}
