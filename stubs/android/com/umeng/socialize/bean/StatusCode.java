/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the result code of a share.
 */
package com.umeng.socialize.bean;

public class StatusCode {
	public static final int ST_CODE_SUCCESSED = 200;
}
