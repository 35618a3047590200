/*
 * Plain Serializable holder with a getter and setter for each field, so a whole record can travel
 * as an Intent or Bundle extra. None of its fields is transient, so all of them are written. Every
 * field except distance is a String, so counts, ages and times must be parsed before any
 * arithmetic or comparison.
 */
package com.lorvario.icalldate.fragment.bean;

import java.io.Serializable;

/** One date on the square (its owner's profile with it), or one person who looked at a date. */
public class DateInfo implements Serializable {
	/**
	 * Every String field starts null and stays null until it is set; nothing here checks or
	 * converts the values.
	 */
	private String account;
	private String destination;
	private String style;
	private String address;
	private String rel;
	private String datetime;
	private String datetype;
	private String object;
	private String msg;
	/**
	 * count and num are Strings, unlike distance, so a missing value reads as null rather than 0.
	 */
	private String count;
	private String num;
	private String comment;
	private String startplace;
	private String people;
	private String vehicle;
	/**
	 * Held as a String, the same type as the noteid arguments of the date requests in
	 * BaseInterfaces.
	 */
	private String noteid;
	/**
	 * The only numeric field; it starts at 0.0, so an unset distance cannot be told apart from a
	 * real zero.
	 */
	private double distance;
	private String nickName;
	/**
	 * age is a String, so it must be parsed before it is compared.
	 */
	private String age;
	private String sex;
	private String constellation;
	/**
	 * url is stored as given, with no check that it parses.
	 */
	private String url;
	private String mark;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDatetype() {
		return datetype;
	}

	public void setDatetype(String datetype) {
		this.datetype = datetype;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStartplace() {
		return startplace;
	}

	public void setStartplace(String startplace) {
		this.startplace = startplace;
	}

	public String getPeople() {
		return people;
	}

	public void setPeople(String people) {
		this.people = people;
	}

	public String getVehicle() {
		return vehicle;
	}

	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}

	public String getNoteid() {
		return noteid;
	}

	public void setNoteid(String noteid) {
		this.noteid = noteid;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}
}
