/*
 * One chat group, used for display, storage and passing between screens. Each String field is a c_
 * column of the group table, which is unique per account and groupId, so saving a group again
 * replaces it. The member list is never stored there, so groups read back have it null and their
 * members come from the member table.
 */
package com.valriren.taojinim.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 群组信息
 */
public class ChatGroupEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A recent-contact entry whose userid equals a stored groupId is treated as a group chat.
	 */
	private String groupId;
	private String groupName;
	private String groupCreator;
	private String groupType;
	private String groupBulletin;
	private String groupTheme;
	private String groupTime;
	private String groupMode;
	private String groupImagePath;
	/**
	 * Set only by the full constructor, which keeps the given list itself.
	 */
	private List<ChatGroupMemberEntity> chatGroupMembers;

	public ChatGroupEntity() {
	}

	public ChatGroupEntity(String groupId, String groupName, String groupCreator, String groupType,
			String groupBulletin, String groupTheme, String groupTime, String groupMode, String groupImagePath,
			List<ChatGroupMemberEntity> chatGroupMembers) {
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupCreator = groupCreator;
		this.groupType = groupType;
		this.groupBulletin = groupBulletin;
		this.groupTheme = groupTheme;
		this.groupTime = groupTime;
		this.groupMode = groupMode;
		this.groupImagePath = groupImagePath;
		this.chatGroupMembers = chatGroupMembers;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupCreator() {
		return groupCreator;
	}

	public void setGroupCreator(String groupCreator) {
		this.groupCreator = groupCreator;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public void setGroupBulletin(String groupBulletin) {
		this.groupBulletin = groupBulletin;
	}

	public void setGroupTheme(String groupTheme) {
		this.groupTheme = groupTheme;
	}

	public void setGroupTime(String groupTime) {
		this.groupTime = groupTime;
	}

	public void setGroupMode(String groupMode) {
		this.groupMode = groupMode;
	}

	public void setGroupImagePath(String groupImagePath) {
		this.groupImagePath = groupImagePath;
	}

	public List<ChatGroupMemberEntity> getChatGroupMembers() {
		return chatGroupMembers;
	}
}
