/*
 * Shows the call records of one contact, received as a Parcelable list under "contantbean", and
 * offers dial and invite actions. Every action uses the first bean's number, so the list must not
 * be empty. Dial opens CallingActivity with that number. Invite opens the SMS composer with a
 * fixed text and reports the invite to the server, whose reply reaches handler.
 */
package com.lorvario.icalldate.calllog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.call.CallingActivity;
import com.lorvario.icalldate.calllog.adapter.DetailsRecordsAdapter;
import com.lorvario.icalldate.interfac.HttpRequestUtil;
import com.lorvario.icalldate.utils.bean.ContactCallBean;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录详情
 */
public class CalllogDetailsActivity extends Activity implements View.OnClickListener {

	private List<ContactCallBean> listCCBeans;
	private DetailsRecordsAdapter adapter;
	private TextView title;
	private ListView lv_records;

	private RelativeLayout rl_title;
	private ImageView img_back;
	private Button btn_dial;
	private Button btn_invite;
	private LinearLayout bg_layout;
	private TextView tv_dial;
	private TextView tv_invite;
	private Button btn_add;
	
	/**
	 * Fixed SMS body that the invite button puts into the composer.
	 */
	private String invite_msg = "我正在使用一款好用、有趣的免费网络通话软件“呼我交友”，可轻松实现朋友间互通语音、多方通话 、还可以和陌生人语音交友。多彩皮肤、按键音任您选。还犹豫什么，赶快呼我交友，我在这里等着你 ！下载地址：http://download.example/icextension/download.html";
	
	private MyProgressDialog myProgressDialog;
	
	/**
	 * GET_INVITE_MSG opens the SMS composer with the server's text when errcode is "0".
	 * INVITE_CALL_BACK only shows a toast when errcode is not "0".
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == ICallApplication.GET_INVITE_MSG) {
				if(myProgressDialog!=null){
					myProgressDialog.dismiss();
				}
				String result = (String) msg.obj;
					System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("errcode").equals("0")) {
						String message = jsonObject.getString("errmsg");
						
						// The smsto URI preselects the recipient, and the sms_body extra fills in
						// the message text.
						Uri smsToUri = Uri.parse("smsto:"+listCCBeans.get(0).getTelNum());
						Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
						mIntent.putExtra("sms_body", message);
						startActivity(mIntent);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			} else if (msg.what == ICallApplication.INVITE_CALL_BACK) {
				String result = (String) msg.obj;
					System.out.println(result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String errcode = jsonObject.getString("errcode");
					String errmsg = jsonObject.getString("errmsg");
					if (!errcode.equals("0")) {
						Toast.makeText(CalllogDetailsActivity.this, errmsg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog_details);
		
		// The adapter lists every bean in this list, while the buttons read only element 0.
		listCCBeans = getIntent().getParcelableArrayListExtra("contantbean");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title_name);
		title.setText("通话详情");
		lv_records = (ListView) findViewById(R.id.lv_records);
		btn_dial = (Button) findViewById(R.id.btn_dial);
		btn_invite = (Button) findViewById(R.id.btn_invite);
		rl_title = (RelativeLayout) findViewById(R.id.app_title);
		img_back = (ImageView) findViewById(R.id.img_back);
		
		btn_dial.setOnClickListener(this);
		btn_invite.setOnClickListener(this);
		tv_dial = (TextView) findViewById(R.id.tv_dial);
		tv_invite = (TextView) findViewById(R.id.tv_invite);
		
		// The adapter is created and attached once, on the first initViews.
		if(adapter==null){
			adapter = new DetailsRecordsAdapter(listCCBeans, this);
			lv_records.setAdapter(adapter);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dial:
			Intent intent = new Intent(CalllogDetailsActivity.this, CallingActivity.class);
			// "phonenumber" is the key CallingActivity reads in onCreate.
			intent.putExtra("phonenumber", listCCBeans.get(0).getTelNum());
			startActivity(intent);
			break;
		case R.id.btn_invite:
			
			// The composer opens before the server is told, so the SMS is offered whatever the
			// server replies.
			Uri smsToUri = Uri.parse("smsto:"+listCCBeans.get(0).getTelNum());
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", invite_msg);
			startActivity(mIntent);
			
			// Sends the user's own number with an "86" prefix and the contact's number unchanged.
			// A non-"0" errcode in the reply is shown as a toast.
			HttpRequestUtil.InviteCallback(CalllogDetailsActivity.this, "86"+ICallApplication.USERNAME, listCCBeans.get(0).getTelNum(), handler);
			
			break;

		default:
			break;
		}
	}


}
