/*
 * Carries one ad as three values exposed by plain getters, with no logic of its own.
 */
package com.lorvario.icalldate.utils.ads;

/**
 * One ad: its picture (a drawable id), and the file name and address of its video.
 */
public class ADBean {
	private int id;
	private String name;
	private String url;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
