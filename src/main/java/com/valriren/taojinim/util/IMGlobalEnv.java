/*
 * Holds process-wide IM state in public static fields that any class reads and writes directly.
 * MessageHandler adds entries to the upload map from its sender thread, and the maps and sets here
 * that are touched from several threads are concurrent or synchronized wrappers.
 */
package com.valriren.taojinim.util;

import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.ChatGroupMemberEntity;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IM的全局状态
 */
public class IMGlobalEnv {
	/** 当前打开的聊天(好友ID、群ID或陌生人号码), 0 表示没有打开聊天 */
	public static double ChatID = 0;
	/** 17 在线, 18 离线, 19 连接中 */
	public static int IMClientState = 0;
	/** 登录失败的提示 */
	public static String IMLoginInfo = "";
	/** 自己的IM号 */
	public static String FromUid = "";
	/**
	 * These profile fields start empty, like FromUid.
	 */
	public static String UserName = "";
	public static String NickName = "";
	public static String HeadPic = "";
	public static String Mobile = "";
	public static String Sex = "";
	public static String Job = "";
	public static String Area = "";
	public static String Theme = "";
	public static String Age = "";
	/** 好友列表 */
	public static ArrayList<FriendsInfor> onlineFriends = new ArrayList<FriendsInfor>();
	/** 在线好友的IM号 */
	public static Set<String> onlineFriendsUid = Collections.synchronizedSet(new HashSet<String>());
	/** 上传中的文件: 文件名 -> 本地路径 */
	public static Map<String, String> UploadingFilesList = new ConcurrentHashMap<String, String>();
	/**
	 * A synchronized wrapper, while chatGroupList below is a plain ArrayList.
	 */
	public static List<ChatGroupMemberEntity> chatGroupMemberList = Collections.synchronizedList(new ArrayList<ChatGroupMemberEntity>());
	public static List<ChatGroupEntity> chatGroupList = new ArrayList<ChatGroupEntity>();
}
