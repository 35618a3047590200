/*
 * Lets the user type a keyword, sends it to the IM server as a friend search, lists the people the
 * server returns, and opens a chat when one is tapped. Every change to the search box calls
 * getResult, which sends the search only while the IM client is online and otherwise shows a
 * toast. Replies reach onMessage through the listener registered in onStart, and onMessage refills
 * the list the adapter shows. chat looks up the tapped entry's phone number in the global
 * online-friends list to choose between a friend chat and a stranger chat.
 */
package com.lorvario.icalldate.im.esaypage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.adapter.SearchResultsAdapter;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchFriendActivity extends Activity implements IMessageListener {

	private ListView lv_friends;
	private SearchResultsAdapter adapter;
	private EditText ed_search;
	/**
	 * The adapter is built on this same list object, so onMessage clears and refills it in place
	 * and then calls notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<FriendsInfor> result = new ArrayList<FriendsInfor>();
    private TextView title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_friend);
		initViews();
	}

	protected void onStart() {
		super.onStart();
		// Registering here is what routes SEARCH_FRIEND replies from the IM client into onMessage.
		ImClient.getInstance(this).registerMessageListener(this);
	}
	
	private void initViews() {
		title = (TextView) findViewById(R.id.title_name);
		title.setVisibility(View.GONE);
		findViewById(R.id.ll_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.contact_search_del).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text also fires the watcher, so an empty search is sent
						// after the box is cleared.
						if (!TextUtils.isEmpty(ed_search.getText().toString())) {
							ed_search.setText("");
						}
					}
				});

		ed_search = (EditText) findViewById(R.id.ed_contact_search);
		ed_search.addTextChangedListener(new ContactSearchWatcher());
		ed_search.setHint("");
		findViewById(R.id.btn_search).setVisibility(View.GONE);
		findViewById(R.id.btn_add_contact).setVisibility(View.GONE);
		findViewById(R.id.contact_search_layout).setVisibility(View.VISIBLE);
		lv_friends = (ListView) findViewById(R.id.lv_friends);
		adapter = new SearchResultsAdapter(this, result);
		lv_friends.setAdapter(adapter);
		lv_friends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes result directly because the adapter was built on that list.
				chat(result.get(position));
			}
		});
	}

	private void chat(FriendsInfor item) {
		List<FriendsInfor> friendList = IMGlobalEnv.onlineFriends;
		boolean isFriend = false;
		FriendsInfor friendsInfor = new FriendsInfor();
		if (friendList.size() > 0) {
			// The loop does not stop at the first match, so if several online friends share the
			// phone number, the last one found is used.
			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i).getPhoneNumber()
						.equals(item.getPhoneNumber())) {
					isFriend = true;
					friendsInfor = friendList.get(i);
				}
			}
		}
		if (isFriend) {
			Intent intent = new Intent(this, MessageIntoActivity.class);
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
			intent.putExtra("friendsInfor", friendsInfor);
			startActivity(intent);
		} else {
			// A stranger has no separate user id here, so the phone number fills both the user id
			// and the phone number fields.
			friendsInfor.setUserId(item.getPhoneNumber());
			friendsInfor.setRealName(item.getRealName());
			friendsInfor.setDownloadUrl(item.getDownloadUrl());
			friendsInfor.setPhoneNumber(item.getPhoneNumber());
			Intent intent = new Intent(this, MessageIntoActivity.class);
			intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_STRANGER);
			intent.putExtra("friendsInfor", friendsInfor);
			startActivity(intent);
		}
	}

	class ContactSearchWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the trimmed box text rather than s, and sends one search request per edit.
			getResult(ed_search.getText().toString().trim());

		}
	}

	private void getResult(String keyword) {
		// 17: IM client is online
		if (IMGlobalEnv.IMClientState == ImClient.IM_STATE_ONLINE) {
			System.out.println("IM_STATE_ONLINE");
			ImClient.getInstance(this).getImChatService()
					.searchFriend(keyword, IMGlobalEnv.FromUid, 0);
		} else {
			Toast.makeText(this, "IM服务器未连接.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMessage(Map<String, String> message) {
		// Replies that carry an "error" key are ignored, so the previous results stay on screen.
		if (message.get("cmd").equals("SEARCH_FRIEND") && !message.containsKey("error")) {
			result.clear();
			Iterator<Map.Entry<String, String>> iter = message.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Each entry whose key contains "userid" is one result, and its value is split on
				// "|" into user id, phone, real name, theme, province, sex and download url.
				// Results follow the map's iteration order.
				if (entry.getKey().toString().contains("userid")) {
					String[] temp = entry.getValue().toString().split("\\|");
					FriendsInfor bean = new FriendsInfor();
					bean.setUserId(temp[0]);
					bean.setPhoneNumber(temp[1]);
					// A shorter value keeps whatever fields it has. For "u|p|Ann", the user id,
					// phone and name are set, then temp[3] throws and the remaining fields stay
					// unset, but the bean is still added.
					try{
					bean.setRealName(temp[2]);
					bean.setTheme(temp[3]);
					bean.setProvince(temp[4]);
					bean.setSex(temp[5]);
					bean.setDownloadUrl(temp[6]);
					System.out.println("!!!!!" + bean.getDownloadUrl());
					}catch(Exception e){
						
					}
					result.add(bean);
				}
			}
			adapter.notifyDataSetChanged();
		}

	}
}
