/*
 * Lets the user tick friends and either create a new group with them or add them to the existing
 * group given by the groupId extra. Friends come from the global online list when the client is
 * online and from the database otherwise. myFriendsInfors holds the full list, friendsInfors is
 * the filtered list the adapter shows, and isSelected maps each user id to its ticked state. In
 * create mode, completing sends createChatGroup. The server's GROUP_ITEM reply then sets groupId,
 * and a GROUP_MEMBER_ITEM for the current user triggers addmember, which sends the ticked ids.
 * Later GROUP_MEMBER_ITEM replies for those ids are counted, and once the count reaches the number
 * sent, the screen closes and opens the group chat unless the group already existed.
 */
package com.lorvario.icalldate.im.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.utils.Utils;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.lorvario.icalldate.view.widget.CircularImage;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.dao.IMDatabaseDao;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMGroupChooseContactActivity extends Activity implements
		View.OnClickListener, IMessageListener, AdapterView.OnItemClickListener {
	private ListView lv_friends;
	private TextView title;
	private TextView tv_complete;
	private EditText et_result;
	private FriendsListAdapter adapter;
	private List<FriendsInfor> friendsInfors = new ArrayList<FriendsInfor>();
	/**
	 * Keyed by user id, with every friend set to false in initData. It stays null when no friends
	 * were loaded.
	 */
	private Map<String, Boolean> isSelected;
	/**
	 * Holds the ";"-joined ids last sent by addmember. onMessage matches reply user ids against it
	 * with String.contains.
	 */
	private String addFriendsUids;
	/**
	 * Members of groupId as read from the local database. onItemClick refuses to tick anyone in
	 * this list.
	 */
	private List<ChatGroupMemberEntity> chatGroupMemberEntities = new ArrayList<ChatGroupMemberEntity>();

	private MyProgressDialog myProgressDialog;

	private String groupId = "";
	/**
	 * addMemCount counts the ids sent by addmember and recMemCount counts matching
	 * GROUP_MEMBER_ITEM replies. Neither is reset, so repeated sends add up.
	 */
	private int addMemCount = 0;
	private int recMemCount = 0;
	private boolean isGroupExist = false;
	private boolean isCreate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_choose_contact);
		// In create mode groupId stays "" until the server's GROUP_ITEM reply arrives.
		isCreate = getIntent().getBooleanExtra("isCreate", false);
		if (!isCreate) {
			groupId = getIntent().getStringExtra("groupId");
			isGroupExist = getIntent().getBooleanExtra("groupexist",false);
		}
		initViews();
		initData();
		
	}

	protected void onStart() {
		super.onStart();
		ImClient.getInstance(this).registerMessageListener(this);
		// Reloaded on every onStart, so the list reflects the members stored when the screen
		// becomes visible.
		chatGroupMemberEntities = IMDatabaseDao.getInstance(this)
				.getChatMemberByGroupid(ICallApplication.USERNAME, groupId);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onStart, so replies stop reaching this screen once it is
		// destroyed.
		ImClient.getInstance(this).unRegisterMessageListener(this);
		super.onDestroy();
	}
	
	private void initViews() {
	
		title = (TextView) findViewById(R.id.title_name);
		title.setText("添加群组成员");
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setVisibility(View.VISIBLE);
		tv_complete.setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();

					}
				});
		et_result = (EditText) findViewById(R.id.et_result);
		et_result.addTextChangedListener(new MyInputWatcher());
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		lv_friends.setOnItemClickListener(this);
	}

	private List<FriendsInfor> myFriendsInfors = new ArrayList<FriendsInfor>();

	/**
	 * Refills friendsInfors from the full list with the names that contain the untrimmed keyword.
	 * An empty keyword matches every name. It does nothing while the adapter is null, which
	 * happens when initData found no friends.
	 */
	private void notifylistview() {
		if (adapter != null) {
			String keyword = et_result.getText().toString();
			// friendsInfors is this screen's own list (see initData), so clearing and refilling it
			// leaves IMGlobalEnv.onlineFriends whole.
			friendsInfors.clear();
			int size = myFriendsInfors.size();
			for (int i = 0; i < size; i++) {
				FriendsInfor beans = myFriendsInfors.get(i);
				if (beans.getRealName().contains(keyword)) {
					friendsInfors.add(beans);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	class MyInputWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyword = et_result.getText().toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			notifylistview();
			// Once notifylistview has run, every remaining name contains this text, so each pass
			// sets the list VISIBLE. With no matches the loop does not run and the visibility
			// stays as it was.
			int size = friendsInfors.size();
			for (int i = 0; i < size; i++) {
				if (friendsInfors.get(i).getRealName()
						.contains(et_result.getText().toString())) {
					lv_friends.setVisibility(View.VISIBLE);
				} else {
					lv_friends.setVisibility(View.GONE);
				}
			}
		}

	}
	
	private void initData() {
	
		// 17: IM client is online
		if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
			// When online with no online friends, friendsInfors stays empty and the "no friends"
			// toast below is shown.
			if (IMGlobalEnv.onlineFriends.size() > 0)
				friendsInfors = new ArrayList<FriendsInfor>(IMGlobalEnv.onlineFriends);
		} else {
			// Offline, the friend list is loaded from the local database for the current user.
			friendsInfors = ImClient.getInstance(this).getImFriendsService()
					.loadFriendsFromDB(ICallApplication.USERNAME);
		}
		if (friendsInfors == null || friendsInfors.size() == 0
				|| friendsInfors.equals("")) {
			Toast.makeText(this, "暂无好友", Toast.LENGTH_SHORT).show();
			// Returning here leaves adapter and isSelected null.
			return;
		}
		// Keeps the unfiltered copy that notifylistview filters from.
		myFriendsInfors.clear();
		myFriendsInfors.addAll(friendsInfors);
		isSelected = new HashMap<String, Boolean>();
		// Every friend starts unticked, and friends with the same user id share one entry.
		for (int i = 0; i < friendsInfors.size(); i++) {
			isSelected.put(friendsInfors.get(i).getUserId(), false);
		}
		// The adapter holds this list object and map directly, so notifylistview's
		// clear-and-refill and onItemClick's toggles show up after notifyDataSetChanged.
		adapter = new FriendsListAdapter(this, friendsInfors, isSelected);
		lv_friends.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_complete:
			if (friendsInfors == null || friendsInfors.size() == 0) {
			} else {
				if (isCreate) {
					myProgressDialog = new MyProgressDialog(this);
					myProgressDialog.show();
					// Creation only shows the dialog and sends the request. Members are added
					// later from onMessage, once the server's replies name the new group.
					ImClient.getInstance(this).getImChatService().createChatGroup("", "");
				}else {
					addmember();
				}
			}
			break;
		default:
			break;

		}
	}

	/**
	 * Joins the ticked ids from the currently shown (filtered) list with ";". For example, ticking
	 * u1 and u3 sends "u1;u3" and adds 2 to addMemCount. Ticked friends hidden by the search
	 * filter are not sent. When nothing is ticked, no dialog is shown and nothing is sent.
	 */
	private void addmember() {
		StringBuilder sbUids = new StringBuilder();
		for (int i = 0; i < friendsInfors.size(); i++) {
			FriendsInfor finfo = friendsInfors.get(i);
			if (isSelected.get(friendsInfors.get(i).getUserId())) {
				if(sbUids.length() == 0){
					sbUids.append(finfo.getUserId());
				}else{
					sbUids.append(";"+finfo.getUserId());
				}
				this.addMemCount ++;
			}
		}
		if (sbUids.length() > 0) {
			myProgressDialog = new MyProgressDialog(this);
			myProgressDialog.show();
			this.addFriendsUids = sbUids.toString();
			ImClient.getInstance(this).getImChatService()
					.sendAddGroupMemberCmd(groupId, sbUids.toString());
		}
	}
	/**
	 * Shares the activity's list and selection map, and inflates a new row on every getView call.
	 */
	public class FriendsListAdapter extends BaseAdapter {
		private Context context;
		private List<FriendsInfor> mContactList;
		Map<String, Boolean> isSelected;

		public FriendsListAdapter(Context context,
				List<FriendsInfor> mContactList, Map<String, Boolean> isSelected) {
			this.context = context;
			this.mContactList = mContactList;
			this.isSelected = isSelected;
		}

		@Override
		public boolean isEnabled(int position) {

			return super.isEnabled(position);
		}

		@Override
		public int getCount() {
			return mContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return mContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final FriendsInfor bean = (FriendsInfor) getItem(position);
			View view = View.inflate(context,
					R.layout.im_choose_contact_item, null);
			CircularImage img_head = (CircularImage) view
					.findViewById(R.id.img_head);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			final ImageView img_hook = (ImageView) view
					.findViewById(R.id.img_hook);

			// The tag is set only for download urls longer than 10 characters. Only then does the
			// tag match, so the avatar is fetched from the server, and otherwise the default
			// picture stays.
			if (bean.getDownloadUrl() != null) {
				if (bean.getDownloadUrl().length() > 10) {
					img_head.setTag(bean.getDownloadUrl());
				}
			}
			img_head.setImageResource(R.drawable.headpic_call);
			if (img_head.getTag() != null
					&& img_head.getTag().equals(bean.getDownloadUrl())) {
				Utils.displayImage(img_head, "http://203.0.113.10:8080/icextension/"
						+ bean.getDownloadUrl());
			}
			tv_name.setText(bean.getRealName());
			// Every listed user id was given an entry in initData, so the unboxing here finds a
			// value.
			if (isSelected.get(bean.getUserId())) {
				img_hook.setVisibility(View.VISIBLE);
			} else {
				img_hook.setVisibility(View.GONE);
			}
			return view;
		}
	}

	@Override
	public void onMessage(Map<String, String> messageMap) {
		String cmd = messageMap.get("cmd");
		Log.i("IMGroupChooseContactActivity", "IMGroupChoosor Activity rec CMD : " + cmd);
		// GROUP_ITEM records the id of the group the server reports. GROUP_MEMBER_ITEM for the
		// current user closes the dialog and sends the ticked members to that group.
		if ("GROUP_ITEM".equals(cmd) ) {
			this.groupId = parseGroupCmd(messageMap);
		}else if("GROUP_MEMBER_ITEM".equals(cmd)){
			// disable progress dialog
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
			}
			
			System.out.println(groupId);
			System.out.println(messageMap.get("username"));
			if (groupId != null && ICallApplication.USERNAME.equals(messageMap.get("username"))) {
				addmember();
			}	
		}
		// This block runs for any command whose userid appears in the sent ids, but only
		// GROUP_MEMBER_ITEM raises the count. Example: sending "u1;u3" sets addMemCount to 2, and
		// member replies for u1 and then u3 bring recMemCount to 2, which closes the screen.
		if(addFriendsUids != null && 
				messageMap.get("userid") != null && 
				addFriendsUids.contains(messageMap.get("userid"))) {
		   if("GROUP_MEMBER_ITEM".equals(cmd)){
			   this.recMemCount ++;
		   }	       
		   
		   if( this.recMemCount >= this.addMemCount ){
			   // addFriendsUids is set only in addmember, right after the dialog is created, so
			   // the dialog exists when this point is reached.
			   ChatGroupEntity chatGroupEntity = ImClient
						.getInstance(this).getImFriendsService()
						.queryGroupById(this,ICallApplication.USERNAME, groupId);
				// disable progress dialog
				myProgressDialog.dismiss();
				if(!isGroupExist){
					// direct to message into activity (20: group chat)
					Intent intent = new Intent(this, MessageIntoActivity.class);
					intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_GROUP);
					intent.putExtra("chatGroupEntity", chatGroupEntity);
					startActivity(intent);
				}
				this.finish();
		   }
		}
		
	}

	/**
	 * Builds a group entity from the reply fields, appends it to the global chatGroupList and
	 * returns its id. A repeated reply appends another entry.
	 */
	private String parseGroupCmd(Map<String, String> messageMap) {
		String groupId = messageMap.get("groupid");
		String groupName = messageMap.get("groupname");
		String groupCreator = messageMap.get("groupcreator");
		String groupType = messageMap.get("grouptype");
		String groupBulletin = messageMap.get("groupbulletin");
		String groupTheme = messageMap.get("grouptheme");
		String groupTime = messageMap.get("grouptime");
		String groupMode = messageMap.get("groupmode");
		String groupImagePath = messageMap.get("imagepath");
		ChatGroupEntity chatGroupEntity = new ChatGroupEntity(groupId, groupName, groupCreator, groupType, groupBulletin, groupTheme,
				groupTime, groupMode, groupImagePath, null);

		IMGlobalEnv.chatGroupList.add(chatGroupEntity);
		return groupId;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Existing members cannot be toggled. Any other row flips its ticked state and the list is
		// redrawn.
		for (ChatGroupMemberEntity chatGroupMemberEntity : chatGroupMemberEntities) {
			if (chatGroupMemberEntity.getUserid().equals(friendsInfors.get(position).getUserId())) {
				Toast.makeText(this, "该成员已在群组中，不能重复添加", Toast.LENGTH_SHORT).show();
				return;
			}
		}

		isSelected.put(friendsInfors.get(position).getUserId(), !isSelected.get(friendsInfors.get(position).getUserId()));
		adapter.notifyDataSetChanged();
	}
	
}
