package com.lorvario.icalldate.im.addfriend;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.adapter.InvAdapter;
import com.lorvario.icalldate.im.bean.InvitationBean;
import com.lorvario.icalldate.view.dialog.MyProgressDialog;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.ImMessageService;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReceivedInvitation extends Activity implements IMessageListener {

	private List<ChatMsgEntity> invChat;
	private ArrayList<InvitationBean> list4adapter;
	private ArrayList<InvitationBean> list4search;
	private InvAdapter adapter;
	private ListView invListView;

	private ImageView img_clear;

	private Button back;
	private TextView title;

	private ArrayList<FriendsInfor> friends;
	private MyProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_recivedinvitation);
		invChat = new ArrayList<ChatMsgEntity>();
		// getInvData must run before initView, because search reads invChat and friends.
		getInvData();
		initView();
		
		// This broadcast ends the fetch started in onMessage; it is unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter("FETCH_FRIEND_END"));
	}

	// 获取验证消息数据
	private void getInvData() {
		ImMessageService imm = ImClient.getInstance(this).getImMessageService();
		// Integer.MAX_VALUE asks for every stored message of this chat.
		invChat = imm.loadDefaultChatMsg(ICallApplication.USERNAME,
				"73", Integer.MAX_VALUE);

		// 收到好友验证后切换成已读
		imm.changeUnReadMsg2Read(ICallApplication.USERNAME,
				"73");

		friends = IMGlobalEnv.onlineFriends;

		ImClient.getInstance(this).registerMessageListener(this);// 添加消息接收时的回调监听
	}

	// 从adapter与模糊搜索里初始化控件与监听事件
	private void initView() {

		title = (TextView) findViewById(R.id.title_name);
		title.setText("好友验证");
		invListView = (ListView) findViewById(R.id.lv_friend_list);

		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		list4adapter = new ArrayList<InvitationBean>();
		search("");
		// 非模糊搜索

	}

	// 根据传入的存放搜索条件的字符串进行搜索
	private void search(String note) {
		list4adapter.clear();// adapter显示的数据源
		// The first call builds list4search from invChat; later calls only filter that cached list
		// by nickname prefix.
		if (list4search == null) {
			// 初始化显示数据源
			if (list4search == null) {
				list4search = new ArrayList<InvitationBean>();
			}
			int len = invChat.size();
			// Removes later messages whose text equals an earlier one and keeps the first; l and
			// len step back because remove shifts the remaining items left.
			for (int k = 0; k < len - 1; k++) {
				// 外循环是循环的次数
				ChatMsgEntity temps = invChat.get(k);
				for (int l = k + 1; l < len; l++) {
					// 内循环是 外循环一次比较的次数
					if (temps.getMessage().equals(invChat.get(l).getMessage())) {

						invChat.remove(l);
						l--;
						len--;
					}

				}
			}
			for (int i = 0; i < invChat.size(); i++) {
				System.out.println(invChat.get(i).getMessage());
				// The message is comma separated: number, user id, nickname, then an optional head
				// picture.
				String[] temp = invChat.get(i).getMessage().split(",");
				// A blank note matches every entry.
				if (note.trim().equals("") || temp[2].startsWith(note)) {
					// 加入用于显示的数据源
					InvitationBean bean = new InvitationBean();
					bean.setUsername(temp[0]);// 用户号码
					bean.setUid(temp[1]);// 用户ID

					String nikename = "";
					if (temp.length > 2)
						nikename = temp[2];

					bean.setLikename(nikename);
					try {
						bean.setHeadPic(temp[3]);
					} catch (Exception e) {
					}

					// Marked as a friend when the number matches one of the online friends.
					for (int j = 0; j < friends.size(); j++) {
						if (friends.get(j).getPhoneNumber().equals(temp[0])) {
							bean.setFriend(true);
						}
					}

					list4search.add(bean);
					list4adapter.add(bean);

				}
			}
		} else {
			for (int i = 0; i < list4search.size(); i++) {// 模糊匹配

				InvitationBean bean = list4search.get(i);
				if (note.trim().equals("")
						|| bean.getLikename().startsWith(note)) {
					list4adapter.add(bean);
				}

			}
		}

		if (adapter == null) {
			// The adapter sends a message when accept is tapped; the dialog is created once and
			// reused.
			adapter = new InvAdapter(this, list4adapter, new Handler() {
				public void handleMessage(Message msg) {
					// 点击接受请求按钮触发的progressdialog
					if (dialog == null) {
						dialog = new MyProgressDialog(ReceivedInvitation.this);
					}
					dialog.show();

				}
			});
			invListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onMessage(Map<String, String> message) {

		// 接收到响应数据
		System.out.println(message);
		// A message without "cmd", or any other exception, is ignored here.
		try {
			if (message.get("cmd").equals("ACCEPT_FRIEND")) {
				dialog.dismiss();
				System.out.println("!!!!!" + message.get("xns"));
				message.containsKey("error");

				adapter.notifyDataSetChanged();

			} else if (message.get("cmd").equals("ADD_FRIEND")) {

				System.out.println("!!!!!!!!!!!!!!");

				if (dialog != null)
					dialog.dismiss();

				// The dialog stays up while the friend list is fetched; the receiver dismisses it.
				dialog.show();

				ImClient.getInstance(this).getImChatService()
						.fetchFriendList();

				if (!message.get("error").equals("1")) {
					Iterator<Map.Entry<String, String>> iter = message.entrySet()
							.iterator();
					while (iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey().toString();
						String val = entry.getValue().toString();
						System.out.println(key + ":" + val);
					}

				}
			}
        } catch (Exception e) {
        }

	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Re-reads onlineFriends after the fetch and marks matching rows as friends.
            friends = IMGlobalEnv.onlineFriends;
            for (int j = 0; j < friends.size(); j++) {
                for (int k = 0; k < list4adapter.size(); k++) {
                    if (friends.get(j).getPhoneNumber()
                            .equals(list4adapter.get(k).getUsername())) {
                        list4adapter.get(k).setFriend(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        ImClient.getInstance(this).unRegisterMessageListener(this);
    }
}
