/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the share session a result
 * belongs to; nothing of it is read.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
