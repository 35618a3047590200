/*
 * Profile of a friend or a stranger. The friend table stores both, told apart by a kind column,
 * with one row per account, kind and userId. Every String and double field becomes a c_ column, so
 * the coordinates are stored and read back too.
 */
package com.valriren.taojinim.bean;

import java.io.Serializable;

/**
 * 好友(或陌生人)信息
 */
public class FriendsInfor implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only field that equals and hashCode use, and part of the table's unique key.
	 */
	private String userId;
	private String phoneNumber;
	private String realName;
	private String theme;
	private String province;
	private String sex;
	private String isblack;
	private String downloadUrl;
	private String job;
	private String group;
	private String age;
	private String typeName;
	/** 好友上传的坐标, 0 表示没有 */
	private double longitude;
	/**
	 * Stored as a c_ column and read back as a double, like longitude.
	 */
	private double latitude;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setIsblack(String isblack) {
		this.isblack = isblack;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/** 同一个用户ID即同一个好友 */
	@Override
	public boolean equals(Object o) {
		// The same userId means equal, whatever the other fields hold; an entry without a userId
		// equals no other entry.
		return o instanceof FriendsInfor && userId != null && userId.equals(((FriendsInfor) o).userId);
	}

	@Override
	public int hashCode() {
		// Hashes only userId so that it agrees with equals; gives 0 when userId is absent.
		return userId == null ? 0 : userId.hashCode();
	}
}
