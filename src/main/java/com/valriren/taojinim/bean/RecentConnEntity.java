/*
 * One recent conversation, unique per account and userid, where userid is a person's id or a
 * group's id.
 */
package com.valriren.taojinim.bean;

import java.io.Serializable;

/**
 * 最近联系人(一个会话)
 * chatType: 2 点对点, 0 群组
 */
public class RecentConnEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String lastMessage;
	private String lastMsgTime;
	/**
	 * -1 means unknown. Saving then keeps the stored type, and reading a negative stored type
	 * turns it into 0 for a known group or 2 otherwise.
	 */
	private int chatType = -1;
	private long chatonTopTime;
	/**
	 * Transient, so it is neither serialized nor stored; it is kept only in memory.
	 */
	private transient int unReadMsgCount;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(String lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public int getChatType() {
		return chatType;
	}

	public void setChatType(int chatType) {
		this.chatType = chatType;
	}

	/** 置顶时间, 越大越靠前 */
	public long getChatonTopTime() {
		return chatonTopTime;
	}

	public int getUnReadMsgCount() {
		return unReadMsgCount;
	}

	public void setUnReadMsgCount(int unReadMsgCount) {
		this.unReadMsgCount = unReadMsgCount;
	}
}
