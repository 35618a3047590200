/*
 * Shows the IM recent-contacts list: friends loaded from the local database are merged with
 * recent-connection entries and groups, sorted, and bound to a new MsgFriendsAdapter. The fragment
 * registers itself as an IMessageListener, and onMessage reloads the list when messages arrive or
 * the friend list is fetched; FETCH_FRIEND_LIST also collects the xingzuo_list strings handed to
 * the adapter. onResume branches on the IM client state: online only reloads, offline restarts the
 * client, and any other state shows a dialog and waits for a login broadcast on IMstartReceiver.
 * loadRecentFriends shows mProgressDialog and notifyWithFriend dismisses it, so the two always run
 * as a pair.
 */
package com.lorvario.icalldate.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.adapter.MsgFriendsAdapter;
import com.lorvario.icalldate.im.addfriend.NewFriendActivity;
import com.lorvario.icalldate.im.esaypage.SearchFriendActivity;
import com.lorvario.icalldate.im.group.IMGroupChooseContactActivity;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.bean.RecentConnFriend;
import com.valriren.taojinim.bean.RecentConnGroup;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyFriendsFragment extends Fragment implements View.OnClickListener,IMessageListener,AdapterView.OnItemClickListener{

	private View rootView;
	private TextView title;
	private RelativeLayout rl_new_friend;
	private ListView lv_friends;
	/**
	 * Friends most recently loaded from the database for USERNAME; the list is cleared and
	 * refilled on every load.
	 */
	private ArrayList<FriendsInfor> friendsInfors = new ArrayList<FriendsInfor>();
	/**
	 * The list the adapter displays and onItemClick indexes by position; it is rebuilt in place,
	 * so both always refer to the same object.
	 */
	private List<RecentConnEntity> mRecentConnFriends = new ArrayList<RecentConnEntity>();
	private MsgFriendsAdapter msgFriendsAdapter;
	private MyProgressDialog mProgressDialog;
	/** IM服务连接状态广播 **/
	private IMstartReceiver mIMstartReceiver;
	private String xingzuo_string;
	private String[] str;
	/**
	 * Holds one entry per "userid" key in the latest FETCH_FRIEND_LIST message. Entries follow the
	 * map's iteration order, not the friend order.
	 */
	private List<String> xingzuo_list = new ArrayList<String>();

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if(rootView == null){
			System.out.println("onCreateView");
			rootView = inflater.inflate(R.layout.fragment_my_friend, null);
			// The listener is registered here on first inflation and again on every onResume.
			ImClient.getInstance(getActivity()).registerMessageListener(this);
			initViews(rootView);
		}
		
		// A reused rootView may still belong to its old container, and a View can have only one
		// parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			System.out.println("parent");
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void initViews(View v){
		rl_new_friend = (RelativeLayout)v.findViewById(R.id.rl_new_friend);
		rl_new_friend.setOnClickListener(this);
		v.findViewById(R.id.btn_im_search).setOnClickListener(this);
		v.findViewById(R.id.btn_create).setOnClickListener(this);
		lv_friends = (ListView)v.findViewById(R.id.lv_friends);
		lv_friends.setOnItemClickListener(this);
	}
	/** 加载最近联系人 **/
	private void loadRecentFriends()
	{
		// A single dialog instance is reused once created; notifyWithFriend dismisses it at the
		// end of this same synchronous call.
		if (mProgressDialog == null)
		{
			mProgressDialog = new MyProgressDialog(getActivity(),"加载最近联系人");
		}
		mProgressDialog.show();
		List<FriendsInfor> tempFriendslist = ImClient.getInstance(getActivity())
				.getImFriendsService().loadFriendsFromDB(ICallApplication.USERNAME);
		System.out.println("!!!msg页面"+tempFriendslist.size());
		// The loaded list is also handed to the ICallService singleton before the local copy is
		// refilled.
		ICallService.getInstance().setFriendsInfos(tempFriendslist);
		friendsInfors.clear();
		friendsInfors.addAll(tempFriendslist);
		notifyWithFriend(friendsInfors);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ImClient.getInstance(getActivity()).registerMessageListener(this);
		if(IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE){
			System.out.println("IM_STATE_ONLINE");
		}else if(IMGlobalEnv.IMClientState == ImClient.IM_STATE_OFFLINE){
			// Offline: shows the stored login message from IMGlobalEnv and asks ImClient to
			// restart.
			Toast.makeText(getActivity(), IMGlobalEnv.IMLoginInfo, Toast.LENGTH_SHORT).show();
			ImClient.getInstance(getActivity()).restartClient();
			System.out.println("IM_STATE_OFFLINE");
			
		}else{
			System.out.println("IM_STATE_INPROGRESS");
			// Any state other than online or offline is treated as connecting. IMstartReceiver
			// unregisters itself once it receives login code -1 or 200.
			mProgressDialog = new MyProgressDialog(getActivity(),"正在连接服务器");
			mProgressDialog.show();
			mIMstartReceiver = new IMstartReceiver();
			IntentFilter filter = new IntentFilter("com.valriren.taojinim.loginmessage");
			getActivity().registerReceiver(mIMstartReceiver, filter);
			
		}
		/** IM在线情况下，直接注册监听，否则才startIM **/
		if(IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE){
			ImClient.getInstance(getActivity()).registerMessageListener(this);
			
		}else{
			// When the client is not online, the message listener is attached from the onIMstart
			// callback, and startIM is asked to bring the client up.
			ImClient.getInstance(getActivity()).registerIMstartListener(new ImClient.OnIMstartListener()
			{
				
				@Override
				public void onIMstart()
				{
					ImClient.getInstance(getActivity()).registerMessageListener(MyFriendsFragment.this);
				}
			});
			ICallService.getInstance().startIM();
		}
		// Reuses whatever dialog already exists, including the connecting dialog created just
		// above.
		if (mProgressDialog == null)
		{
			mProgressDialog = new MyProgressDialog(getActivity(),"加载最近联系人");
		}
		mProgressDialog.show();
		System.out.println("xb  onresume");
		loadRecentFriends();
		System.out.println("xb  ICallApplication.isDeleted=="+ICallApplication.isDeleted);
		// Requests the friend list; a later FETCH_FRIEND_LIST or FETCH_FRIEND_END message in
		// onMessage reloads the list.
		ImClient.getInstance(getActivity()).getImChatService().fetchFriendList();
	}
	/**
	 * Redraws the rows on an "IMMessageNotice" broadcast. It is registered in onStart and removed
	 * in onStop, so it only fires while the fragment is started.
	 */
	private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			msgFriendsAdapter.notifyDataSetChanged();
		}
	};
	@Override
	public void onStart() {
		getActivity().registerReceiver(notificationReceiver,
				new IntentFilter("IMMessageNotice"));
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
		try
		{
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that and any other exception is ignored here.
			getActivity().unregisterReceiver(notificationReceiver);		
		}catch (Exception e) {
		}

	}
	/**
	 * Builds mRecentConnFriends in three passes. First, each friend becomes a RecentConnFriend: if
	 * its userid matches a recent entry, that entry is reused with chat type 1 and an unread
	 * count; otherwise a new entry is made with type 2. Second, groups are appended. Third, the
	 * list is sorted. For friends A and B where only B has a recent entry, A gets a new type-2
	 * entry and B keeps its stored entry as type 1.
	 */
	private void notifyWithFriend(ArrayList<FriendsInfor> friendsInfors){
		mRecentConnFriends.clear();
		List<RecentConnEntity> recentConnFriends = ImClient.getInstance(getActivity())
				.getImFriendsService().loadRecentConnFriends(ICallApplication.USERNAME);
		for (int i = 0; i < friendsInfors.size(); i++) {
			String temp = friendsInfors.get(i).getUserId();
			// The unread count is fetched for every friend but only stored on matched entries; new
			// type-2 entries keep their default count.
			int msgCount = ImClient.getInstance(getActivity()).getImMessageService().getFriendUnReadMsgCount(ICallApplication.USERNAME, temp);
			boolean has = false;
			for (int j = 0; j < recentConnFriends.size(); j++) {
				if(recentConnFriends.get(j).getUserid().equals(temp)){
					has = true;
					RecentConnFriend confriend;
						confriend = (RecentConnFriend) recentConnFriends.get(j);
						confriend.setChatType(1);
						confriend.setUnReadMsgCount(msgCount);
						confriend.setFriendsInfor(friendsInfors.get(i));
						mRecentConnFriends.add(confriend);
					break;
				}
			}
			if(!has){
				RecentConnFriend confriend = new RecentConnFriend();
				confriend.setChatType(2);
				confriend.setFriendsInfor(friendsInfors.get(i));
				mRecentConnFriends.add(confriend);
			}else{
				mRecentConnFriends.get(i).setChatType(1);
			}
			
		}
		// 最近联系人中的群组
		for (int j = 0; j < recentConnFriends.size(); j++) {
			if (recentConnFriends.get(j) instanceof RecentConnGroup) {
				recentConnFriends.get(j).setUnReadMsgCount(ImClient.getInstance(getActivity()).getImMessageService()
						.getFriendUnReadMsgCount(ICallApplication.USERNAME, recentConnFriends.get(j).getUserid()));
				mRecentConnFriends.add(recentConnFriends.get(j));
			}
		}
		// Entries with a larger getChatonTopTime sort first; when those are equal, the entry with
		// the newer parsed last-message time sorts first. With top times 5 and 0, the 5 comes
		// first; when both are 0, the later timestamp wins. Collections.sort is stable, so full
		// ties keep the merge order.
		Collections.sort(mRecentConnFriends, new Comparator<RecentConnEntity>() {

			@Override
			public int compare(RecentConnEntity lhs, RecentConnEntity rhs) {
				if(lhs.getChatonTopTime()>rhs.getChatonTopTime()){
					return -1;
				}else if(lhs.getChatonTopTime()<rhs.getChatonTopTime()){
					return 1;
				}else if(getMillonsFromDate(lhs.getLastMsgTime())>getMillonsFromDate(rhs.getLastMsgTime())){
					return -1;
				}else if(getMillonsFromDate(lhs.getLastMsgTime())<getMillonsFromDate(rhs.getLastMsgTime())){
					return 1;
				}else{
					return 0;
				}
			}

			// Parses yyyy-MM-dd HH:mm:ss in the default time zone. A null or unparseable time
			// gives 0, so those entries sort below parseable ones that have the same top time.
			private long getMillonsFromDate(String time){
				long l = 0;
				if(time != null){
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						l = dateFormat.parse(time).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return l;
			}
		});
		// All three branches build a new adapter over the same mRecentConnFriends and xingzuo_list
		// and attach it, so every load rebinds the ListView.
		if (msgFriendsAdapter == null)
		{
			System.out.println("xb  msgFriendsAdapter == null =="+xingzuo_list.size());
			msgFriendsAdapter = new MsgFriendsAdapter(getActivity(), lv_friends, mRecentConnFriends,xingzuo_list);
			lv_friends.setAdapter(msgFriendsAdapter);
		}
		else if (lv_friends.getAdapter() == null)
		{
			System.out.println("xb  lv_friends.getAdapter() == null =="+xingzuo_list.size());
			msgFriendsAdapter = new MsgFriendsAdapter(getActivity(), lv_friends, mRecentConnFriends,xingzuo_list);
			lv_friends.setAdapter(msgFriendsAdapter);
		}
		else {
			System.out.println("xb  lv_friends.getAdapter() == else =="+xingzuo_list.size());
			msgFriendsAdapter = new MsgFriendsAdapter(getActivity(), lv_friends, mRecentConnFriends,xingzuo_list);
			lv_friends.setAdapter(msgFriendsAdapter);
		}
		// Dismisses the dialog opened by loadRecentFriends; this relies on loadRecentFriends
		// having created mProgressDialog first.
		mProgressDialog.dismiss();
	}
	
	@Override
	public void onMessage(Map<String, String> messageMap) {
		String msgCmd = messageMap.get("cmd");
		System.out.println("xb  onMessage");
		if("MESSAGE".equals(msgCmd)
				|| "GET_OFFLINE_FILE".equals(msgCmd)
				|| "VOICE_RECEIVE_OVER".equals(msgCmd)
				|| "GROUP_MSG".equals(msgCmd)
				|| "FETCH_LEAVEWORD".equals(msgCmd)
				|| "GET_LEAVE_WORD".equals(msgCmd)){
			if(IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE){
				loadRecentFriends();
			}
		}else if(messageMap.get("cmd").equals("DELETE_FRIEND")){
			ImClient.getInstance(getActivity()).getImChatService().fetchFriendList();
		}else if(messageMap.get("cmd").equals("ADD_FRIEND")){
			ImClient.getInstance(getActivity()).getImChatService().fetchFriendList();
		}else if(messageMap.get("cmd").equals("FETCH_FRIEND_LIST")||
				"FETCH_FRIEND_LIST" == messageMap.get("cmd") ||
				"FETCH_FRIEND_LIST".equals(messageMap.get("cmd"))){
			// Keeps the text after the last '|' of each value whose key contains "userid": "a|b|c"
			// gives "c". String.split drops trailing empty strings, so "a|b|" gives "b", and only
			// a value that is entirely empty falls back to the default.
			xingzuo_list.clear();
			Iterator iter = messageMap.entrySet().iterator();
			while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			if(entry.getKey().toString().contains("userid")){
				// 取最后一段作为星座，为空时默认白羊座
				String temp[] = entry.getValue().toString().split("\\|");
				xingzuo_string = temp[temp.length-1];
				if(xingzuo_string.equals("") || "" == xingzuo_string){
					xingzuo_string = "白羊座";
				}
				xingzuo_list.add(xingzuo_string);		
				}
			}		
			// The list reloads only after xingzuo_list is rebuilt, so the new adapter receives the
			// fresh values.
			loadRecentFriends();
		}else if(messageMap.get("cmd").equals("FETCH_FRIEND_END")){
			loadRecentFriends();
		}else if(messageMap.get("cmd").equals("ADD_BLACKLIST")){
			msgFriendsAdapter.notifyDataSetChanged();
		}else if(messageMap.get("cmd").equals("REMOVE_BLACKLIST")){
			msgFriendsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_new_friend:
			startActivity(new Intent(getActivity(), NewFriendActivity.class));
			break;
		case R.id.btn_im_search:
			startActivity(new Intent(getActivity(), SearchFriendActivity.class));
			break;
		case R.id.btn_create:
			startActivity(new Intent(getActivity(), IMGroupChooseContactActivity.class).putExtra("isCreate", true));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles login progress broadcasts. Code -1 shows the failure text and code 200 reloads the
	 * list; both dismiss the dialog and unregister this receiver. Any other code, including the
	 * default 0 when the extra is missing, only updates the dialog text with im_logininfo.
	 */
	class IMstartReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals("FETCH_FRIEND_LIST")){
				System.out.println("xb  接收IM启动广播  FETCH_FRIEND_LIST");
				loadRecentFriends();
			} else {
				String loginInfo = intent.getStringExtra("im_logininfo");
				int loginCode = intent.getIntExtra("im_logincode", 0);
				if(loginCode == -1){
					mProgressDialog.dismiss();
					Toast.makeText(getActivity(), loginInfo, Toast.LENGTH_LONG).show();
					getActivity().unregisterReceiver(this);
				}else if(loginCode == 200){
					System.out.println("xb  接收IM启动广播  loginCode == 200");
					mProgressDialog.dismiss();
					loadRecentFriends();
					getActivity().unregisterReceiver(this);
				}else{
					mProgressDialog.setProgressMessage(loginInfo);
				}
			}			
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes mRecentConnFriends directly, the same list the adapter was built
		// on. Types 1 and 2 open a friend chat with the entry's FriendsInfor, and type 0 is cast
		// to RecentConnGroup and passes its chat group entity. Any other type starts
		// MessageIntoActivity with no extras.
		RecentConnEntity recentConnEntity = mRecentConnFriends.get(position);
		Intent intent = new Intent(getActivity(), MessageIntoActivity.class);
		if(recentConnEntity.getChatType() == 2){
			RecentConnFriend recentConnFriend = (RecentConnFriend)recentConnEntity;
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
			intent.putExtra("friendsInfor", recentConnFriend.getFriendsInfor());
		}else if(recentConnEntity.getChatType() == 0){
			RecentConnGroup recentConnGroup = (RecentConnGroup)recentConnEntity;
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_GROUP);
			intent.putExtra("chatGroupEntity", recentConnGroup.getChatGroupEntity());
		}else if(recentConnEntity.getChatType() == 1){
			RecentConnFriend recentConnFriend = (RecentConnFriend)recentConnEntity;
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
			intent.putExtra("friendsInfor", recentConnFriend.getFriendsInfor());
		}
		getActivity().startActivity(intent);
	}
	

}
