/*
 * Extends the member entity with a memberType set once by the constructor; there is no setter, so
 * it never changes.
 */
package com.lorvario.icalldate.im.bean;

import com.valriren.taojinim.bean.ChatGroupMemberEntity;

/**
 * 群设置成员表格中的一格: 成员, 或 1 "添加"格, 2 "删除"格
 */
public class MyChatGroupMemberEntity extends ChatGroupMemberEntity {
	private static final long serialVersionUID = 1L;
	private int memberType;

	public MyChatGroupMemberEntity(int memberType) {
		this.memberType = memberType;
	}

	public int getMemberType() {
		return memberType;
	}
}
