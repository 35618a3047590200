/*
 * Gives the app one object for its IM operations: friends, profile, blacklist, chat, group, file
 * and voice messages, personality groups and customer-service commands. Most methods pass their
 * arguments unchanged to a MessageHandler, and the boolean ones return the handler's result. The
 * group and personality-group methods check the handler for null first and log a warning instead
 * of sending. A few methods work on local state instead: the IMDatabaseDao singleton for recent
 * chats, deleted groups and read state, and the static IMGlobalEnv.ChatID that marks the open
 * chat. The protected constructor limits creation to this package and subclasses; ImClient builds
 * one from its controller service's handler.
 */
package com.valriren.taojinim;

import android.content.Context;

import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.CommandEntity;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.dao.IMDatabaseDao;
import com.valriren.taojinim.service.impl.MessageHandler;
import com.valriren.taojinim.util.CommandParser;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.Logger;

import java.io.IOException;
import java.util.Map;

/**
 * 聊天类服务
 * 提供通讯和会话过程中的消息发送函数
 * */
public  class  ImChatService{

	/**
	 * Supplied once at construction and may be null; only the guarded methods below check for
	 * that.
	 */
	private MessageHandler messageHandler;
	private static final String TAG=ImChatService.class.getCanonicalName();
	
	/**
	 * Stores the handler as given, with no null check.
	 */
	protected ImChatService(MessageHandler messageHandler) {
	
		this.messageHandler=messageHandler;
	}
	
	/**
	 * 发起好友列表更新请求
	 */
	public  boolean fetchFriendList(){
		

		// The returned boolean is the handler's result for sending the request.
		return messageHandler.sendFetchFriendsListCmd();
		
    }
	
	/**
	 * 将命令发送
	 */
	public  boolean sendCommand2Service(CommandEntity commandEntity){
		
		return messageHandler.sendCommand2Service(commandEntity);
		
    }
	
	/**
	 * 查找好友
	 */	
	public  boolean searchFriend(String messageId,String from_uid,int pageIndex){
		
		// pageIndex is forwarded unchanged; paging rules belong to the handler.
		return messageHandler.searchFriend(messageId,from_uid,pageIndex );
		
    }
	
	/**
	 * 修改权限
	 */	
	public  boolean modifyPermission(String from_uid,String to_uid ){
		
		return messageHandler.modifyPermission( from_uid,to_uid );
		
    }
	/**
	 * 获取注册用户
	 */	
	public  boolean fetchREGUsers(String messageId,String from_uid,String sessionid ){
		
		return messageHandler.fetchREGUsers( messageId,from_uid,sessionid );
		
    }
	/**
	 * 添加好友
	 */	
	public  boolean addFriend(String from_uid,String to_uid, String friendDesc ){
		
		return messageHandler.addFriend( from_uid,to_uid,friendDesc );
		
    }
	
	/**
	 * 同意添加好友
	 */	
	public  boolean acceptFriend(String from_uid,String to_uid){
		
		return messageHandler.acceptFriend(from_uid,to_uid);
		
    }
	/**
	 * 拒绝添加好友
	 */	
	public  boolean rejectFriend(String from_uid,String to_uid){
		
		return messageHandler.rejectFriend(from_uid,to_uid);
		
    }
	/**
	 * 删除好友
	 */	
	public  boolean deleteFriend(String from_uid,String to_uid){
		
		return messageHandler.deleteFriend(from_uid,to_uid);
		
    }
	/**
	 * 获取好友详细信息
	 */	
	public  boolean fetchUserInfo(String from_uid,String to_uid){
		
		return messageHandler.fetchUserInfo(from_uid,to_uid);
		
    }
	/**
	 * 修改用户信息
	 */	
	public  boolean modifyUserInfo(String message_id,String from_uid,String session_id,String nickname,String name,String birthday,String sex,String age){
		
		// All eight strings go to the handler in the same order; age and birthday stay strings.
		return messageHandler.modifyUserInfo( message_id, from_uid, session_id, nickname, name, birthday, sex, age);
		
    }
	/**
	 * 添加用户到黑名单
	 */	
	public  boolean addBlackList(String from_uid,String to_uid){
		
		return messageHandler.addBlackList(from_uid,to_uid);
		
    }
	
