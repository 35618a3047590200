package com.valriren.demo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.esaypage.MapActivity;
import com.valriren.smartphone.im.bean.MyActivity;
import com.valriren.smartphone.im.util.LocateUtil;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.dao.IMDatabaseDao;
import com.valriren.taojinim.service.impl.MessageHandler;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.List;

public abstract class MessageActivity extends MyActivity {
	private IMDatabaseDao  messageDB;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageDB = IMDatabaseDao.getInstance(this);
	}
	
	/**
	 * 开启聊天
	 * @param friendsInfor
	 */
	public void start2Chat(FriendsInfor friendsInfor){
		// The user id must parse as an int; otherwise a short toast is shown and no chat opens.
		try {
			Integer.parseInt(friendsInfor.getUserId());
		} catch (Exception e) {
			Toast.makeText(MessageActivity.this, "用户Userid异常", Toast.LENGTH_SHORT).show();
			return;
		}
		messageDB.clearUnReadMsg(IMGlobalEnv.UserName, friendsInfor.getUserId());
		// The chat keeps its history under the signed-in user: here the IM account the SDK saved it under.
		ICallApplication.USERNAME = IMGlobalEnv.UserName;
		Intent intent = new Intent(this, MessageIntoActivity.class);
		intent.putExtra("friendsInfor", friendsInfor);
		startActivity(intent);
	}
	
	/**
	 * 获取某一好友未读消息条数
	 * @param user
	 */
	public int getLevelMessageCount(String user) {		
		return messageDB.getUnReadMsgCount(IMGlobalEnv.UserName, user);
	}
	
	/**
	 * 清除消息条数
	 * @param user
	 */
	public void setMessageReaded(String user) {
		messageDB.clearUnReadMsg(IMGlobalEnv.UserName, user);
	}
	
	/**
	 * 加载好友
	 * @param currentUser
	 */
	public List<FriendsInfor> loadFriendsFromDB(String currentUser) {
		return messageDB.getFriends(currentUser);
	}
	
	/**
	 * 存储好友
	 * @param currentUser
	 * @param friendsInfors
	 */
	public void saveFriends2DB(String currentUser, List<FriendsInfor> friendsInfors) {
		messageDB.saveFriendsInfo(currentUser, friendsInfors);
	}
	
	/**
	 * 刷新在线好友 
	 */
	public void refreshOnlineFriends() {
		// USER_ITEM replies only add online users, so the set is cleared first to drop stale
		// entries.
		IMGlobalEnv.onlineFriendsUid.clear();
		MessageHandler controller = MessageHandler.getInstance();
		controller.sendFetchFriendsListCmd();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		messageDB.close();
		LocateUtil.getInstance(this, null).removeListener();
	}
	
	@Override
	protected void onPause() {
		IMGlobalEnv.ChatID = -1;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		IMGlobalEnv.ChatID = 0;
		// The list is refreshed before super.onResume so unread counts changed while paused are
		// shown.
		notifyListDataChanged();
		super.onResume();
	}
	
	public abstract void notifyListDataChanged();
	
	/**
	 * 百度地图中显示好友位置信息
	 * @param longitude
	 * @param latitude
	 */
	public void showFriensOnMap(double longitude, double latitude) {
		// A zero in either coordinate is treated as no position uploaded.
		if(longitude!=0 && latitude!=0){
			Intent intent = new Intent(MessageActivity.this,MapActivity.class);
			Bundle bundle = new Bundle();
			bundle.putDouble("userLongitude", longitude);
			bundle.putDouble("userLatitude", latitude);
			intent.putExtras(bundle);
			startActivity(intent);
		}else {
			Toast.makeText(MessageActivity.this, "该好友暂未上传坐标信息！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void getMessage(String msg) {
		try {
			// Each field is the text after a '<' up to the next '>' minus a fixed-length prefix,
			// e.g. segment "status=1>" gives "1" after dropping 7 chars. A message that does not
			// fit this layout throws and is swallowed by the catch.
			String[] msg2 = msg.split("<");	
			String fromuid = msg2[1].split(">")[0].substring(4);
			String str = msg.split("<cmd=")[1].split(">")[0];
			if (str.equals("UPDATE_USER_STATUS")) {
				String status = "";
				fromuid = msg2[2].split(">")[0].substring(8);
				status = msg2[3].split(">")[0].substring(7);
				// A status other than "1" or "0" leaves the online set unchanged.
				if (status.equals("1"))
					IMGlobalEnv.onlineFriendsUid.add(fromuid);
				else if (status.equals("0"))
					IMGlobalEnv.onlineFriendsUid.remove(fromuid);
				notifyListDataChanged();
			} else if (str.equals("USER_ITEM")) {
				String userid = msg.split("<userid=")[1].split(">")[0];
				String status = msg.split("<status=")[1].split(">")[0];
				// Offline items are never removed here; the set was cleared by
				// refreshOnlineFriends before the fetch.
				if ("1".equals(status)) {
					IMGlobalEnv.onlineFriendsUid.add(userid);
				}
				notifyListDataChanged();
			} else if (str.equals("MESSAGE")) {
				notifyListDataChanged();
			} else if (str.equals("FETCH_LEAVEWORD")) {
				notifyListDataChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

}
