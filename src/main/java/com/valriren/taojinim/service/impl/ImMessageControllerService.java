/*
 * Runs as an Android service that takes each server message as a map of string keys to values,
 * picks an action from its "cmd" value, and keeps local state in step with it. Messages reach
 * onMessage from the MessageHandler singleton, which onCreate fetches and startIM connects. The
 * handlers then write chats, friends and groups through IMDatabaseDao for the current account,
 * update the shared fields of IMGlobalEnv, play sounds, show status-bar notices and send
 * broadcasts. Most commands are also passed on to the one registered IMessageListener by posting
 * to the Handler made in onCreate. IMGlobalEnv.ChatID holds the id of the open chat, or 0 when
 * none is open, and decides for each incoming message whether it is marked unread, shown as a
 * notice, or forwarded at once. onCreate must run before startIM, and startIM keeps the login
 * values that the reconnect listener reuses.
 */
package com.valriren.taojinim.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.dao.IMDatabaseDao;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.IMStateChecker;
import com.valriren.taojinim.util.Logger;
import com.valriren.taojinim.util.MessageNoticeUtil;
import com.valriren.taojinim.util.MyDate;
import com.valriren.taojinim.util.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息控制服务.<br>
 * 启动一个回话开始建立开始消息流。同时向UI控制类提供通知<br>
 * 所有的表现层协议类别，此处都检查其标签头协议，从而进行相对应的操作
 */ 
public class ImMessageControllerService extends Service implements IMessageListener{
    /**
     * Set in onCreate from the MessageHandler singleton. Every method that sends commands or
     * registers listeners reads it, so none of them may run before onCreate.
     */
    private MessageHandler mMessageHandler;
    
    private static final String TAG = ImMessageControllerService.class.getCanonicalName();
    
    /**
     * Assigned only in onCreate, so getInstance returns null until the service has been created.
     */
    private static ImMessageControllerService service;
    
    /**
     * Holds one listener at a time. Each forwarding callback checks it for null on the handler
     * thread, because it can be cleared between the post and the run.
     */
    private IMessageListener iMessageListener; //消息回调函数
    /**
     * Created in onCreate on the thread that runs it, which for a Service is the main thread.
     * Every post and postDelayed below runs its callback there.
     */
    private Handler mHandler; //UI处理句柄
    /**
     * Read only by parseGroupMsg for offline group messages, where it is subtracted from the
     * millisecond timestamp.
     */
    private static final long GROUPTIME_OFFSET = 2676245000L;
    /**
     * onBind returns this binder, and a client bound in the same process uses it to reach this
     * service instance directly.
     */
    public class MyBinder extends Binder{
    	public ImMessageControllerService getImMessageService() {
            return ImMessageControllerService.this;
    }
    }
    
    /**
     * These three values stay null until startIM runs. imAccount is the account key passed to
     * every IMDatabaseDao call here, and the reconnect listener needs all three to be non-null
     * before it logs in again.
     */
    private String imAccount = null;
    private String imPassword = null;
    private NetAddress address = null; 
    
    public MessageHandler getMessageHandler() {
		
		return mMessageHandler;
	}
    
    public static ImMessageControllerService getInstance() {
		
		return service;
	}
    
    
    /**
     * 启动IM服务 注册接收消息通知并连接IM
     * @param address 服务器地址
     * @param account IM账号
     * @param password 用户密码
     */
    public void startIM(NetAddress address, String account, String password ) {
    	
    	// The service registers itself as the receiver before the connection starts, so messages
    	// the handler produces for this login are delivered to onMessage.
    	mMessageHandler.registerMsgListener(this);
		mMessageHandler.startIM(address, account, password);
		// Kept after the call so that IMDisConnStateListener.onReConnection can repeat the same
		// login.
		this.imAccount = account;
		this.imPassword = password;
		this.address = address;
		Logger.d(TAG, "start IM --> " + address + " imAccount:  ");
    	
    }
    