	/**
	 * 从黑名单中删除用户
	 */	
	public  boolean removeBlackList( String from_uid,String to_uid){
		
		return messageHandler.removeBlackList(from_uid,to_uid);
		
    }
	/**
	 * 发起聊天消息
	 */
	public  boolean sendMeessage(String to_uid,String messageContent,String from_uid){		
		// The argument order is to_uid, content, from_uid, and it is kept the same for the
		// handler.
		return messageHandler.sendMessage(to_uid,messageContent,from_uid);
		
    }
	
	
	/**
     * post MS Message
     */
	public  void sendMSMeessage(String userName,String messageContent){		
		 // No return value, so the caller is not told whether the send worked.
		 messageHandler.sendMSMessage(userName,messageContent);
		
    }
	
	/**
     * post Message
     */
	public  void sendMeessage(String userName,String messageContent){		
		 // The two-string overload takes a user name, where the three-string one takes uids.
		 messageHandler.sendMessage(userName,messageContent);
		
    }
	
	
	/**
     * post group Message
     */
	public  void sendGroupMeessage(String gid,String uid,String content){		
		messageHandler.sendGroupMessageCmd(gid,uid,content);
		
    }
	
	/**
     * post file Message
     */
	public  void sendFileMsg(String fileNameWithPath,String fileName,String to_uid){		
		messageHandler.sendFile(fileNameWithPath,fileName,to_uid);
		
    }
	
	/**
     * post voice Message (sent as a file)
     */
	public  void sendVoiceMsg(String fileNameWithPath,String fileName,String to_uid){		
		// Voice messages go through the same file-sending path as files.
		messageHandler.sendFile(fileNameWithPath,fileName,to_uid);
		
    }
	
	/**
	 * Parses messageContent into a key/value map and starts the download with it, the context and
	 * flag. It then marks the stored message as read, keyed by account, the "fromuid" value and
	 * the "filename" value.
	 */
	public void sendDownloadOffLineFileCmd(Context context,String humanIMAccount,String messageContent,int flag) {
		Map<String, String> messages=CommandParser.parser(messageContent);
		try { 
			 // If initDownload throws IOException, the read-state update below is skipped and the
			 // exception is only printed.
			 messageHandler.initDownload(messages,context,flag);
			 // A key absent from the parsed map gives null here, and that null goes on to the DAO.
			 String fileName= messages.get("filename");
			 String uid=messages.get("fromuid");
		 	 IMDatabaseDao.getInstance(context).updateMsgReadState(humanIMAccount, uid, fileName);
			} catch (IOException e) {
				e.printStackTrace();
		}
	}	
	/**
	 * 发起聊天
	 */
	public  void startChat(Context context,double chatID){		
		// Sets the process-wide ChatID; stopChat sets it back to 0, which stands for no chat.
		IMGlobalEnv.ChatID=chatID; 
    }
	
	/**
	 * 停止聊天
	 */
	public  void stopChat(){		
		IMGlobalEnv.ChatID=0;
    }
	public  void updateRecentChat(Context context,String humanIMAccount,RecentConnEntity entity){		
		// Works only on the local database through the DAO singleton and sends nothing over the
		// network.
		IMDatabaseDao.getInstance(context).addOrUpdateRecentChat(humanIMAccount,entity);
    }
	
