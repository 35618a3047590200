package com.valriren.demo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jarfile.R;
import com.valriren.smartphone.NativeService;

import java.util.List;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.model.NgnHistoryEvent;

/**
 * All buttons share this activity as their click listener, and call and registration events arrive
 * through the receiver below.
 */
public class TestDemoActivity extends Activity implements OnClickListener {
	private  MyBroadcastReceiver myBroadcastReceiver;
	private Intent intent;
	private Button bn_yuyin, bn_shipin, bn_register, bn_hangup, bn_getMute,
			bn_getSpeaker, bn_closeSpeaker, bn_openSpeaker, bn_closeMute,
			bn_openMute, bn_sendDTMF, bn_hangupincome, bn_acceptcall,
			bn_unRegister, bn_getAllHis,bn_deleteSingleHis,bn_deleteAllHis,bn_IM,bn_vosAccount;
	private EditText et_dtmf,et_phonenum,et_vosAccount,et_vosPassword;
	private boolean isMuteFlag;
	private long callSessionId;
	private List<NgnHistoryEvent> historyList;
	private String username, userPwd;
	
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		et_dtmf = (EditText) findViewById(R.id.et_dtmf);
		et_phonenum = (EditText)findViewById(R.id.et_phonenum);
		et_vosAccount = (EditText)findViewById(R.id.et_account);
		et_vosPassword = (EditText)findViewById(R.id.et_password);
		bn_yuyin = (Button) findViewById(R.id.bn_dialyuyin);
		bn_shipin = (Button) findViewById(R.id.bn_dialshipin);
		bn_openMute = (Button) findViewById(R.id.bn_openmute);
		bn_closeMute = (Button) findViewById(R.id.bn_closemute);
		bn_openSpeaker = (Button) findViewById(R.id.bn_openspeaker);
		bn_closeSpeaker = (Button) findViewById(R.id.bn_closespeaker);
		bn_getMute = (Button) findViewById(R.id.bn_getmute);
		bn_getSpeaker = (Button) findViewById(R.id.bn_getspeaker);
		bn_sendDTMF = (Button) findViewById(R.id.bn_senddtmf);
		bn_hangup = (Button) findViewById(R.id.bn_hangup);
		bn_register = (Button) findViewById(R.id.bn_register);
		bn_hangupincome = (Button) findViewById(R.id.bn_hangupincome);
		bn_acceptcall = (Button) findViewById(R.id.bn_acceptcall);
		bn_unRegister = (Button) findViewById(R.id.bn_unregister);
		bn_getAllHis = (Button)findViewById(R.id.bn_getallhis);
		bn_deleteAllHis = (Button)findViewById(R.id.bn_deleteall);
		bn_deleteSingleHis = (Button)findViewById(R.id.bn_deleteone);
		bn_IM = (Button)findViewById(R.id.bn_im);
		bn_vosAccount = (Button)findViewById(R.id.bn_ok);
		
		bn_yuyin.setOnClickListener(this);
		bn_shipin.setOnClickListener(this);
		bn_openMute.setOnClickListener(this);
		bn_closeMute.setOnClickListener(this);
		bn_openSpeaker.setOnClickListener(this);
		bn_closeSpeaker.setOnClickListener(this);
		bn_getMute.setOnClickListener(this);
		bn_getSpeaker.setOnClickListener(this);
		bn_sendDTMF.setOnClickListener(this);
		bn_hangup.setOnClickListener(this);
		bn_register.setOnClickListener(this);
		bn_hangupincome.setOnClickListener(this);
		bn_acceptcall.setOnClickListener(this);
		bn_unRegister.setOnClickListener(this);
		bn_getAllHis.setOnClickListener(this);
		bn_deleteSingleHis.setOnClickListener(this);
		bn_deleteAllHis.setOnClickListener(this);
		bn_IM.setOnClickListener(this);
		bn_vosAccount.setOnClickListener(this);
		 // The same intent is used in onDestroy to stop the service.
		 intent = new Intent(this, NativeService.class);
		 startService(intent);
		 myBroadcastReceiver = new MyBroadcastReceiver();
		 IntentFilter filter= new IntentFilter();
		 // The action string must match the sender's spelling exactly, or call broadcasts are not
		 // received.
		 filter.addAction("EVNET_SEND_CALL_BROADCAST");
		 filter.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		 registerReceiver(myBroadcastReceiver, filter);
	}

	@Override
	public void onClick(View v) {
	}
	
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT)) {
				// The registration event travels as a parcelable under EXTRA_EMBEDDED.
				NgnRegistrationEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
				
				// Registration event types other than the three listed produce no toast.
				switch (args.getEventType()) {
				case REGISTRATION_OK:
					showToast("Register OK");
					break;
				case REGISTRATION_NOK:
					showToast("Register NOK");
					break;
				case REGISTRATION_INPROGRESS:
					showToast("Register inprogress");
					break;
				default:
					break;
				}
			}else if( action.equals("EVNET_SEND_CALL_BROADCAST") ){
				showToast("receiver call");
				// A missing extra defaults to 0, which falls to the default branch, so only the
				// generic toast appears.
				int callType = intent.getIntExtra("call_state", 0);
				
				// call state codes carried by the call broadcast
				switch (callType) {
				// Codes outside 64 to 67 show no state-specific toast.
				case 64:
					showToast("incoming call");
					break;
				case 65:
					showToast("call ringing");
					break;
				case 66:
					showToast("call connected");
					break;
				case 67:
					showToast("call terminated");
					break;
				default:
					break;
				}
			}
			
		}
	}
	
	
	/**
	 * Each event shows its own short toast, so rapid events queue up one after another.
	 */
	private void showToast(String str) {
		Toast.makeText(TestDemoActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The service is stopped and the receiver registered in onCreate is unregistered here, so
		// each registration has a matching release.
		stopService(intent);
		unregisterReceiver(myBroadcastReceiver);
		
	}
	
}
