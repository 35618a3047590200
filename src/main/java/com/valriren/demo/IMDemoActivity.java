package com.valriren.demo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jarfile.R;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.ResourceReader;

import java.util.ArrayList;
import java.util.List;

public class IMDemoActivity extends MessageActivity implements OnItemClickListener,OnClickListener {
	private ListView lv_friend;
	private Button bnRefresh;
	private BaseAdapter mListAdapter;
	private ProgressDialog mProgressDialog;
	private LoginInfoReceiver loginInfoReceiver;
	private List<FriendsInfor> mFriendsInfors = new ArrayList<FriendsInfor>();
	/**
	 * username keys the friend rows in the local database; imAccount and password are what the IM
	 * client logs in with.
	 */
	String username = "13800000000";
	String password = "YOUR_PASSWORD";
	String imAccount = "10000";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_friendlist);
		lv_friend = (ListView) findViewById(R.id.lv_friends);
		lv_friend.setOnItemClickListener(this);
		bnRefresh = (Button) findViewById(R.id.bn_refresh);
		bnRefresh.setOnClickListener(this);
		// The dialog is cancelable; otherwise it is dismissed only when the login receiver sees
		// the success message.
		mProgressDialog = ProgressDialog.show(this, "提示",
				"正在连接服务器...", false, true);
		IntentFilter filter = new IntentFilter("com.valriren.taojinim.loginmessage");
		loginInfoReceiver = new LoginInfoReceiver();
		// The receiver unregisters itself once login succeeds, so later login broadcasts are not
		// seen.
		this.registerReceiver(loginInfoReceiver, filter);
		startIM();
	}
	
	/**
	 * The address lookup and client setup run on a worker thread, off the UI thread.
	 */
	private void startIM() {
		new Thread() {
			public void run() {
				
				String[] ipandport = { ResourceReader.readString(IMDemoActivity.this, "ucksype_im_ip"),
						ResourceReader.readString(IMDemoActivity.this, "ucksype_im_port") };
				
				if (ipandport != null) {
					try {
						String junst_ip = ipandport[0];
						// A non-numeric port throws here; the catch below sets the global client
						// error flag instead of starting the service.
						int junst_port = Integer.parseInt(ipandport[1]);

						ImClient.getInstance(getApplicationContext()).startClient(new NetAddress(junst_ip, junst_port), imAccount,
								password);
					} catch (Exception e) {
						e.printStackTrace();
						IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
					}
				} else {
					// Looper.loop() blocks this thread, so flag the error first
					IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
					// Toast needs a Looper on the calling thread, so this worker thread is given
					// one before showing it.
					Looper.prepare();
					Toast.makeText(IMDemoActivity.this, "连接C2N异常",
							Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			};
		}.start();
	}
	
	/**
	 * Shows the cached friends at once, then replaces them with the list the worker thread saves
	 * and posts back.
	 */
	private void loadFriend() {
		mFriendsInfors = loadFriendsFromDB(username);
		setListAdapter(mFriendsInfors);
		// Created on the UI thread (the caller runs in a receiver), so handleMessage runs there
		// and may touch the list view.
		final Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Empties the list the old adapter still holds, then swaps in the posted list and
				// rebuilds the adapter around it.
				mFriendsInfors.clear();
				mFriendsInfors = (List<FriendsInfor>) msg.obj;
				setListAdapter(mFriendsInfors);
			}
		};
		
		new Thread() {
			public void run() {
				// A fresh local list; the field is only replaced on the UI thread when the message
				// arrives.
				List<FriendsInfor> mFriendsInfors = new ArrayList<FriendsInfor>();
				FriendsInfor friendsInfor = new FriendsInfor();
				friendsInfor.setPhoneNumber("13900000000");
				friendsInfor.setRealName("demo_friend");
				friendsInfor.setUserId("173");
				friendsInfor.setLongitude(120.297234);
				friendsInfor.setLatitude(31.572571);
				mFriendsInfors.add(friendsInfor);
				friendsInfor = new FriendsInfor();
				friendsInfor.setPhoneNumber("13800000000");
				friendsInfor.setRealName("本机");
				friendsInfor.setUserId("119");
				friendsInfor.setLongitude(120.297234);
				friendsInfor.setLatitude(31.572571);
				mFriendsInfors.add(friendsInfor);
				// Saved before posting, so a later loadFriendsFromDB returns the same friends.
				saveFriends2DB(username,mFriendsInfors);
				Message msg = mHandler.obtainMessage();
				msg.obj = mFriendsInfors;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void setListAdapter(List<FriendsInfor> friendInfors) {
		mListAdapter = new MyListAdapter(friendInfors);
		lv_friend.setAdapter(mListAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		// position indexes mFriendsInfors, which is always the list most recently handed to the
		// adapter. Messages are marked read before the chat opens.
		setMessageReaded(mFriendsInfors.get(position).getUserId());
			start2Chat(mFriendsInfors.get(position));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		ImClient.getInstance(getApplicationContext()).stopClient();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}		
	}
		
	class LoginInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String loginInfo = intent.getStringExtra("im_logininfo");
			mProgressDialog.setMessage(loginInfo);
			// Every status text is shown in the dialog; only this exact success text ends the wait
			// and loads friends.
			if ("登录成功".equals(loginInfo)) {
				mProgressDialog.dismiss();
				loadFriend();
				// This clears the online set and requests a fresh list, so icons update as replies
				// arrive.
				refreshOnlineFriends();
				unregisterReceiver(loginInfoReceiver);
			}
		}
	}
	
	@Override
	public void notifyListDataChanged() {
		new MyMessageListener().onListDataChangedNotify();
	}
	
	class MyMessageListener {

		public void onListDataChangedNotify() {
			if (null != mListAdapter) {
				mListAdapter.notifyDataSetChanged();
			}
		}

		public void onLocated(double[] coordinate) {
			// Index 0 is longitude and index 1 latitude, matching the order passed to
			// showFriensOnMap.
			Log.w("IMDemoActivity", "longitude: "+coordinate[0]);
			Log.w("IMDemoActivity", "latitude: "+coordinate[1]);
		}
	}
	
	class MyListAdapter extends BaseAdapter {
		private List<FriendsInfor> friendsInfors;
		
		public MyListAdapter(List<FriendsInfor> friendsInfors){
			this.friendsInfors = friendsInfors;
		}
		

		@Override
		public int getCount() {
			return friendsInfors.size();
		}

		@Override
		public Object getItem(int position) {
			return friendsInfors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View vi = inflater.inflate(R.layout.lv_item, null);

			ImageView ivPortrait = (ImageView) vi.findViewById(R.id.iv_portrait);
			TextView tvName = (TextView) vi.findViewById(R.id.tv_friendname);
			TextView bnMap = (TextView) vi.findViewById(R.id.bn_friendmap);
			TextView tvMsgCount = (TextView) vi.findViewById(R.id.bn_msgcount);

			FriendsInfor fInfor = friendsInfors.get(position);
			
			tvName.setText(fInfor.getRealName());
			// Online state comes from IMGlobalEnv.onlineFriendsUid, which incoming status messages
			// update.
			if (IMGlobalEnv.onlineFriendsUid.contains(fInfor.getUserId()))
				ivPortrait.setImageResource(R.drawable.friends_icon_online);
			else
				ivPortrait.setImageResource(R.drawable.friends_icon_offline);

			int msgCount = getLevelMessageCount(fInfor.getUserId());			
			// A zero count hides the badge but INVISIBLE keeps its space, so row layout does not
			// shift.
			if (msgCount > 0) {
				tvMsgCount.setVisibility(View.VISIBLE);
				tvMsgCount.setText(msgCount + "");
			} else
				tvMsgCount.setVisibility(View.INVISIBLE);

			bnMap.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friend is looked up again by position when the map button is clicked,
					// not captured at bind time.
					FriendsInfor fInfor = friendsInfors.get(position);
					showFriensOnMap(fInfor.getLongitude(),fInfor.getLatitude());

				}
			});
			return vi;
		}

	}
}