	/**
	 * 创建聊天组
	 */
	public  void createChatGroup(String displayName,String description){
		// With a null handler the command is dropped and only a warning is logged; the same guard
		// is used in the group methods below.
		if(messageHandler != null){
			messageHandler.sendNewGroupCommand(displayName,description);
		}else{
			Logger.w(TAG,"createChatGroup failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 修改群组信息
	 */
	public  void modifyGroupInfo(String from_uid,ChatGroupEntity groupEntity){
		if(messageHandler != null){
			messageHandler.sendmodifyGroupInfoCommand(from_uid,groupEntity);
		}else{
			Logger.w(TAG,"modifyGroupInfo failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 获取群组列表
	 */
	public  void sendGetUserGroupCmd(){
		if(messageHandler != null){
			messageHandler.sendGetGroupListCommand();
		}else{
			Logger.w(TAG,"sendGetUserGroupCmd failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 添加群成员
	 */
	public  void sendAddGroupMemberCmd(String group_id,String to_uids){
		if(messageHandler != null){
			// to_uids is a single string and is forwarded as is; how several uids are packed into
			// it is left to the handler.
			messageHandler.sendAddGroupMemberCommand(group_id,to_uids);
		}else{
			Logger.w(TAG,"sendAddGroupMemberCmd failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 删除群组
	 */
	public  void sendDeleteGroupCmd(String group_id){
		if(messageHandler != null){
			messageHandler.sendDeleteGroupCmd(group_id);
		}else{
			Logger.w(TAG,"sendDeleteGroupCmd failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 退出群组
	 */
	public  void sendExitGroupCmd(String group_id){
		if(messageHandler != null){
			messageHandler.sendExitGroupCmd(group_id);
		}else{
			Logger.w(TAG,"sendExitGroupCmd failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * Removes the group only from the local database; sending the request to the server is the
	 * separate sendDeleteGroupCmd call.
	 */
	public void deleteGroupFromDB(Context context,String humanIMAccount,String groupId){
		IMDatabaseDao.getInstance(context).deleteGroupById(humanIMAccount,groupId);
	}
	
	/**
	 * 删除群成员
	 */
	public  void sendDelGroupMemberCmd(String gid,String to_uid){
		if(messageHandler != null){
			messageHandler.sendDelGroupMemCmd(gid, to_uid);
		}else{
			Logger.w(TAG,"sendDelGroupMemberCmd failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * A local database delete only; the server request is sendDelGroupMemberCmd.
	 */
	public void deleteGroupMemberFromDB(Context context,String humanIMAccount,String groupId,String memId){
		IMDatabaseDao.getInstance(context).deleteGroupMemberById(humanIMAccount,groupId,memId);
	}
	
	/**
	 * 发送群文件
	 */
	public  void sendGroupFile(String fileNameWithPath,String fileName,String group_id){
		if(messageHandler != null){
			// Group files go through their own handler method, keyed by group id rather than by
			// user.
			messageHandler.sendGroupFile(fileNameWithPath,fileName,group_id);
		}else{
			Logger.w(TAG,"sendGroupFile failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 添加个性化分组
	 */
	public  void addPersonalityGroup(String groupName){
		if(messageHandler != null){
			messageHandler.sendAddPersonalityGroupCommand(groupName);
		}else{
			Logger.w(TAG,"addPersonalityGroup failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 删除个性化分组
	 */
	public  void deletePersonalityGroup(String gid){
		if(messageHandler != null){
			messageHandler.sendDeletePersonalityGroupCommand(gid);
		}else{
			Logger.w(TAG,"deletePersonalityGroup failed messageHandler is null!!");
		}
		
    }
	
	/**
	 * 获取个性化分组
	 */
	public  void fetchPersonalityGroup(){
		if(messageHandler != null){
			messageHandler.sendFetchPersonalityGroupCommand();
		}else{
			Logger.w(TAG,"fetchPersonalityGroup failed messageHandler is null!!");
		}
		
    }
	
	
	/**
	 * 将好友添加到个性化分组
	 */
	public  void updatePersonalityGroup(String to_uid,String gid){
		if(messageHandler != null){
			// Forwards the friend's uid and the target personality group id.
			messageHandler.sendUpdatePersonalityGroupCommand(to_uid,gid);
		}else{
			Logger.w(TAG,"fetchPersonalityGroup failed messageHandler is null!!");
		}
		
    }
	
	
	public void Kickout(){
		// From here on the handler is called without a null check, so these methods need a
		// non-null handler.
		messageHandler.sendKickoutCommand();
	}
	public void IngoreGroup(String from_uid,String isIngore){
		// isIngore is passed as a string exactly as given.
		messageHandler.sendIgnoreGroupCommand(from_uid,isIngore);
	}
	public void GetIngoreGroup(String from_uid){
		messageHandler.sendGetIgnoreGroupCommand(from_uid);
	}
	public void UpdateUserStatus(String status){
		messageHandler.sendUpdateUserStatusCommand(status);
	}
	public void FetchCustomerList(){
		messageHandler.sendFetchCustomerListCommand();
	}
	public void FetchCustomerOnlineMember(String uid){
		messageHandler.sendFetchCustomerOnlineMemberCommand(uid);
	}
	public void CustomerTalkingEnd(String from_uid,String talkid){
		messageHandler.sendCustomerTalkingEndCommand(from_uid,talkid);
	}
	public void CustomerAssess(String from_uid,String talkid,String level){
		// The rating level is forwarded as a string together with the talk id it belongs to.
		messageHandler.sendCustomerAssessCommand(from_uid,talkid,level);
	}
	
}
