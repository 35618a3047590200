/*
 * One member of a chat group. Each String field is a c_ column of the member table, where a row is
 * unique per account, groupid and userid, so saving the same member again replaces the row.
 */
package com.valriren.taojinim.bean;

import java.io.Serializable;

/**
 * 群组成员
 */
public class ChatGroupMemberEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Together with userid, this finds the member for replacement, for deletion and for listing by
	 * group.
	 */
	private String groupid;
	private String membertype;
	private String mobile;
	private String nickname;
	private String userid;
	private String sex;
	private String province;
	private String theme;
	/** 成员的登录账号 */
	private String username;
	private String headPic;

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setMembertype(String membertype) {
		this.membertype = membertype;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeadPic() {
		return headPic;
	}

	public void setHeadPic(String headPic) {
		this.headPic = headPic;
	}

	@Override
	public String toString() {
		// Names only the identifying fields and the nickname; mobile and the other details are
		// left out.
		return "ChatGroupMemberEntity[groupid=" + groupid + ", userid=" + userid + ", username=" + username
				+ ", nickname=" + nickname + "]";
	}
}
