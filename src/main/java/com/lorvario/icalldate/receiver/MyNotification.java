/*
 * Turns an IM message bundle into a single status-bar notification whose tap target depends on the
 * message kind. onReceive hands the broadcast's extras to Show. Show picks the target activity and
 * its extras, attaches them through a PendingIntent, applies the sound, vibration and light
 * settings, and rebuilds the notification with a title and text before posting it. Each call
 * overwrites the shared static Notification and manager.
 */
package com.lorvario.icalldate.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.ICallService;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.im.MessageIntoActivity;
import com.lorvario.icalldate.im.addfriend.ReceivedInvitation;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.ArrayList;
import java.util.List;

public class MyNotification extends BroadcastReceiver {

	/**
	 * Shared across calls and replaced on every Show.
	 */
	private static Notification mNotification;
	public static NotificationManager manager;

	public static void Show(Context context, Bundle bundle) {

		Intent intent = new Intent();
		
		// parseInt throws NumberFormatException when the type string is missing or not numeric, so
		// senders must always put it as a string.
		int type = Integer.parseInt(bundle.getString("IMMessageNotice_type"));
		String temp = bundle.getString("IMMessageNotice");
		CharSequence contentTitle = "收到新的消息";
		// Captured before the invitation branch changes temp, so an invitation still shows the
		// original message as its body text.
		CharSequence contentText = temp;
		mNotification = new Notification(R.drawable.icon_notification,
				temp, System.currentTimeMillis());
		
		switch (type) {
		case 0:
			intent.setClass(context, MessageIntoActivity.class);
			ChatMsgEntity serializable = (ChatMsgEntity) bundle.getSerializable("RecentConnEntity");
			String id = bundle.getString("friendid");
			int chattype = bundle.getInt("type");
			// friendid must be present, or equals throws a NullPointerException; this value routes
			// to the invitation screen instead of a chat.
			if (id.equals("73")){
				temp = "收到好友邀请";
				mNotification = new Notification(R.drawable.icon_notification,
						temp, System.currentTimeMillis());
				intent.setClass(context, ReceivedInvitation.class);
			}else{
				switch (chattype) {
				case 0://群聊天
					List<ChatGroupEntity> list = ImClient.getInstance(context).getImFriendsService().getChatGroups(ICallApplication.USERNAME);
							// The loop does not break, so if several groups share the id the last
							// match's extras win.
							for (int i = 0; i < list.size(); i++) {
								if (list.get(i).getGroupId().equals(id) ){
									intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_GROUP);
									intent.putExtra("chatGroupEntity", list.get(i));
									intent.putExtra("shouldTalk", true);
								}
							}
					break;
				case 2://单聊
					// Without the app's service (IM started by the SDK demo) the friends come from the IM database.
					ArrayList<FriendsInfor> friendsInfors = ICallService.getInstance() != null ? ICallService.getInstance().getFriendsInfors()
							: new ArrayList<FriendsInfor>(ImClient.getInstance(context).getImFriendsService().loadFriendsFromDB(ICallApplication.USERNAME));
							// A friend not found in the list leaves the intent with only its
							// target class and no chat extras.
							System.out.println("MyNotification size=="+friendsInfors.size());
			        		for (int i = 0; i < friendsInfors.size(); i++) {
								if (friendsInfors.get(i).getUserId().equals(id)){
									intent.putExtra("friendsInfor", friendsInfors.get(i));
									intent.putExtra("chattype", MessageIntoActivity.CHAT_TYPE_FRIEND);
								}
							}
					break;

				default:
					break;
				}
				
			}
			break;
		default:
			break;
		}
		
		// The same request code plus FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
		// extras, so an older notification's tap leads to the newest chat.
		PendingIntent contentIntent = PendingIntent.getActivity(context, ICallApplication.NotificationCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		// 设置状态栏显示的通知图标
		mNotification.icon = R.drawable.icon_notification;
		// 设置通知为默认声音
		if (ICallApplication.IsVoiceOn) {
			mNotification.defaults |= Notification.DEFAULT_SOUND;
		}
		if (ICallApplication.IsVibrateOn) {
			mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Lights are always requested, while sound and vibration follow the app's switches.
		mNotification.defaults |= Notification.DEFAULT_LIGHTS;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		// recoverBuilder carries over the ticker, intent, defaults and flags set above, then adds
		// the fixed title and the message text.
		mNotification = Notification.Builder.recoverBuilder(context, mNotification).setContentTitle(contentTitle)
				.setContentText(contentText).build();

		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 发通知的时候，要记得把所有的内容字段都填充完整，这样才能产生正常的通知，然后再控制他的显示方式
		manager.notify(ICallApplication.NotificationCode, mNotification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.err.println("静态广播接收器,刷新状态栏,播放声音.");
		try {
			intent.getStringExtra("IMMessageNotice_type");
		} catch (Exception e) {
		}
		// Extras must not be null, since Show reads from the bundle straight away.
		Bundle extras = intent.getExtras();
		Show(context, extras);
	}
}
