/*
 * Reads and writes one account's stored chat messages and unread counts, handing each call to the
 * IM database with humanIMAccount as the account key.
 */
package com.valriren.taojinim;

import android.content.Context;

import com.valriren.taojinim.bean.ChatMsgEntity;
import com.valriren.taojinim.dao.IMDatabaseDao;

import java.util.List;

/**
 * 消息记录服务: 本地保存的聊天消息和未读数
 */
public class ImMessageService {
	private Context mContext;

	public ImMessageService(Context context) {
		this.mContext = context;
	}

	/** 一个会话最近的 count 条消息, 按时间先后 */
	public List<ChatMsgEntity> loadDefaultChatMsg(String humanIMAccount, String chatId, int count) {
		return IMDatabaseDao.getInstance(mContext).getChatMsgs(humanIMAccount, chatId, count);
	}

	/** 保存一条消息, 返回它的ID */
	public long saveChatMsg(Context context, String humanIMAccount, String chatId, ChatMsgEntity entity) {
		// Uses the passed context, not the stored one; the result is -1 if the insert fails.
		return IMDatabaseDao.getInstance(context).saveChatMsg(humanIMAccount, chatId, entity);
	}

	public void deleteChatMsg(String humanIMAccount, String chatId, String id) {
		// id is the message's row number, as read back into ChatMsgEntity's id.
		IMDatabaseDao.getInstance(mContext).deleteChatMsg(humanIMAccount, chatId, id);
	}

	/** 会话的消息全部标为已读 */
	public void changeUnReadMsg2Read(String humanIMAccount, String chatId) {
		// The chat's unread row is deleted, so getFriendUnReadMsgCount then gives 0.
		IMDatabaseDao.getInstance(mContext).clearUnReadMsg(humanIMAccount, chatId);
	}

	public int getFriendUnReadMsgCount(String humanIMAccount, String chatId) {
		return IMDatabaseDao.getInstance(mContext).getUnReadMsgCount(humanIMAccount, chatId);
	}
}
