/*
 * Shows the signed-in account. The user name appears right away, while balance, registration time
 * and validity arrive from a request. initViews shows a progress dialog and calls
 * HttpRequestUtil.AccountBanlance with the handler. The handler fills the text views from the JSON
 * "value" object, or shows the server's errmsg as a toast. Tapping the cost-details row or the
 * recharge button starts the matching activity.
 */
package com.lorvario.icalldate.more.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.more.recharge.RechargeActivity;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import org.json.JSONObject;

/**
 * 
 * @ClassName: AccountInfoFragment 
 * @Description: 账户信息
 */
public class AccountInfoFragment extends Fragment implements View.OnClickListener {

	private RelativeLayout rl_title;
	private TextView title;
	private ImageView img_back;
	private LinearLayout ll_cost_details;
	private TextView tv_account, tv_time, tv_youxiaoqi, tv_account_banlance;
	private Button btn_recharge;
	private MyProgressDialog myProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_account_info, container,
				false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {

		title = (TextView) v.findViewById(R.id.title_name);
		title.setText("账户信息");
		v.findViewById(R.id.ll_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Pops this fragment off the back stack that AccountManagementActivity
						// pushed it onto, returning to the menu.
						getFragmentManager().popBackStack();

					}
				});

		tv_account = (TextView) v.findViewById(R.id.tv_account);
		tv_time = (TextView) v.findViewById(R.id.tv_time);
		tv_youxiaoqi = (TextView) v.findViewById(R.id.tv_youxiaoqi);
		tv_account_banlance = (TextView) v
				.findViewById(R.id.tv_account_banlance);
		// Set from the static user name before the request, so it shows even if the request fails.
		tv_account.setText(ICallApplication.USERNAME);

		ll_cost_details = (LinearLayout) v.findViewById(R.id.ll_cost_details);
		ll_cost_details.setOnClickListener(this);
		rl_title = (RelativeLayout) v.findViewById(R.id.app_title);
		img_back = (ImageView) v.findViewById(R.id.img_back);
		btn_recharge = (Button) v.findViewById(R.id.btn_recharge);
		btn_recharge.setOnClickListener(this);
		
		myProgressDialog=new MyProgressDialog(getActivity());
		myProgressDialog.show();

		// The user name is sent with "86" in front, e.g. "123" becomes "86123".
		HttpRequestUtil.AccountBanlance(getActivity(), "86"+ICallApplication.USERNAME,
				handler);

	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// The dialog is dismissed only inside this branch, so a message with another what
			// value leaves it showing.
			if (msg.what == ICallApplication.ACCOUNT_BANLANCE) {

				String result = (String) msg.obj;
				System.out.println(result);
				
				if (myProgressDialog!=null) {
					myProgressDialog.dismiss();
				}

				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errormsg = jsonObject.getString("errmsg");

					// All four fields come from the nested "value" object; a missing key throws
					// into the empty catch and leaves the views unchanged.
					if (errcode.equals("0")) {
						String banlance = jsonObject.getJSONObject("value").getString("balance");
						
						String registTime = jsonObject.getJSONObject("value").getString("registTime");
						
						String score = jsonObject.getJSONObject("value").getString("score");
						String validTime = jsonObject.getJSONObject("value").getString("validTime");
						
						// The string "0" means no package has been bought and shows a fixed
						// notice. Any other value is shown as received.
						if (validTime.equals("0")) {
							tv_youxiaoqi.setText("您尚未购买任何套餐");
						}else {
							tv_youxiaoqi.setText(validTime);
						}
						
						tv_time.setText("注册日期: "+registTime);
						// The unit text is appended to the raw balance string, e.g. "12.5" is
						// shown as "12.5元".
						tv_account_banlance.setText(banlance+"元");
						

					} else {
						Toast.makeText(getActivity(), errormsg,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}

			}
		}

	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Both targets are separate activities, so they open on top of this one instead of inside
		// the fragment container.
		case R.id.ll_cost_details:
			startActivity(new Intent(getActivity(), CostDetailsActivity.class));
			break;

		case R.id.btn_recharge:
			startActivity(new Intent(getActivity(), RechargeActivity.class));
			break;

		default:
			break;
		}

	}

}
