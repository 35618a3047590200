/*
 * Holds one parsed invitation as four strings and a friend flag, each set through its own setter;
 * the class does no splitting itself.
 */
package com.lorvario.icalldate.im.bean;

/**
 * 收到的好友邀请: 邀请消息 "账号,IM号,昵称,头像" 拆开后的内容
 */
public class InvitationBean {
	private String username;
	private String uid;
	private String likename;
	private String headPic;
	/**
	 * Starts false until setFriend(true) is called.
	 */
	private boolean friend;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getLikename() {
		return likename;
	}

	public void setLikename(String likename) {
		this.likename = likename;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}
}
