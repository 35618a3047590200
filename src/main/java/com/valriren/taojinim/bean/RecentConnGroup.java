/*
 * A recent conversation whose userid matches a stored group; the database attaches that group when
 * it reads the recent list.
 */
package com.valriren.taojinim.bean;

/**
 * 最近联系人中的群组
 */
public class RecentConnGroup extends RecentConnEntity {
	private static final long serialVersionUID = 1L;
	private ChatGroupEntity chatGroupEntity;

	public ChatGroupEntity getChatGroupEntity() {
		return chatGroupEntity;
	}

	public void setChatGroupEntity(ChatGroupEntity chatGroupEntity) {
		this.chatGroupEntity = chatGroupEntity;
	}
}
