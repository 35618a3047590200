/*
 * Chat settings screen for one contact, opened with a serialized FriendsInfor and an isFriend flag
 * in the intent. From it the user can block the contact, clear the chat history, delete the
 * contact or, for a non-friend, send a friend request. It reports the outcome to the caller
 * through result code 100 plus ICallApplication.isDeleted. Requests go out through the IM chat
 * service, and replies arrive asynchronously in onMessage, which is registered from onStart until
 * onDestroy. For a non-friend, onCreate sends a search whose reply fills userid, and the block and
 * add actions depend on that value.
 */
package com.lorvario.icalldate.im.esaypage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.SharedPreferenceUtil;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.DeleteConfirmDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class FriendSettingsActivity extends Activity implements OnClickListener,IMessageListener{
	
	/**
	 * The contact being shown; every action and the block-flag key read from it, so the intent
	 * extra must be present.
	 */
	private  FriendsInfor friendsInfor;
	private TextView title;
	private  TextView tv_name;
	private  Button btn_delete;
	private CircularImage img_head;
	private RelativeLayout rl_delete;
	private CheckBox cb_shield;
	private MyProgressDialog myProgressDialog ;
	/**
	 * IM user id of a non-friend, resolved from the SEARCH_FRIEND reply. While it is still empty,
	 * the blacklist commands are skipped and adding a friend shows a failure toast.
	 */
	private String userid = "";
	/**
	 * Defaults to true when the extra is absent. False sends blacklist commands for userid instead
	 * of the contact's id, and sets the button label from friend-list membership.
	 */
	private boolean isFriend=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_settings);
		friendsInfor = (FriendsInfor) getIntent().getSerializableExtra("friendsInfor");
		isFriend = getIntent().getBooleanExtra("isFriend", true);
		if(!isFriend){
			// The reply is handled in onMessage, which sets userid from it.
			ImClient.getInstance(this).getImChatService().searchFriend(friendsInfor.getUserId(), IMGlobalEnv.FromUid, 0);
		}
		
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImClient.getInstance(this).registerMessageListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Block state is stored locally under "isblack_" plus the contact's phone number. Setting
		// the box here runs the change listener from initViews whenever the stored value differs
		// from the box's current state, and that sends the matching blacklist command again.
		boolean isblackList = SharedPreferenceUtil.getInstance(FriendSettingsActivity.this).getBoolean("isblack_"+friendsInfor.getPhoneNumber(), false);
		if(isblackList){
			cb_shield.setChecked(true);
		}else{
			cb_shield.setChecked(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImClient.getInstance(this).unRegisterMessageListener(this);
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("聊天设置");
		findViewById(R.id.ll_back).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(friendsInfor.getRealName());
		btn_delete = (Button) findViewById(R.id.btn_delete2);
		btn_delete.setOnClickListener(this);
		img_head= (CircularImage) findViewById(R.id.img_head);
		Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/"+friendsInfor.getDownloadUrl());
		rl_delete = (RelativeLayout) findViewById(R.id.rl_delete);
		rl_delete.setOnClickListener(this);
		cb_shield=(CheckBox) findViewById(R.id.cb_shield);
		// For a non-friend the label starts as add and switches to delete if the contact's user id
		// is already in the service's friend list; for friends the label comes from the layout.
		// onClick branches on this label text, so the label acts as the button's mode.
		if(!isFriend){
			btn_delete.setText("添加好友");
			List<FriendsInfor> friendList = ICallService.getInstance().getFriendsInfors();
			for(int i=0; i<friendList.size(); i++){
				if(friendList.get(i).getUserId().equals(friendsInfor.getUserId())){
					btn_delete.setText("删除好友");
				}
			}
		}
		
		cb_shield.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Friends are blacklisted by their own user id and non-friends by the resolved
				// userid. The local flag is written in both cases, even when userid is still empty
				// and no command was sent.
				if(cb_shield.isChecked()){
					System.out.println("1111111111111111111111");
					if(isFriend)
						ImClient.getInstance(FriendSettingsActivity.this).getImChatService().addBlackList(IMGlobalEnv.FromUid, friendsInfor.getUserId());
					else
						if(!userid.equals(""))
						ImClient.getInstance(FriendSettingsActivity.this).getImChatService().addBlackList(IMGlobalEnv.FromUid, userid);
					SharedPreferenceUtil.getInstance(FriendSettingsActivity.this).putBoolean("isblack_"+friendsInfor.getPhoneNumber(), true, true);
				}else{
					System.out.println("222222222222222222222222");
					if(isFriend)
					  ImClient.getInstance(FriendSettingsActivity.this).getImChatService().removeBlackList(IMGlobalEnv.FromUid, friendsInfor.getUserId());
					else
						if(!userid.equals(""))
						ImClient.getInstance(FriendSettingsActivity.this).getImChatService().removeBlackList(IMGlobalEnv.FromUid, userid);
					SharedPreferenceUtil.getInstance(FriendSettingsActivity.this).putBoolean("isblack_"+friendsInfor.getPhoneNumber(), false, true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_delete:
			// A history clear sets isDeleted to 2 and a friend deletion sets it to 1, both with
			// result 100, so the caller tells them apart by isDeleted.
			final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this, "确认要删除所有聊天记录吗?");
			dialog.show();
			dialog.getBtn_ok().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					ICallApplication.isDeleted = 2;
					setResult(100);
					finish();
				}
			});
			break;
		case R.id.btn_delete2:
			// Any label other than the delete text, including the layout's default, goes to the
			// add-request branch.
			if(btn_delete.getText().toString().equals("删除好友")){
				final DeleteConfirmDialog dialog2 = new DeleteConfirmDialog(this, "确认要删除此人吗?");
				dialog2.show();
				dialog2.getBtn_ok().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog2.dismiss();
						// The dialog is kept in a field so onMessage can tell that the delete
						// started here and dismiss it.
						myProgressDialog = new MyProgressDialog(FriendSettingsActivity.this);
						myProgressDialog.show();
						ImClient.getInstance(FriendSettingsActivity.this).getImChatService().deleteFriend(IMGlobalEnv.FromUid, friendsInfor.getUserId());
					}
				});
			}else{
				System.out.println("userid==" + userid);
				if (!userid.equals("")) {
					// The request body is four comma-joined values: app user name, own IM uid,
					// nickname and head picture. It is sent to userid with type "73", but only
					// while the client is online.
					String addRequest = ICallApplication.USERNAME + "," + IMGlobalEnv.FromUid
							+ "," + IMGlobalEnv.NickName + "," + IMGlobalEnv.HeadPic;
					if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
						ImClient.getInstance(FriendSettingsActivity.this).getImChatService()
								.sendMeessage(userid, addRequest, "73");
						Toast.makeText(FriendSettingsActivity.this, "已发送添加好友请求", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(FriendSettingsActivity.this, "IM服务器未连接", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(FriendSettingsActivity.this, "添加好友失败", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	@Override
	public void onMessage(Map<String, String> message) {
		System.out.println("message==" + message);
		// Only a delete this screen started (and so its progress dialog) closes it.
		if(message.get("cmd").equals("DELETE_FRIEND") && myProgressDialog != null){
			myProgressDialog.dismiss();
				// The contact is removed from the shared friend list before the screen closes, so
				// lists built from it no longer show them.
				ICallService.getInstance().getFriendsInfors().remove(friendsInfor);
				ICallApplication.isDeleted = 1;
				setResult(100);
				finish();
		}else if(message.get("cmd").equals("SEARCH_FRIEND")){
			System.out.println("!!!!!"+message.get("xns"));
			if(!message.containsKey("error")){
				
				List<FriendsInfor> friendsList = new ArrayList<FriendsInfor>();
				Iterator<Entry<String, String>> iter = message.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = iter.next();
					String key = entry.getKey().toString();
					System.out.println(key);
					if (key.contains("userid")) {
						// 格式: userid|手机号|姓名|主题|省份|性别|头像
						String val = entry.getValue().toString();
						System.out.println(val);
						// split takes a regex, so the pipe is escaped. Fields 0 and 1 are read
						// before the try. From field 2 on, a short record throws inside the try
						// and the bean keeps only the fields set so far: for example "a|b|c" gives
						// id a, phone b and name c, with no theme, province, sex or picture, and
						// the bean is still added.
						String[] temp = val.split("\\|");
						FriendsInfor bean = new FriendsInfor();
						bean.setUserId(temp[0]);
						bean.setPhoneNumber(temp[1]);
						try {
							bean.setRealName(temp[2]);
							if(temp[3]!=null)
								bean.setTheme(temp[3]);
							if(temp[4]!=null)
								bean.setProvince(temp[4]);
							if(temp[5]!=null)
								bean.setSex(temp[5]);
							if(temp[6]!=null)
								bean.setDownloadUrl(temp[6]);
							else bean.setDownloadUrl("");
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						friendsList.add(bean);
					}
				}
				
			// userid takes the user id of the record whose phone number equals the contact's user
			// id; if several records match, the last one wins.
			for(int i=0; i<friendsList.size(); i++){
				if(friendsList.get(i).getPhoneNumber().equals(friendsInfor.getUserId()))
					userid = friendsList.get(i).getUserId();
			}
			}
			
		}
	}
}
