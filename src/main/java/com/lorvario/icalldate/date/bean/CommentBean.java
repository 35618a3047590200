/*
 * Plain holder of one comment as three strings, each null until its setter runs; nothing here
 * checks or converts the values.
 */
package com.lorvario.icalldate.date.bean;

/** One comment on a date: who wrote it (name, head picture) and what. */
public class CommentBean {
	private String headpic;
	private String msg;
	private String name;

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
