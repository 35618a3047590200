/*
 * Settings screen for a group chat, identified by the groupId and groupCreator intent extras. Each
 * onStart registers the IM listener, rebinds the views and reloads the member grid and group name,
 * so coming back from the rename or add-member screens shows fresh data. When the local user is
 * the creator, three things change: an add tile is appended to the grid, the name row opens the
 * rename screen, and the leave button deletes the group instead of exiting it. onMessage handles
 * two replies: the delete or exit confirmation, which closes the screen with result 200, and the
 * group's ignore flag.
 */
package com.lorvario.icalldate.im.esaypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.bean.MyChatGroupMemberEntity;
import com.lorvario.icalldate.im.group.IMGroupChooseContactActivity;
import com.lorvario.icalldate.im.group.ModifyGroupNameActivity;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.DeleteConfirmDialog;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupSettingsActivity extends Activity implements OnClickListener,IMessageListener{
	private TextView title;

	private Button btn_delete;

	private RelativeLayout rl_delete;
	private RelativeLayout rl_name;
	private CheckBox cb_shield;
	private GridView mGridView;
	/**
	 * Member list shared with mAdapter. For the creator it ends with a MyChatGroupMemberEntity
	 * placeholder that the adapter draws as a button rather than a member.
	 */
	private List<ChatGroupMemberEntity> chatGroupMemberEntities;
	private GridviewAdapter mAdapter;
	private String groupId;
	private String groupCreator;
	private MyProgressDialog myProgressDialog ;
	private TextView tv_groupname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_settings);

	}
	@Override
	protected void onStart() {
		super.onStart();
		ImClient.getInstance(this).registerMessageListener(this);
		// Views and data are rebuilt here rather than in onCreate, so every return to the screen
		// reloads the members and the name.
		initViews();
		initData();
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
		tv_groupname = (TextView) findViewById(R.id.tv_groupname);
		btn_delete=(Button) findViewById(R.id.btn_delete2);
		btn_delete.setOnClickListener(this);
		mGridView=(GridView) findViewById(R.id.mGridView);
		rl_delete=(RelativeLayout) findViewById(R.id.rl_delete);
		rl_name=(RelativeLayout) findViewById(R.id.rl_name);
		rl_delete.setOnClickListener(this);
		rl_name.setOnClickListener(this);
		cb_shield=(CheckBox) findViewById(R.id.cb_shield);
		cb_shield.setOnClickListener(this);
	}

	private void initData() {
		groupId = getIntent().getStringExtra("groupId");
		groupCreator = getIntent().getStringExtra("groupCreator");
			 try {
					// If this throws, the list is left empty.
					chatGroupMemberEntities = ImClient.getInstance(this).getImFriendsService().getGroupMembers(ICallApplication.USERNAME,groupId);
				} catch (Exception e1) {
					e1.printStackTrace();
					chatGroupMemberEntities = new ArrayList<ChatGroupMemberEntity>();
				}
			// 群主可以添加成员
			if (IMGlobalEnv.FromUid.equals(groupCreator)) {
				// The type-1 tile goes after the real members, and the adapter turns it into the
				// add-member button.
				chatGroupMemberEntities.add(new MyChatGroupMemberEntity(1));
			}
			
			mAdapter = new GridviewAdapter(this, chatGroupMemberEntities);
			mGridView.setAdapter(mAdapter);
			
		// The name is only looked up for a non-empty id. The ignore-flag query below is sent in
		// either case, and its answer arrives in onMessage as GET_IGNOREUSER.
		if(groupId!=null&&!"".equals(groupId)){
			//执行获取群信息
			ChatGroupEntity chatGroupEntity=ImClient.getInstance(this).getImFriendsService().queryGroupById(this,ICallApplication.USERNAME,groupId);
			String groupName=chatGroupEntity.getGroupName();
			tv_groupname.setText(groupName);
			
		}
		ImClient.getInstance(this).getImChatService().GetIngoreGroup(groupId);
	}

	/**
	 * The creator deletes the group for everyone; anyone else only leaves it. In both cases the
	 * progress dialog stays up until onMessage sees the confirming command for this group.
	 */
	private void deleteJob() {
		if(IMGlobalEnv.FromUid.equals(groupCreator)){
			myProgressDialog = new MyProgressDialog(this,"正在删除群组");
			myProgressDialog.show();
			//执行删除群组指令
			ImClient.getInstance(this).registerMessageListener(this);
			ImClient.getInstance(this).getImChatService().sendDeleteGroupCmd(groupId);
		}else{
			//执行退出群组指令
			myProgressDialog = new MyProgressDialog(this,"正在退出群组");
			myProgressDialog.show();
			ImClient.getInstance(this).registerMessageListener(this);
			ImClient.getInstance(this).getImChatService().sendExitGroupCmd(groupId);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_delete:
			final DeleteConfirmDialog dialog2 = new DeleteConfirmDialog(this,"确认要删除所有聊天记录吗?");
			dialog2.show();
			dialog2.getBtn_ok().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog2.dismiss();
					ImClient.getInstance(GroupSettingsActivity.this).getImFriendsService()
					.clearHistroyById(ICallApplication.USERNAME, groupId);
				}
			});
			
			break;
		// The box uses a click listener rather than a check-change one, so only a user tap sends
		// the ignore command; setting the box from the GET_IGNOREUSER reply sends nothing. "1"
		// ignores the group and "0" stops ignoring it.
		case R.id.cb_shield:
			if(cb_shield.isChecked()){
				ImClient.getInstance(this).getImChatService().IngoreGroup(groupId,"1");
			}else{
				ImClient.getInstance(this).getImChatService().IngoreGroup(groupId,"0");
			}
			break;
		case R.id.btn_delete2:
			final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,"确认要退出该群吗?");
			dialog.show();
			dialog.getBtn_ok().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					deleteJob();
				}
			});
			break;
		case R.id.rl_name:
			// For non-creators the row still accepts taps, but nothing opens.
			if (IMGlobalEnv.FromUid.equals(groupCreator)) {
				Intent intent = new Intent(this, ModifyGroupNameActivity.class);
				intent.putExtra("groupId", groupId);
				startActivity(intent);
			}
			break;
		}
	}
	/**
	 * gridview 适配器
	 */
	class GridviewAdapter extends BaseAdapter {

		private Context mContext;
		private List<ChatGroupMemberEntity> chatGroupMemberEntityLists;

		/**
		 * The caller's list is stored as is, so the adapter and chatGroupMemberEntities refer to
		 * the same list.
		 */
		public GridviewAdapter(Context mContext,
				List<ChatGroupMemberEntity> chatGroupMemberEntityLists) {
			this.mContext = mContext;
			this.chatGroupMemberEntityLists = chatGroupMemberEntityLists;
		}

		@Override
		public int getCount() {
			return chatGroupMemberEntityLists.size();
		}

		@Override
		public Object getItem(int position) {
			return chatGroupMemberEntityLists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since the items carry no stable id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ChatGroupMemberEntity chatGroupMemberEntity = chatGroupMemberEntityLists.get(position);

			View view;
			// A new view is inflated for every position and convertView is not reused, so a
			// recycled view never mixes a placeholder cell with a member cell.
			if(chatGroupMemberEntity instanceof MyChatGroupMemberEntity){
				view = View.inflate(mContext, R.layout.im_groupinfo_adddel, null);
				Button  bnFun= (Button) view.findViewById(R.id.bnfun);
				// Type 1 gets the add icon; type 2 gets no special look and no action.
				if(((MyChatGroupMemberEntity)chatGroupMemberEntity).getMemberType()==1)
				{
					bnFun.setBackgroundResource(R.drawable.btn_add_selector);
				}
				else if(((MyChatGroupMemberEntity)chatGroupMemberEntity).getMemberType()==2)
				{
				}
				
				bnFun.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						if(((MyChatGroupMemberEntity)chatGroupMemberEntity).getMemberType()==1)
						{
							// Opens contact selection for an existing group (groupexist true,
							// isCreate false); onStart reloads the grid when the user returns.
							Intent intent=new Intent(mContext,IMGroupChooseContactActivity.class);
							intent.putExtra("groupId", groupId);
							intent.putExtra("groupexist", true);
							intent.putExtra("isCreate", false);
							
							startActivity(intent);
						}
						else if(((MyChatGroupMemberEntity)chatGroupMemberEntity).getMemberType()==2)
						{
							
						}
					}
				});
			}
			else{
				view = View.inflate(mContext, R.layout.im_groupinfo_item, null);
				TextView tvAccount = (TextView) view.findViewById(R.id.tv_name);
				CircularImage headpic = (CircularImage) view.findViewById(R.id.img_head);
				System.out.println(chatGroupMemberEntity.getHeadPic());
				try {
					// Only picture paths longer than 8 characters are loaded, relative to the
					// image server. Shorter or null values keep the layout's default image, and
					// load errors are ignored.
					if (chatGroupMemberEntity.getHeadPic() != null
							&& chatGroupMemberEntity.getHeadPic().length() > 8)
						Utils.displayImage(headpic,
								"http://203.0.113.10:8080/icextension/"
										+ chatGroupMemberEntity
												.getHeadPic());
				} catch (Exception e) {

				}
				tvAccount.setText(chatGroupMemberEntity.getNickname());
			}
			return view;
		}
	}
	@Override
	public void onMessage(Map<String, String> message) {
		final String cmd=message.get("cmd");
		final String isignore;
		if(("DELETE_GROUP").equals(cmd)||("EXIT_GROUP").equals(cmd)){
			// Both the group id and the sender must match, so a reply for another group, or
			// another member leaving this group, does not close the screen.
			if(message.get("groupid").equals(groupId)&&IMGlobalEnv.FromUid.equals(message.get("fromuid"))){
				if(myProgressDialog!=null)
					myProgressDialog.dismiss();
				
				// Result 200 tells the caller that the group is gone for this user.
				setResult(200);
				finish();
			}
		}else if(("GET_IGNOREUSER").equals(cmd)){
			isignore=message.get("isignore");
			System.out.println("isignore=="+isignore);
			// Any value other than "0" checks the box; the box only reacts to clicks, so this
			// sends no command.
			if(isignore.equals("0")){
				cb_shield.setChecked(false);
			}else
				cb_shield.setChecked(true);
		}
	}
	
}
