/*
 * Reads an account's locally stored contacts and groups and clears chat history. Each method
 * passes humanIMAccount to the IM database as the account key, so data of different accounts never
 * mixes. It keeps the context given at construction, except queryGroupById, which uses the context
 * passed with the call.
 */
package com.valriren.taojinim;

import android.content.Context;

import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.FriendsInfor;
import com.valriren.taojinim.bean.RecentConnEntity;
import com.valriren.taojinim.dao.IMDatabaseDao;

import java.util.List;

/**
 * 好友管理服务: 本地保存的好友、陌生人、最近联系人和群组
 */
public class ImFriendsService {
	private Context mContext;

	public ImFriendsService(Context context) {
		this.mContext = context;
	}

	public List<FriendsInfor> loadFriendsFromDB(String humanIMAccount) {
		return IMDatabaseDao.getInstance(mContext).getFriends(humanIMAccount);
	}

	public List<FriendsInfor> loadStrangersFromDB(String humanIMAccount) {
		return IMDatabaseDao.getInstance(mContext).getStrangers(humanIMAccount);
	}

	public List<RecentConnEntity> loadRecentConnFriends(String humanIMAccount) {
		return IMDatabaseDao.getInstance(mContext).getRecentChats(humanIMAccount);
	}

	public List<ChatGroupEntity> getChatGroups(String humanIMAccount) {
		// Groups come back without member lists, because the database stores only plain fields;
		// use getGroupMembers for the members.
		return IMDatabaseDao.getInstance(mContext).getChatGroups(humanIMAccount);
	}

	public ChatGroupEntity queryGroupById(Context context, String humanIMAccount, String groupId) {
		return IMDatabaseDao.getInstance(context).queryGroupById(humanIMAccount, groupId);
	}

	public List<ChatGroupMemberEntity> getGroupMembers(String humanIMAccount, String groupId) {
		return IMDatabaseDao.getInstance(mContext).getChatMemberByGroupid(humanIMAccount, groupId);
	}

	/** 清空聊天记录(只在本地) */
	public void clearHistroyById(String humanIMAccount, String chatId) {
		// Deletes only that chat's messages; its unread count and recent-contact entry stay.
		IMDatabaseDao.getInstance(mContext).clearChatMsgs(humanIMAccount, chatId);
	}
}
