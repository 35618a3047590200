/*
 * Holds one cost record as four strings with plain getters and setters; no value is parsed or
 * checked, and a new bean has every field null.
 */
package com.lorvario.icalldate.more.account.bean;

/**
 * One row of cost details: the charge, when, the number called and how long.
 */
public class CostBean {
	private String money;
	private String time;
	private String number;
	private String duration;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
