package com.lorvario.icalldate.im.addfriend;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.adapter.MsgFriendsAdapter;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.bean.RecentConnFriend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 查找所有新的好友（没有好友关系的所有聊天用户）
 */
public class NewFriendActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView title;
	private RelativeLayout rl_new_friend;
	private ListView lv_strangers;
	private ImageView img_prompt;
	
	//最近未添加的好友列表
	private ArrayList<FriendsInfor> strList = new ArrayList<FriendsInfor>();
	private MsgFriendsAdapter msgFriendsAdapter;
	private List<RecentConnEntity> mRecentConnFriends = new ArrayList<RecentConnEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friend);
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so the list matches the database after a chat or after friend
		// requests are handled.
		loadRecentFriends();
		// ReceivedInvitation marks the "73" messages as read, so this count is checked on every
		// resume to hide the prompt after returning from there.
		int spcCount = ImClient.getInstance(this).getImMessageService().getFriendUnReadMsgCount(ICallApplication.USERNAME, "73");
		if (spcCount > 0) {
			img_prompt.setVisibility(View.VISIBLE);
		}else{
			img_prompt.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("新的朋友");
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		rl_new_friend = (RelativeLayout) findViewById(R.id.rl_new_friend);
		rl_new_friend.setOnClickListener(this);
		img_prompt = (ImageView) findViewById(R.id.img_prompt);
		
		lv_strangers = (ListView) findViewById(R.id.lv_strangers);
		lv_strangers.setOnItemClickListener(this);
	}
	
	/**
	 * 开启好友验证的列表
	 */
	private void loadRecentFriends() {

		// The result is used directly without a null check, so loadStrangersFromDB must return a
		// list, even an empty one.
		List<FriendsInfor> tempFriendslist = ImClient
				.getInstance(this).getImFriendsService()
				.loadStrangersFromDB(ICallApplication.USERNAME);
		
		System.out.println("!!!tempFriendslist=="+tempFriendslist.size());

		strList.clear();
		strList.addAll(tempFriendslist);

		notifyWithFriend(strList);
	}
	
	/**
	 * 最近数据更新
	 */
	private void notifyWithFriend(ArrayList<FriendsInfor> friendsInfor) {
		// Cleared first because this runs on every resume; otherwise the entries would be added
		// again.
		mRecentConnFriends.clear();
		List<RecentConnEntity> recentConnFriends = ImClient.getInstance(this)
				.getImFriendsService()
				.loadRecentConnFriends(ICallApplication.USERNAME);
		// Each stranger becomes exactly one entry, in the same order as friendsInfor before
		// sorting.
		for (int i = 0; i < friendsInfor.size(); i++) {
			String temp = friendsInfor.get(i).getUserId();
			int msgCount = ImClient
					.getInstance(NewFriendActivity.this)
					.getImMessageService()
					.getFriendUnReadMsgCount(ICallApplication.USERNAME,temp);
			boolean has = false;
			for (int j = 0; j < recentConnFriends.size(); j++) {
				// A stranger with a recent conversation reuses that conversation entity as type 1,
				// carrying its unread count.
				if (recentConnFriends.get(j).getUserid().equals(temp)) {
					has = true;
					RecentConnFriend confriend = (RecentConnFriend) recentConnFriends
							.get(j);
					confriend.setChatType(1);
					confriend.setUnReadMsgCount(msgCount);//设置未读数
					confriend.setFriendsInfor(friendsInfor.get(i));//设置对应该条会话的好友信息
					mRecentConnFriends.add(confriend);
					break;
				}
			}
			// A stranger without a conversation gets a new type 2 entity with no unread count and
			// no last message time.
			if (!has) {
				RecentConnFriend confriend = new RecentConnFriend();
				confriend.setChatType(2);
				confriend.setFriendsInfor(friendsInfor.get(i));
				mRecentConnFriends.add(confriend);
			} else {
				mRecentConnFriends.get(i).setChatType(1);
			}
		}
		// Sorts by top time, highest first, then by last message time, newest first.
		Collections.sort(mRecentConnFriends,
				new Comparator<RecentConnEntity>() {

					@Override
					public int compare(RecentConnEntity lhs,
							RecentConnEntity rhs) {
						int temp = -1;
						if (lhs.getChatonTopTime() > rhs.getChatonTopTime()) {
							temp = -1;
						} else if (lhs.getChatonTopTime() == rhs
								.getChatonTopTime()) {
							if (getMillonsFromDate(lhs.getLastMsgTime()) > getMillonsFromDate(rhs
									.getLastMsgTime())) {
								temp = -1;
							} else if (getMillonsFromDate(lhs.getLastMsgTime()) == getMillonsFromDate(rhs
									.getLastMsgTime())) {
								temp = 0;
							} else {
								temp = 1;
							}
						} else {
							temp = 1;
						}
						return temp;
					}

					// A null or unparsable time counts as 0, so such entries sort after timed ones
					// with the same top time.
					private long getMillonsFromDate(String time) {
						long millon = 0;
						if (time != null) {
							SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							try {
								millon = mSimpleDateFormat.parse(time)
										.getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						return millon;
					}

				});
		// The adapter is always rebuilt over mRecentConnFriends, so row positions match indexes in
		// that list.
		if (msgFriendsAdapter == null) {
			msgFriendsAdapter = new MsgFriendsAdapter(this,lv_strangers, mRecentConnFriends);
			lv_strangers.setAdapter(msgFriendsAdapter);
		} else{
			if (lv_strangers.getAdapter() == null) {
				msgFriendsAdapter = new MsgFriendsAdapter(this,lv_strangers, mRecentConnFriends);
				lv_strangers.setAdapter(msgFriendsAdapter);
			} else {
				msgFriendsAdapter = new MsgFriendsAdapter(this,lv_strangers, mRecentConnFriends);
				lv_strangers.setAdapter(msgFriendsAdapter);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_new_friend:// 跳转至接收到的验证列表
			startActivity(new Intent(this, ReceivedInvitation.class));
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 indexes mRecentConnFriends directly because the adapter is built from that sorted
		// list; every entry added above is a RecentConnFriend, so the cast holds.
		RecentConnEntity recentConnEntity = mRecentConnFriends.get(arg2);
		Intent intent = new Intent(this, MessageIntoActivity.class);
		RecentConnFriend recentConnFriend = (RecentConnFriend) recentConnEntity;

		intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_STRANGER);
		intent.putExtra("friendsInfor", recentConnFriend.getFriendsInfor());
		startActivity(intent);
	}

}
