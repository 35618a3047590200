/*
 * A recent conversation that is not a stored group; the database leaves friendsInfor unset for
 * callers to fill.
 */
package com.valriren.taojinim.bean;

/**
 * 最近联系人中的好友(或陌生人)
 */
public class RecentConnFriend extends RecentConnEntity {
	private static final long serialVersionUID = 1L;
	private FriendsInfor friendsInfor;

	public FriendsInfor getFriendsInfor() {
		return friendsInfor;
	}

	public void setFriendsInfor(FriendsInfor friendsInfor) {
		this.friendsInfor = friendsInfor;
	}
}