    /**
     * 分流处理IM服务器消息
     * @param messageMap
     */
    @Override
    public void onMessage(final Map<String, String> messageMap) {
    	// The command comes from the "cmd" key and is matched exactly and case-sensitively. A
    	// missing command fails every test and ends up in the final branch, which passes the map
    	// to the listener.
    	System.out.println(messageMap.toString());
    	String msgCmd = messageMap.get("cmd");
    	Logger.d(TAG, "IMMessageControllerService rec msg : " + messageMap);
    	System.out.println("收到IM消息命令头:" + msgCmd);
    	// For MESSAGE, MSMESSAGE, the offline-message and the status commands, any forwarding to
    	// the listener happens inside the called method, not in this chain.
    	if ("MESSAGE".equals(msgCmd)) {
			receiveMessage(messageMap);
		}else if("MSMESSAGE".equals(msgCmd)){
            receiveMSMessage(messageMap);	
		} else if ("FETCH_LEAVEWORD".equals(msgCmd)) {
			// Each offline point-to-point message received triggers the request for the next one,
			// so they are pulled one reply at a time.
			getLeaveMessage(messageMap);
			//继续获取点对点离线消息
			mMessageHandler.sendGetLeaveMsgCmd();
		} else if ("USER_ITEM".equals(msgCmd)) {//从服务器接收好友登录和下线信息
			// USER_ITEM reads the user id from "userid" and UPDATE_USER_STATUS reads it from
			// "fromuid"; both change the same shared online list.
			initOnlineFrients(messageMap);
		} else if ("UPDATE_USER_STATUS".equals(msgCmd)) { //从服务器接收好友登录和下线信息
			updateOnlineFrients(messageMap);
		} else if ("GET_OFFLINE_FILE".equals(msgCmd)) { //获取离线文件
			receiveOfflineFile(messageMap);
		} else if ("FILE_DOWNLOAD_OVER".equals(msgCmd)) {//下载完离线/群组文件
			fileDownloadOver(messageMap);
		} else if ("UPLOAD_OVER".equals(msgCmd)) { //上传完离线文件  
			// UploadingFilesList maps a file name to its local path. The path is put back into
			// the map before addOfflineFile reads it.
			String filePath = IMGlobalEnv.UploadingFilesList.get(messageMap.get("filename"));
			messageMap.put("filepath", filePath);
			mMessageHandler.addOfflineFile(messageMap);
		} else if ("IM_LOGIN_INFO".equals(msgCmd)) { //更新登录信息提示
			// The state arrives as text, and a value that is not a number makes parseInt throw
			// NumberFormatException.
			int loginState = Integer.parseInt(messageMap.get("LoginState"));
			handleIMLoginState(loginState);
		} else if ("LOGIN".equals(msgCmd)) { //登录IM服务器
			parseLogin(messageMap);
		} else if ("LOCAL_USER_INFO".equals(msgCmd)) {//解析登陆信息
			parseLoginUserInfo(messageMap);
		} else if ("FETCH_FRIEND_LIST".equals(msgCmd)) { //好友列表
			// The whole map is flattened to its toString text and parsed again by
			// initOnlineFriends. That method saves and broadcasts the list before the listener is
			// even posted.
			initOnlineFriends(messageMap.toString());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				}
			});
		} else if ("FETCH_FRIEND_END".equals(msgCmd)) { //好友列表接收完成
		    Intent intent = new Intent("FETCH_FRIEND_END");
			sendBroadcast(intent);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				}
			});
		} else if ("FETCH_FRIEND_ERROR".equals(msgCmd)) { //好友列表错误
			// Both the in-memory list and the stored friends for this account are emptied. The
			// listener is not told, so only receivers of the broadcast learn of the error.
			IMGlobalEnv.onlineFriends.clear();
			IMDatabaseDao.getInstance(ImMessageControllerService.this).deleteFriendsInfo(imAccount);
			Intent intent = new Intent("FETCH_FRIEND_ERROR");
			sendBroadcast(intent);
		} else if ("IMAGE_SEND_PERCENT".equals(msgCmd)) { //图片发送比例
			String percent = messageMap.get("sendPercent");
			// Only a percentage of 100 or more marks the stored record finished, but every update
			// is forwarded. Example: "57" is only forwarded, while "100" first sets SENDINGOVER
			// and is then forwarded.
			if (Integer.parseInt(percent) >= 100) {
				String fileName = messageMap.get("filename");
				String chatId = messageMap.get("chatid");
				IMDatabaseDao.getInstance(ImMessageControllerService.this).updateSendingState(
						imAccount, chatId, fileName, null, ChatMsgEntity.SENDINGOVER);
			}
			
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				}
			});
		} else if ("GROUP_MSG".equals(msgCmd)) { //接收群组消息
			System.out.println("群组消息接受");
			// parseGroupMsg has stored the message and marked it unread before this listener
			// callback is posted.
			parseGroupMsg(messageMap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				}
			});
		} else if ("GET_LEAVE_WORD".equals(msgCmd)) { //接收群组离线消息
			// Offline group messages are stored but not forwarded to the listener, and each one
			// received requests the next.
			parseGroupMsg(messageMap);
			mMessageHandler.sendGetGroupLeaveMsgCmd(); 
		} else if(!"GROUP_FILE_ITEM".equals(msgCmd)){  //群组文件item不处理
		    if("DELETE_GROUP".equals(msgCmd)){  //退群
		        // The removal goes through the chat service of the ImClient singleton rather than
		        // through the DAO directly.
		        ImClient.getInstance(this).getImChatService().deleteGroupFromDB(this,imAccount,messageMap.get("groupid"));	
		    }else if("DELETE_GROUP_MEMBER".equals(msgCmd)){ //删除群成员
		        ImClient.getInstance(this).getImChatService().deleteGroupMemberFromDB(this,imAccount,messageMap.get("groupid"),messageMap.get("memberid"));
		    }else if("GROUP_ITEM".equals(msgCmd)){ //群组item
		        // Each field is copied straight from the map, so a missing key leaves null in the
		        // entity.
		        ChatGroupEntity chatGroupEntity=new ChatGroupEntity();
		        chatGroupEntity.setGroupId(messageMap.get("groupid"));   // 群ID
		        chatGroupEntity.setGroupName(messageMap.get("groupname")); //群名字
		        chatGroupEntity.setGroupCreator(messageMap.get("groupcreator")); // 群创建者
		        chatGroupEntity.setGroupBulletin(messageMap.get("groupbulletin")); //群公告
		        chatGroupEntity.setGroupMode(messageMap.get("groupmode")); // 群模式
		        chatGroupEntity.setGroupTheme(messageMap.get("grouptheme")); // 群主题
		        chatGroupEntity.setGroupTime(messageMap.get("grouptime")); // 群时间
		        chatGroupEntity.setGroupType(messageMap.get("grouptype")); // 群类型
		        chatGroupEntity.setGroupImagePath(messageMap.get("imagepath"));//群头像
		        IMDatabaseDao.getInstance(ImMessageControllerService.this).addOrUpdateUserGroups(imAccount,chatGroupEntity);
		    }else if("GROUP_MEMBER_ITEM".equals(msgCmd)){ //组成员item
		        ChatGroupMemberEntity chatGroupMemberEntity=new ChatGroupMemberEntity();
		        chatGroupMemberEntity.setGroupid(messageMap.get("groupid")); //群ID
		        chatGroupMemberEntity.setMembertype(messageMap.get("membertype"));//成员类型
		        chatGroupMemberEntity.setMobile(messageMap.get("mobile"));//手机号
		        chatGroupMemberEntity.setNickname(messageMap.get("nickname"));//用户昵称
		        chatGroupMemberEntity.setUserid(messageMap.get("userid"));//用户ID
		        chatGroupMemberEntity.setSex(messageMap.get("sex"));//性别
		        chatGroupMemberEntity.setProvince(messageMap.get("province"));//地区
		        chatGroupMemberEntity.setTheme(messageMap.get("theme"));//用户主题
		        chatGroupMemberEntity.setUsername(messageMap.get("username")); //用户账号
		        chatGroupMemberEntity.setHeadPic(messageMap.get("imagepath"));//用户头像
		        System.err.println("组成员消息(更新群组成员数据库)"+messageMap.get("groupid")+":"+messageMap.get("userid"));
		        IMDatabaseDao.getInstance(ImMessageControllerService.this).addOrUpdateGroupMember(imAccount,chatGroupMemberEntity);
		        // Besides being stored, each item is appended to the shared in-memory member list.
		        // A member sent twice therefore appears there twice.
		        IMGlobalEnv.chatGroupMemberList.add(chatGroupMemberEntity);
		        
		    }else if("EXIT_GROUP".equals(msgCmd)){ //退群(自己退群删除群，他人退群删除成员)
		        String fromuid=messageMap.get("fromuid");
		        // A sender equal to this user's own id, which parseLogin set, means this user has
		        // left, so the whole group is deleted. Otherwise only that one member is removed.
		        if(IMGlobalEnv.FromUid.equals(fromuid)){
		        	IMDatabaseDao.getInstance(this).deleteGroupById(imAccount, messageMap.get("groupid"));
		        }else{
		        	String groupId=messageMap.get("groupid");
		        	IMDatabaseDao.getInstance(this).deleteGroupMemberById(imAccount,groupId,fromuid);
		        }
		        
		    }else if("DELETE_GROUP".equals(msgCmd)){ //删除群
		        String groupid=messageMap.get("groupid");
		        IMDatabaseDao.getInstance(this).deleteGroupById(imAccount,groupid);
		    }else if("FETCH_USERINFO".equals(msgCmd)){//获取用户信息
		        // Only the logged-in user's own record updates the profile globals; records for
		        // anyone else are just forwarded.
		        if (messageMap.get("userid").equals(IMGlobalEnv.FromUid)){
		        	System.err.println("解析登陆信息");
		            parseLoginUserInfo(messageMap);	
		        }		    
		    }else if("MODIFY_USERINFO".equals(msgCmd)){ //修改用户信息
		    	// The friends list is fetched again 1500 ms later on the handler thread. The
		    	// listener has already been told of the change by the post at the end of this
		    	// branch.
		    	mHandler.postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			mMessageHandler.sendFetchFriendsListCmd();	
		    		}
		    	}, 1500); 
		    }else if("ADD_FRIEND".equals(msgCmd)){//添加好友
		    	Intent intent = new Intent("ADD_FRIEND");
		    	sendBroadcast(intent);
		    }
		    System.out.println(""+msgCmd+"命令,执行   iMessageListener.onMessage");
		    mHandler.post(new Runnable() {
		    	@Override
		    	public void run() {
		    		if (iMessageListener != null) iMessageListener.onMessage(messageMap);
		    	}
		    });
		}
    
    }
    

    /**
     * @param loginState
     * 处理/解析IM登陆出现异常时的状态提示
     */
    private void handleIMLoginState(int loginState) {
    	
    	// loginCode stays 0 for the progress states 200 and 100. It also stays 0 for any state not
    	// listed, which in addition leaves IMClientState alone. Example: state 100 broadcasts code
    	// 0 with the default connecting text, while 200 keeps code 0 but changes the text.
    	int loginCode = 0;
    	String loginInfo = ResourceReader.readString(this, "valriren_im_conning");
    	
    	// The success case sets code 200 and ONLINE. Every failure case sets code -1, OFFLINE and
    	// a fixed text in IMLoginInfo.
    	switch (loginState) { 
		case 210:	//登陆成功
			
			Logger.d(TAG, "IM Login -> 登录成功");
			loginInfo = ResourceReader.readString(this, "valriren_im_loginsuccess");
			loginCode = 200;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_ONLINE;
			break;
			
		case 200:	//连接Router成功，即将登陆
			
			Logger.d(TAG, "IM Login -> Router连接成功");
			loginInfo = ResourceReader.readString(this, "valriren_im_success");
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_INPROGRESS;
			break;
			
		case -100:	//与C2N直接连接失败
			
			Logger.d(TAG, "IM Login -> C2N连接失败");
			loginInfo = ResourceReader.readString(this, "valriren_im_failed");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "C2N连接失败";
			break;
			
		case -101:	//与C2N直接连接超时
			
			Logger.d(TAG, "IM Login -> C2N连接超时");
			loginInfo = ResourceReader.readString(this, "valriren_im_timeout");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "C2N连接超时";
			break;
			
		case 100:  //连接C2N成功
			
			Logger.d(TAG, "IM Login -> C2N连接成功");
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_INPROGRESS;
			break;
			
		case 207:	//连接Router超时

			Logger.d(TAG, "IM Login -> Router连接超时");
			loginInfo = ResourceReader.readString(this, "valriren_im_timeout");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "Router连接超时";
			break;
			
		case -201:	//连接Router出现错误

			Logger.d(TAG, "IM Login -> Router连接失败");
			loginInfo = ResourceReader.readString(this, "valriren_im_failed");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "Router连接失败";
			break;
			
		case -210:	//获取IM返回消息异常
			
			Logger.d(TAG, "IM Login -> 获取登录信息失败");
			loginInfo = ResourceReader.readString(this, "valriren_im_getloginfailed");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "获取登录信息失败";
			break;
			
		case -220:	//密码错误 

			Logger.d(TAG, "IM Login -> 密码错误");
			loginInfo = ResourceReader.readString(this, "valriren_im_wrongpwd");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "密码错误";
			break;
			
		case -230:	//用户不存在
			
			Logger.d(TAG, "IM Login -> 用户不存在");
			loginInfo = ResourceReader.readString(this, "valriren_im_nouser");
			loginCode = -1;
			IMGlobalEnv.IMClientState = ImClient.IM_STATE_OFFLINE;
			IMGlobalEnv.IMLoginInfo = "用户不存在";
			break;
		}
    	
    	// The broadcast goes out for every state, listed or not, so receivers must go by
    	// im_logincode: 200 means success, -1 means failure and 0 means still in progress.
    	Intent intent = new Intent("com.valriren.taojinim.loginmessage");
    	intent.putExtra("im_logininfo", loginInfo); 
    	intent.putExtra("im_logincode", loginCode);
    	this.sendBroadcast(intent);
    }
    
    /**
     * IM连接状态监听（断线、重连、心跳）
     */
    public class IMDisConnStateListener implements IMStateChecker.IMStateListener{
    	@Override
    	public void onDisConnection() {
    		Logger.w(TAG, "receive im disconnect msg..");
    		// A dropped connection is recorded as in progress, not offline.
    		IMGlobalEnv.IMClientState = ImClient.IM_STATE_INPROGRESS;
    	}
    	
    	@Override
    	public void onReConnection() {
    		Logger.i(TAG, "receive im reConn request.");
    		Logger.i(TAG , "**************** isSocketClosed ----> " + mMessageHandler.isSocketClosed());
    		Logger.i(TAG , "**************** isSocketInputStreamClosed ----> " + mMessageHandler.isSocketInputStreamClosed());
    		Logger.i(TAG , "**************** isSocketOutputStreamClosed ----> " + mMessageHandler.isSocketOutputStreamClosed());
    		// 1.1 断开连接
    		if (!mMessageHandler.isSocketClosed()) {
    			mMessageHandler.closeSocket();
			}
			Logger.i(TAG , "**************** isSocketClosed  1111111 ----> " + mMessageHandler.isSocketClosed());
			// 1.2 重连服务器
    		if (address != null && imAccount != null && imPassword != null) {
    			startIM(address, imAccount, imPassword);
    		}
    		
    		
    	}
    	@Override
    	public void onReConnectFailed() {
    		
    		// A failed reconnect also leaves the state as in progress, not offline.
    		IMGlobalEnv.IMClientState = ImClient.IM_STATE_INPROGRESS;
    	}
    	
    	@Override
    	public boolean detectSocketConnection() {
    		Logger.i(TAG, "Rec msg -> detectSocketConnection : " + mMessageHandler.detectSocketConn());
    		return mMessageHandler.detectSocketConn();
    	}
    	
    	@Override
    	public void sendHeartBeat() {
    		
    		// Heartbeats go out through the same handler that owns the socket.
    		mMessageHandler.sendHeartBeat();
    	}
    	
    };
    
    /**
     * 注册消息通知服务（UI控制）
     * @param msgListener 消息回调函数
     */
    public void registerMsgListener(IMessageListener msgListener) {
    	// This replaces any earlier listener, so only the most recently registered screen receives
    	// forwarded messages.
    	iMessageListener = msgListener;
    }
    
	/**
     * 注销消息服务
     */
    public void unRegisterMsgListener(IMessageListener msgListener) {
    	// Clears the single listener only if it is the one passed: a screen that leaves after the
    	// next one registered must not clear that one's registration.
    	if (iMessageListener == msgListener) iMessageListener = null;
    }
    
    /**
     * 登录服务
     * @param messageMap
     */
    private void parseLogin(Map<String, String> messageMap) {
    	
    	// On success fromuid becomes IMGlobalEnv.FromUid, which EXIT_GROUP and FETCH_USERINFO
    	// later compare senders against.
    	String fromuid = messageMap.get("fromuid");
    	String ret = messageMap.get("ret");
    	Logger.i(TAG, "IMMessageControllerService receive LOGIN cmd.");
    	// ret is mapped to a login state: "0" gives 210 (success), "4" gives -220, "3" gives -230,
    	// and any other value gives -210. Example: ret "3" broadcasts code -1 with the no-user
    	// text.
    	if(ret.equals("0")){
    		    		
    		// The id is set before the success broadcast and before any fetch request, so the
    		// replies to those fetches can be compared with it.
    		IMGlobalEnv.FromUid=fromuid;
    		handleIMLoginState(210); 
    		// After a successful login four requests go out in this order: friends list, offline
    		// point-to-point messages, offline group messages, group list.
    		mMessageHandler.sendFetchFriendsListCmd();
    		//点对点消息
			mMessageHandler.sendGetLeaveMsgCmd(); //获取IM离线消息
			//群组消息
			mMessageHandler.sendGetGroupLeaveMsgCmd(); 
			//获取群组列表
			mMessageHandler.sendGetGroupListCommand();
			//注册连接状态监听
			IMStateChecker.getInstance().registerIMStateListener(this, new IMDisConnStateListener());
			IMStateChecker.getInstance().cancelReConnection();
    	}else if(ret.equals("4")){
    		
    		handleIMLoginState(-220);  //密码错误
    	}else if(ret.equals("3")){
    		
    		handleIMLoginState(-230);  //用户名不存在
    	}else{
    		
    		handleIMLoginState(-210);  //登录出现异常，导致解析登录信息失败
    		Logger.w(TAG, "Parse Login info while ret = " + ret);
    	}
    }
    
    /** 
     * 解析登陆信息
     * @param messageMap
     */
      
    private void parseLoginUserInfo(Map<String, String> messageMap){
    	Logger.i(TAG, "IMMessageControllerService receive LOCAL_USER_INFO cmd.");
	    String username = messageMap.get("username");
	    String fromuid = messageMap.get("fromuid");
	    String nickname = messageMap.get("nickname");
	    String headPic = messageMap.get("imagepath");
	    String mobile = messageMap.get("mobile");
	    String sex = messageMap.get("sex");
	    String job = messageMap.get("job");
	    String area = messageMap.get("province");
	    String theme = messageMap.get("theme");
	    String age = messageMap.get("age");
	    
	    // Each value is copied into the shared globals as it is, nulls included.
	    IMGlobalEnv.UserName = username;
	    IMGlobalEnv.NickName = nickname;
	    IMGlobalEnv.HeadPic = headPic;
	    IMGlobalEnv.Mobile = mobile;
	    IMGlobalEnv.Sex = sex;
	    IMGlobalEnv.Job = job;
	    IMGlobalEnv.Area = area;
	    IMGlobalEnv.Theme = theme;
	    IMGlobalEnv.Age = age;
	    
	    System.out.println("username="+username);
		System.out.println("fromuid="+fromuid);
		System.out.println("nickname="+nickname);
		System.out.println("headPic="+headPic);
		System.out.println("mobile="+mobile);
		System.out.println("sex="+sex);
		System.out.println("job="+job);
		System.out.println("area="+area);
		System.out.println("theme="+theme);
		System.out.println("age="+age);
		// The broadcast carries no extras, so receivers read the new values from IMGlobalEnv.
		Intent intent = new Intent("LOCAL_USER_INFO");
		sendBroadcast(intent);
    }
    
  
    
    /**
     * 接受点对点消息
     * @param messageMap
     */
    private void receiveMessage(Map<String, String> messageMap) {

	String fromuid = messageMap.get("fromuid");
	String msg = messageMap.get("msg");
	String touid = messageMap.get("touid");
	// A live message is stamped with the current local time, not a server time.
	String time = MyDate.getDateEN();
	parseMsg(messageMap, fromuid, msg, time, touid);
    }
    /**
     * 接受陌生人消息
     * @param messageMap
     */
    private void receiveMSMessage(Map<String, String> messageMap) {
    
	String sendimagepath = messageMap.get("sendimagepath");
	String sendnickname = messageMap.get("sendnickname");
	// For stranger messages the sender id comes from the "sendname" key, not from "fromuid".
	String fromuid = messageMap.get("sendname");
	String msg = messageMap.get("msg");
	String touid = messageMap.get("touid");
	String time = MyDate.getDateEN();
	FriendsInfor friendsInfor=new FriendsInfor();
	friendsInfor.setDownloadUrl(sendimagepath);
	friendsInfor.setRealName(sendnickname);
	friendsInfor.setUserId(fromuid);
	// The stranger's name and picture are saved under the current account before the message
	// itself is handled.
	IMDatabaseDao.getInstance(ImMessageControllerService.this).saveStrangersInfo(this.imAccount, friendsInfor);//陌生人信息保存
	parseMSMsg(messageMap, fromuid, msg, time, touid);
    }
    
    
    
    /**
     * 接受点对点离线消息
     * @param messageMap
     */
    private void getLeaveMessage(Map<String, String> messageMap) {
	      System.out.println("获取离线消息");
	String fromuid = messageMap.get("fromuid");
	String msg = messageMap.get("msg");
	// The server time is in seconds, and appending "000" turns it into milliseconds. Example:
	// "1500000000" becomes 1500000000000.
	String time = MyDate.getDateEN(Long.parseLong(messageMap.get("time")+"000"));
	String touid = messageMap.get("touid");
	parseMsg(messageMap, fromuid, msg, time, touid);
    }
    
    
    /**
     * 处理点对点文本信息
     * @param messageMap
     * @param fromuid
     * @param msg
     * @param time
     * @param touid
     */
    private void parseMsg(final Map<String, String> messageMap, String fromuid, String msg, String time, String touid) {
    	
    	ChatMsgEntity msgEntity = new ChatMsgEntity();
    	msgEntity.setFromuid(fromuid);
    	msgEntity.setToUid(touid);
    	msgEntity.setMessage(msg);
    	msgEntity.setMessageType(1); // 文字消息
    	msgEntity.setDate(time);
    // The recent-chat entry is keyed by sender with chat type 2 for point-to-point, and it is
    // updated whichever chat is open.
    RecentConnEntity recentConnEntity=new RecentConnEntity();
    recentConnEntity.setLastMessage(msg);
	recentConnEntity.setLastMsgTime(time);
	recentConnEntity.setUserid(fromuid);
	recentConnEntity.setChatType(2);
	IMDatabaseDao.getInstance(this).addOrUpdateRecentChat(this.imAccount, recentConnEntity);
    // Any server time in the map is replaced with the formatted one, so the listener shows the
    // same time as the stored record.
    messageMap.put("time", time);
    //播放提示音
    MessageNoticeUtil.notice(this);
    Bundle bundle = new Bundle();
    bundle.putString("friendid", fromuid);
    bundle.putInt("type", 2); //点对点消息类型为2
    bundle.putString("IMMessageNotice",msgEntity.getMessage());
    bundle.putString("IMMessageNotice_type","0"); //点对点消息
    	// There are three outcomes. With no chat open, the message is stored, marked unread, shown
    	// as a notice and forwarded after 800 ms. With this sender's chat open, it is stored and
    	// forwarded at once, without an unread mark or notice. With another chat open, it is
    	// stored, marked unread and shown as a notice, but not forwarded.
    	if (IMGlobalEnv.ChatID == 0) {
	    	IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
	    	IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid);
	    	MessageNoticeUtil.titlebarNotice(this, bundle);
	    	mHandler.postDelayed(new Runnable() {
			    @Override
			    public void run() {
			    	if (iMessageListener != null) iMessageListener.onMessage(messageMap);
			    }
	    	}, 800); 
    	} else if (IMGlobalEnv.ChatID == Integer.parseInt(fromuid)) {
	    	IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
	    	mHandler.post(new Runnable() {
			    @Override
			    public void run() {
			    	if (iMessageListener != null) iMessageListener.onMessage(messageMap);
			    }
	    	}); 
    	} else {
	    	IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
	    	IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid);
	    	MessageNoticeUtil.titlebarNotice(this, bundle);
    	}
    }
    
    /**
     * 处理陌生人信息
     * @param messageMap
     * @param fromuid
     * @param msg
     * @param time
     * @param touid
     */
    private void parseMSMsg(final Map<String, String> messageMap, String fromuid, String msg, String time, String touid) {
	
	// The rules match parseMsg, except that no branch shows a status-bar notice and the sender is
	// compared as a double.
	ChatMsgEntity msgEntity = new ChatMsgEntity();
	msgEntity.setFromuid(fromuid);
	msgEntity.setToUid(touid);
	msgEntity.setMessage(msg);
	msgEntity.setMessageType(1); // 文字消息
	msgEntity.setDate(time);
	RecentConnEntity recentConnEntity=new RecentConnEntity();
	recentConnEntity.setLastMessage(msg);
	recentConnEntity.setLastMsgTime(time);
	recentConnEntity.setUserid(fromuid);
	recentConnEntity.setChatType(2);
	IMDatabaseDao.getInstance(this).addOrUpdateRecentChat(this.imAccount, recentConnEntity);
	messageMap.put("time", time);
	//播放提示音
	MessageNoticeUtil.notice(this);
	System.out.println("chatid==" + IMGlobalEnv.ChatID);
	System.out.println("fromuid==" + fromuid);
	if (IMGlobalEnv.ChatID == 0) {
		IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
		IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (iMessageListener != null) iMessageListener.onMessage(messageMap);
			}
		}, 800); 
	} else if (IMGlobalEnv.ChatID == Double.parseDouble(fromuid)) {
		IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (iMessageListener != null) iMessageListener.onMessage(messageMap);
			}
		}); 
	} else {
		IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
		IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid);
	}
    }
    
    /**
     * 解析群组消息 
     * @param messageMap
     */
    private void parseGroupMsg(final Map<String, String> messageMap){
        System.out.println("解析群组消息");
	String fromuid = messageMap.get("fromuid");
	String touid = messageMap.get("touid");
	String groupid = messageMap.get("groupid");
	String msg = messageMap.get("msg");
	String fromname = messageMap.get("username");
	String time;
	// Only offline group messages (GET_LEAVE_WORD) use the server time: it is turned into
	// milliseconds, reduced by GROUPTIME_OFFSET and made non-negative. Example: "1500000000" gives
	// 1500000000000 - 2676245000 = 1497323755000.
	if("GET_LEAVE_WORD".equals(messageMap.get("cmd"))){
	    
	    long fixedTime = Math.abs(Long.parseLong(messageMap.get("time")+"000")-GROUPTIME_OFFSET );
	    time = MyDate.getDateEN(fixedTime);
	}else{
	    
	    time = MyDate.getDateEN();
	}
	ChatMsgEntity msgEntity = new ChatMsgEntity();
	msgEntity.setGroupId(groupid);
	msgEntity.setFromuid(fromuid);
	msgEntity.setFromName(fromname);
	msgEntity.setToUid(touid);
	msgEntity.setMessage(msg); 
	msgEntity.setMessageType(1);   // 文字消息
	msgEntity.setDate(time);
	RecentConnEntity recentConnEntity=new RecentConnEntity();
	recentConnEntity.setLastMessage(msg);
	recentConnEntity.setLastMsgTime(time);
	// The recent-chat entry is keyed by group id, not by sender.
	recentConnEntity.setUserid(groupid);
	recentConnEntity.setChatType(0);//群组消息类型为0
	System.err.println("!!! groupid:"+groupid+" imAccount:"+this.imAccount);
	IMDatabaseDao.getInstance(this).addOrUpdateRecentChat(this.imAccount, recentConnEntity); //最近联系人改变
	System.out.println("更新最近联系人");
	messageMap.put("time", time);
	//播放提示音
	MessageNoticeUtil.notice(this);
	System.out.println("播放声音");
	Bundle bundle = new Bundle();
    bundle.putString("friendid", groupid);
    // Group notices put the chat kind under "chattype", while point-to-point notices use "type".
    bundle.putInt("chattype", 0);//群组消息类型为0
    bundle.putString("IMMessageNotice", msgEntity.getMessage());
    bundle.putString("IMMessageNotice_type", "0");//群组消息为0
	// Unlike point-to-point messages, group messages are marked unread in all three cases. Only
	// the open group's own chat skips the status-bar notice, and no listener call is made here
	// because onMessage posts one for GROUP_MSG.
	if(IMGlobalEnv.ChatID ==0){//IM 无聊天 就以通知形式显示
	    
	    IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, groupid, msgEntity);
	    //群组未读消息更新
	    IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, groupid);
	    MessageNoticeUtil.titlebarNotice(this, bundle);
	}else if(IMGlobalEnv.ChatID ==Integer.parseInt(groupid)){ //IM 聊天中只更新群聊天界面
	    
	    IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, groupid, msgEntity);
	    //群组未读消息更新
	    IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, groupid);
	}else{   //在聊天中，但与群聊不是同一个对象
	    
	  IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, groupid, msgEntity);
	  //群组未读消息更新
      IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, groupid);
	  MessageNoticeUtil.titlebarNotice(this, bundle);
	}
	System.out.println("保存消息");
	
    }
    
    /**
     * 在线好友
     * @param msg 
     */
    private void initOnlineFriends(String msg) {
    	// Each friend's value is split on "|". Positions 0 to 7 and 9 to 11 are read, and position
    	// 8 is not used.
    	ArrayList<FriendsInfor> frinendList = new ArrayList<FriendsInfor>();
	// This parses the Map.toString() text, "{k=v, k=v}". The two braces are dropped, then the
	// text is split on commas and each piece on "=". A key or value that contains "," or "="
	// shifts every later field.
	String[] temp = msg.substring(1, msg.length() - 1).split(",");
	for (int i = 0; i < temp.length; i++) {
	    String[] t = temp[i].split("=");
	    // Any piece whose key contains "userid" is treated as one friend record.
	    if (t[0].contains("userid")) {		
		FriendsInfor friendsInfor = new FriendsInfor();
		String[] fri = t[1].split("\\|");
		friendsInfor.setUserId(fri[0]);
		friendsInfor.setPhoneNumber(fri[1]);
		friendsInfor.setRealName(fri[2]);
		friendsInfor.setTheme(fri[3]);
		friendsInfor.setProvince(fri[4]);
		friendsInfor.setSex(fri[5]);
		friendsInfor.setIsblack(fri[6]);
		
		String path = "";
		// The picture path falls back to an empty string if reading position 7 throws.
		try {
		    path = fri[7];
		} catch (Exception e) {
		}
		friendsInfor.setDownloadUrl(path);
		friendsInfor.setJob(fri[9]);
		friendsInfor.setAge(fri[10]);
		friendsInfor.setGroup(fri[11]);	
		frinendList.add(friendsInfor);
	    }			
	}
	// The shared list is replaced, not merged. It is then saved for this account and announced
	// through the application context.
	IMGlobalEnv.onlineFriends = frinendList;
	
	IMDatabaseDao.getInstance(this).saveFriendsInfo(this.imAccount, frinendList);
	getApplicationContext().sendBroadcast(new Intent("FETCH_FRIEND_LIST")); 
    }
    

    /**
     * 有好友登录信息发送过来
     */
    private void initOnlineFrients(final Map<String, String> messageMap) {
	
	String userid = messageMap.get("userid");
	String status = messageMap.get("status"); // 在线或不在线
	// Status "1" adds the id and "0" removes it; any other value leaves the list unchanged.
	if ("1".equals(status)) {
	    IMGlobalEnv.onlineFriendsUid.add(userid);
	} else if (status.equals("0")) {
	    IMGlobalEnv.onlineFriendsUid.remove(userid);
	}
	// The listener is told only when no chat is open.
	if (IMGlobalEnv.ChatID == 0) {
	    mHandler.post(new Runnable() {
		@Override
		public void run() {
		    if (iMessageListener != null)
		    	iMessageListener.onMessage(messageMap);
		}
	    });
	}
	
    }
	
    /**
     * 有好友登录信息发送过来
     */
	private void updateOnlineFrients(final Map<String, String> messageMap) {
		
		String userid = messageMap.get("fromuid");
		String status = messageMap.get("status"); // 在线或不在线
		
		if ("1".equals(status)) {
		    IMGlobalEnv.onlineFriendsUid.add(userid);
		} else if (status.equals("0")) { 
		    IMGlobalEnv.onlineFriendsUid.remove(userid);
		}
	
		
		if (IMGlobalEnv.ChatID == 0) {
		    mHandler.post(new Runnable() {
			@Override
			public void run() {
			    if (iMessageListener != null)
			    	iMessageListener.onMessage(messageMap);
			}
		    });
		}
	
    }
	
	
    /** The command an offline file is stored with, from which it is fetched later. */
    private static String offlineFileCommand(Map<String, String> messageMap, String fromuid) {
    	// Example: filesize "2048", filename "a.jpg" and fromuid "17" give
    	// "<filesize=2048><filename=a.jpg><fromuid=17>".
    	return "<filesize="+messageMap.get("filesize")+"><filename="+messageMap.get("filename")+"><fromuid="+fromuid+">";
    }

    /**
     * 离线文件信息
     * @param messageMap
     */
    private void receiveOfflineFile(final Map<String, String> messageMap) {
    		
    	// The "xns" value picks the source. XNS_IM uses the sender id and notice type 2. XNS_GROUP
    	// uses the group id and nickname with type 0. Any other value leaves the id empty and the
    	// type 0.
    	String msgSuffix = messageMap.get("xns");
    	String fileName  = messageMap.get("filename");
    	String fromuid = "";
    	String fromUsername = "";
    	int type =0;
    	if ("XNS_IM".equals(msgSuffix)) { //点对点消息类型
    	    fromuid = messageMap.get("fromuid");
    		type = 2;
    	} else if ("XNS_GROUP".equals(msgSuffix)) { //群组消息0
    	    fromuid = messageMap.get("groupid");
    	    fromUsername = messageMap.get("nickname"); 
    		type = 0; 
    		System.err.println("groupid:"+fromuid+" nickname:"+fromUsername);
    	}
    	String touid = messageMap.get("touid");
    	System.err.println("from id "+fromuid+" touid "+touid);
    	// The time is converted from seconds to milliseconds, as in getLeaveMessage.
    	String time = MyDate.getDateEN(Long.parseLong(messageMap.get("time")+"000"));
    	ChatMsgEntity msgEntity = new ChatMsgEntity();
    	msgEntity.setFromuid(fromuid);
    	msgEntity.setToUid(touid);
    	msgEntity.setDate(time);
    	msgEntity.setFileName(fileName);
    	msgEntity.setFromName(fromUsername);
    	
    	int currentFileType = getFileType(fileName);
    	msgEntity.setFileType(currentFileType);
    	
    	// Voice files are downloaded at once and not stored here; fileDownloadOver saves their
    	// record when FILE_DOWNLOAD_OVER arrives. Mode 3 is used for groups and mode 2 for
    	// point-to-point; any other xns starts no download.
    	if(currentFileType==2){  // 如果是语音文件，自动下载
    		msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_voice"));
    	    try {
    	    	if ("XNS_GROUP".equals(msgSuffix)) {
    	    		mMessageHandler.initDownload(messageMap, ImMessageControllerService.this, 3);
    	    	} else if ("XNS_IM".equals(msgSuffix)) {
    	    		mMessageHandler.initDownload(messageMap, ImMessageControllerService.this, 2);
    	    	}	    	
		} catch (IOException e) {
		    e.printStackTrace();
		}

    	} else{  // 其他文件显示提示信息
    	    // These read and sending values hold for every non-voice case, except that a download
    	    // that starts in the open-chat branch changes read to 20.
    	    msgEntity.setRead(21);
    	    msgEntity.setIsSending(11);
    	    String tempString;
    	    // The message type comes from the file name prefix, not from getFileType: "image"
    	    // gives 3, "VID_" gives 7, and everything else, "FIL_" included, gives 9. Example:
    	    // "VID_1.mp4" gets message type 7 but file type 4.
    	    if(fileName.startsWith("image")){
    	    	
    			msgEntity.setMessageType(3);
    			msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_pic"));
    			tempString="[图片]";
    	    }else if(fileName.startsWith("VID_")){
    	    	
    			msgEntity.setMessageType(7);
    			msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_video"));
    			tempString="[视频]";
    	    }
    	    else if(fileName.startsWith("FIL_")){
    	  
    			msgEntity.setMessageType(9);
    			msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_file"));
    			tempString="[文件]";
    	    }else {
    	    	msgEntity.setMessageType(9);
    			msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_file"));
    			tempString="[文件]";
    	    }
    		
    	    // With no chat open the file is stored as offline with its fetch command, marked
    	    // unread and added to recent chats. The listener is posted after 600 ms and a
    	    // status-bar notice is shown.
    	    if (IMGlobalEnv.ChatID == 0) { //IM无聊天信息，只作通知提示
    	    	
    			msgEntity.setIsOffLineFile(1);
    			msgEntity.setCommand(offlineFileCommand(messageMap, fromuid));
    			IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
    	    	IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid); //未读消息更新
    	    	RecentConnEntity recentConnFriend=new RecentConnEntity();
    	    	recentConnFriend.setLastMessage(msgEntity.getMessage());
    	    	recentConnFriend.setLastMsgTime(time);
    	    	recentConnFriend.setUserid(fromuid);
    	    	IMDatabaseDao.getInstance(ImMessageControllerService.this).addOrUpdateRecentChat(this.imAccount, recentConnFriend);
    	    	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
				    if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				}
			    }, 600); 

    			Bundle bundle = new Bundle();
    			bundle.putString("friendid", fromuid);
    			bundle.putInt("type", type);
    			bundle.putString("IMMessageNotice",tempString);
    			bundle.putString("IMMessageNotice_type","0");
    			MessageNoticeUtil.titlebarNotice(this, bundle); //通知提示
        		
    	    } else if (IMGlobalEnv.ChatID == Integer.parseInt(fromuid)) {//IM聊天信息，展开传送文件
    	    	
    	    	// With the sender's chat open, the file is downloaded right away. The record is
    	    	// stored as not offline and with read state 20 instead of 21, unless the download
    	    	// cannot start: then it is kept as an offline file, as with no chat open.
    	    	msgEntity.setIsOffLineFile(0);
    	    	msgEntity.setRead(20);
    	    	messageMap.put("time", time);
    			try {
    				if ("XNS_GROUP".equals(msgSuffix)) {
    					mMessageHandler.initDownload(messageMap, ImMessageControllerService.this, 3);
    				} else if ("XNS_IM".equals(msgSuffix)) {
    					mMessageHandler.initDownload(messageMap, ImMessageControllerService.this, 2);
    				}	    	
    			} catch (IOException e) {
    				e.printStackTrace();
    				msgEntity.setIsOffLineFile(1);
    				msgEntity.setRead(21);
    				msgEntity.setCommand(offlineFileCommand(messageMap, fromuid));
    			}
			    IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
			    RecentConnEntity recentConnFriend=new RecentConnEntity();
			    recentConnFriend.setLastMessage(msgEntity.getMessage());
			    recentConnFriend.setLastMsgTime(time);
			    recentConnFriend.setUserid(fromuid);
			    IMDatabaseDao.getInstance(this).addOrUpdateRecentChat(this.imAccount, recentConnFriend);
    	    	mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    			    if (iMessageListener != null) iMessageListener.onMessage(messageMap);
    			}
    	    	});
    	    } else { // IM正聊天，但聊天对象为别人
    	    	
    	    	// With another chat open the same record and notice are made as with no chat open,
    	    	// but the listener is not called.
    	    	msgEntity.setIsOffLineFile(1);
    	    	msgEntity.setCommand(offlineFileCommand(messageMap, fromuid));
    	    	IMDatabaseDao.getInstance(this).saveChatMsg(this.imAccount, fromuid, msgEntity);
    	    	IMDatabaseDao.getInstance(this).markUnReadMsg(this.imAccount, fromuid);//未读消息更新
    	    	
    	    	RecentConnEntity recentConnFriend=new RecentConnEntity();
    	    	recentConnFriend.setLastMessage(msgEntity.getMessage());
    	    	recentConnFriend.setLastMsgTime(time);
    	    	recentConnFriend.setUserid(fromuid);
    	    	IMDatabaseDao.getInstance(ImMessageControllerService.this).addOrUpdateRecentChat(this.imAccount, recentConnFriend);

    			Bundle bundle = new Bundle();
    			bundle.putString("friendid", fromuid);
    			bundle.putInt("type", type);
    			bundle.putString("IMMessageNotice",tempString);
    			bundle.putString("IMMessageNotice_type","0");
    			MessageNoticeUtil.titlebarNotice(this, bundle); //显示状态栏提醒
    	    }
    		// The sound plays for every non-voice file; for voice files it plays in
    		// fileDownloadOver.
    		MessageNoticeUtil.notice(this);   // 声音提醒
    	}
    }
    
    
    /**
     * 按扩展名判断文件类型：2语音，1图片，4视频，3其他文件
     */
    private int getFileType(String fileName){
    	
    	int currentFileType;
    	// The type comes from the text after the last "."; a name with no dot is compared whole.
    	// Matching is case-sensitive. Examples: "a.b.mp4" gives "mp4" and type 4, "voice.amr"
    	// gives 2, "a.JPG" gives 3.
    	String fileType=fileName.substring(fileName.lastIndexOf(".")+1);
		  if(fileType.equals("amr")||fileType.equals("ema")||fileType.equals("mp3")){
			  currentFileType = 2;
		  }else if("jpg".equals(fileType)||"jpeg".equals(fileType)||"png".equals(fileType)||"gif".equals(fileType)||"bmp".equals(fileType)){
			  currentFileType = 1;
		  }else if("3gp".equals(fileType)||"mp4".equals(fileType)){
			  currentFileType = 4;
		  }else {
			  currentFileType = 3;
		  }
		  return currentFileType;
    }
    
    
    /**
     * @param messageMap
     * 文件下载完成消息处理
     */
    private void fileDownloadOver(final Map<String, String> messageMap){
    	
		Iterator<Map.Entry<String, String>> iter = messageMap.entrySet().iterator(); 
		while (iter.hasNext()) {
		    Map.Entry entry = iter.next();
		    String key = entry.getKey().toString();
		    String val = entry.getValue().toString(); 
		    System.err.println(key+":"+val);
		}
		
	    	String fileName = messageMap.get("filename");
	    	String filepath = messageMap.get("filepath");
	    	String msgSuffix = messageMap.get("xns");
	    	String userid;
	    	String fromusername = "";

	    	// XNS_FS downloads belong to a group, keyed by group id and carrying the sender's
	    	// nickname. All others are keyed by "dstid".
	    	if ("XNS_FS".equals(msgSuffix)){
	    		userid = messageMap.get("groupid"); //群组
	    		fromusername = messageMap.get("nickname");  //发送者昵称
	    	} else {
	    		userid = messageMap.get("dstid");
	    	}
	
		    ChatMsgEntity msgEntity = new ChatMsgEntity();
		    msgEntity.setFileName(fileName);
		    msgEntity.setFilePath(filepath);
		    int currentFileType = getFileType(fileName);
		    // Voice records are first saved here with type 5 and the current time. The command is
		    // rewritten to VOICE_RECEIVE_OVER so the listener can tell a finished voice download
		    // from other file events.
		    if(currentFileType==2){ // 语音文件
		    	
		    	msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_voice"));
			    msgEntity.setMessageType(5);
			    String time = MyDate.getDateEN();
			    msgEntity.setDate(time);
			    msgEntity.setFromName(fromusername);
			    IMDatabaseDao.getInstance(ImMessageControllerService.this).saveChatMsg(this.imAccount, userid, msgEntity);
			    MessageNoticeUtil.notice(this);
			    messageMap.put("cmd", "VOICE_RECEIVE_OVER");

			    // With no chat open, the voice message is marked unread, added to recent chats and
			    // forwarded after 600 ms. With this chat open it is only forwarded. With another
			    // chat open it is marked unread and added to recent chats, but not forwarded.
			    if(IMGlobalEnv.ChatID==0){ // IM 无聊天 更新联系人
			    	
				IMDatabaseDao.getInstance(ImMessageControllerService.this).markUnReadMsg(this.imAccount, userid);//未读消息更新
				RecentConnEntity recentConnFriend=new RecentConnEntity();
				recentConnFriend.setLastMessage(msgEntity.getMessage());
				recentConnFriend.setLastMsgTime(time);
				recentConnFriend.setUserid(userid);
				IMDatabaseDao.getInstance(this).addOrUpdateRecentChat(this.imAccount, recentConnFriend);
			    	
			    mHandler.postDelayed(new Runnable() {
				    	@Override
				    	public void run() {
				    		if (iMessageListener != null) iMessageListener.onMessage(messageMap);
				    	}
			    	}, 600);  
			    	
			   }else if(IMGlobalEnv.ChatID==Integer.parseInt(userid)){ // IM 正聊天(如为聊天对象) 更新 音频发送
				   
				   mHandler.post(new Runnable() {
					@Override
					public void run() {
					    if (iMessageListener != null) iMessageListener.onMessage(messageMap);
					}
				    });   
			    }else{ // IM 正聊天 但聊天对象为别人
			    	
				IMDatabaseDao.getInstance(ImMessageControllerService.this).markUnReadMsg(this.imAccount, userid);//未读消息更新
				RecentConnEntity recentConnFriend=new RecentConnEntity();
				recentConnFriend.setLastMessage(msgEntity.getMessage());
				recentConnFriend.setLastMsgTime(time);
				recentConnFriend.setUserid(userid);
				IMDatabaseDao.getInstance(ImMessageControllerService.this).addOrUpdateRecentChat(this.imAccount, recentConnFriend);
			    }  
			    
		    }else if (currentFileType == 1){ // 图片文件
		    	
		    	msgEntity.setMessage(ResourceReader.readString(this, "valriren_im_msg_pic"));
		    	msgEntity.setMessageType(3);
				// No new record is made for images. The existing one is marked finished together
				// with its local path, and the listener is told only when no chat is open or this
				// chat is the open one.
				IMDatabaseDao.getInstance(ImMessageControllerService.this).updateSendingState(this.imAccount, userid, fileName, filepath, ChatMsgEntity.SENDINGOVER);  //设置发送成功
				if (IMGlobalEnv.ChatID == 0) {
			    	
				    mHandler.post(new Runnable() {
						@Override
						public void run() {
						    if (iMessageListener != null) iMessageListener.onMessage(messageMap);
						}
				    });     	
			    } else if (IMGlobalEnv.ChatID == Integer.parseInt(userid)) {
			    	
				    mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (iMessageListener != null) iMessageListener.onMessage(messageMap);
						}
				    });
			    }
			    
		    }else{  // 其他文件
		    	
		    	// Other files always notify the listener, whatever chat is open, and their stored
		    	// record is marked finished with its path.
		    	mHandler.post(new Runnable() {
					@Override
					public void run() {
					    if (iMessageListener != null) iMessageListener.onMessage(messageMap);
					}
			    });   
			    IMDatabaseDao.getInstance(ImMessageControllerService.this).updateSendingState(this.imAccount, userid, fileName, filepath, ChatMsgEntity.SENDINGOVER);
		    }
    	}

    
    
    /**
     * 销毁服务时释放资源
     */
    @Override
    public void onDestroy() {
		
		super.onDestroy();
		// The service stops receiving messages first, then shuts the handler down and releases the
		// state checker.
		mMessageHandler.unRegisterMsgListener(this);
		mMessageHandler.shutdownMessageHandler();
		IMStateChecker.getInstance().release();
    }
	
    
    @Override
	public IBinder onBind(Intent intent) {
    	System.out.println("onBind");
		IBinder binder = null;
		if (binder == null) {
			// Each bind creates a new MyBinder, and each one returns this same service instance.
			binder = new MyBinder();		
			System.out.println("new MyBinder()");
		}
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("onCreate()");
		// The static reference set here is what getInstance returns.
		service = this;
		mMessageHandler = MessageHandler.getInstance();//取单例
		// The Handler is bound to the thread that runs onCreate, the main thread for a Service, so
		// forwarded messages reach the listener on that thread.
		mHandler= new Handler();//将在UI线程之中作业
	}
}
