/*
 * Runs for the signed-in session. On creation it signs in to the IM server and registers the SIP
 * phone, and on destruction it stops both. It publishes itself through a static instance and keeps
 * the friends list that other screens share. A broadcast receiver, registered in startSip and
 * removed in stopSip, turns each incoming SIP invite into a full-screen incoming-call activity.
 */
package com.lorvario.icalldate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.lorvario.icalldate.approach.ApproachCallInActivity;
import com.lorvario.icalldate.call.CallInActivity;
import com.valriren.smartphone.util.RegisterService;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.util.ResourceReader;

import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnUriUtils;

/** The app's background service, started after sign-in and stopped at exit. */
public class ICallService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
	 * is not running.
	 */
	private static ICallService instance;
	/** 好友列表(好友页从IM数据库载入) */
	private ArrayList<FriendsInfor> friendsInfors = new ArrayList<FriendsInfor>();

	public static ICallService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		startIM();
		startSip();
	}

	@Override
	public void onDestroy() {
		// The IM client stops first, then the receiver is removed before the SIP account is
		// unregistered, and the static instance is cleared last.
		ImClient.getInstance(getApplicationContext()).stopClient();
		stopSip();
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only through start and stop.
		return null;
	}

	/** 以登录的账号登录IM服务器 */
	public void startIM() {
		String ip = ResourceReader.readString(this, "ucksype_im_ip");
		// The port comes from a string resource, so a value that is not a whole number throws
		// NumberFormatException here, inside onCreate.
		int port = Integer.parseInt(ResourceReader.readString(this, "ucksype_im_port"));
		ImClient.getInstance(getApplicationContext()).startClient(new NetAddress(ip, port), ICallApplication.USERNAME,
				ICallApplication.PASSWORD);
	}

	public ArrayList<FriendsInfor> getFriendsInfors() {
		return friendsInfors;
	}

	public void setFriendsInfos(List<FriendsInfor> friends) {
		// Copies the list, so later changes to the caller's list do not reach the stored one;
		// getFriendsInfors hands out the stored list itself.
		friendsInfors = new ArrayList<FriendsInfor>(friends);
	}

	/** Calls: registers this user's SIP phone ("86" + number) and answers a call to it with the incoming-call screen. */
	private void startSip() {
		new RegisterService().register("86" + ICallApplication.USERNAME, ICallApplication.PASSWORD, this);
		registerReceiver(sipReceiver, new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT));
	}

	private void stopSip() {
		unregisterReceiver(sipReceiver);
		new RegisterService().unRegister();
	}

	private BroadcastReceiver sipReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
			NgnAVSession session = NgnAVSession.getSession(args.getSessionId());
			// While a multi-party call is open, its screen answers the softswitch's call itself.
			if (args.getEventType() == NgnInviteEventTypes.INCOMING && session != null && ICallApplication.MutilCallID.isEmpty()) {
				CallInActivity.sessionid = args.getSessionId();
				Intent callIn = new Intent(context, CallInActivity.class);
				callIn.putExtra("incomingnumber", NgnUriUtils.getDisplayName(session.getRemotePartyUri()));
				// An approach call arrives as 862222 + the caller's number, the way its caller dials it.
				if (callIn.getStringExtra("incomingnumber").startsWith("862222")) {
					ApproachCallInActivity.sessionid = args.getSessionId();
					// substring(6) drops the six characters of the 862222 prefix, so a display
					// name of 862222 followed by 13900000000 shows just 13900000000.
					callIn.setClass(context, ApproachCallInActivity.class).putExtra("incomingnumber", callIn.getStringExtra("incomingnumber").substring(6));
				}
				// Needed because the activity is started from the service, which has no task of
				// its own.
				callIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIn);
			}
		}
	};
}
