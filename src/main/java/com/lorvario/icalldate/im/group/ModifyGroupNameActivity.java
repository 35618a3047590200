/*
 * Edits the name of a group loaded from local storage by the groupId extra. Pressing complete with
 * non-empty text puts the trimmed name on the entity, sends it to the server and waits with a
 * progress dialog. The message listener is registered only when sending, and the screen closes
 * when a GROUP_ITEM reply carries the same group id and the new name.
 */
package com.lorvario.icalldate.im.group;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.Map;

public class ModifyGroupNameActivity extends Activity implements View.OnClickListener,IMessageListener{

	private EditText et_name;
	private ChatGroupEntity chatGroupEntity;
    private TextView title;

	private String groupName;
	
	private TextView tv_complete;
	
	private MyProgressDialog myProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_groupname);
	
			initViews();
			initData();
		
	
	}
	private void initViews() {
		title=(TextView)findViewById(R.id.title_name);
		title.setText("编辑群名称");
		tv_complete=(TextView)findViewById(R.id.tv_complete);
		tv_complete.setVisibility(View.VISIBLE);
		tv_complete.setOnClickListener(this);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		et_name=(EditText)findViewById(R.id.et_name);
		
	}
	private void initData() {
		String groupId=getIntent().getStringExtra("groupId");
			chatGroupEntity=ImClient.getInstance(this).getImFriendsService().queryGroupById(this, ICallApplication.USERNAME,groupId);
			// The box starts filled with the stored name, so an unedited name is sent again as is.
			String groupName =chatGroupEntity.getGroupName();
			et_name.setText(groupName);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImClient.getInstance(this).unRegisterMessageListener(this);
	}
	private void modifyGroupName() {
        myProgressDialog = new MyProgressDialog(this);
        myProgressDialog.show();
        // Registering here rather than in onStart means only replies that arrive after the send
        // reach onMessage. onDestroy removes the listener.
        ImClient.getInstance(this).registerMessageListener(this);
		groupName =et_name.getText().toString().trim();
		 // The entity is changed locally before the server answers, and that same entity is what
		 // gets sent.
		 chatGroupEntity.setGroupName(groupName);
		ImClient.getInstance(this).getImChatService().modifyGroupInfo(IMGlobalEnv.FromUid, chatGroupEntity);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_complete:
			if(TextUtils.isEmpty(et_name.getText().toString())){
				Toast.makeText(this, "请输入群组名称",Toast.LENGTH_SHORT).show();
			}else{
				modifyGroupName();
			}
			break;
		default:
			break;
		
		}
	}
	@Override
	public void onMessage(Map<String, String> message) {
		if ("GROUP_ITEM".equals(message.get("cmd"))) {
			// A reply for another group, or carrying a different name, leaves the dialog showing
			// and the screen open.
			if (chatGroupEntity.getGroupId().equals(message.get("groupid"))) {
				System.out.println("111111111111111111111112");
				if (groupName != null
						&& groupName.equals(message.get("groupname"))) {
					if (myProgressDialog != null) {
						myProgressDialog.dismiss();
					}
					finish();
				}
			}

		}
	}

}
