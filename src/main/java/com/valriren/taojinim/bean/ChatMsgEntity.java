/*
 * One chat message, as stored in the message table and shown in a conversation. Every field except
 * id becomes a c_ column, with booleans stored as 1 or 0. id is the table's _id row number and is
 * filled in only when messages are read back.
 */
package com.valriren.taojinim.bean;

import java.io.Serializable;

/**
 * 聊天消息
 * messageType: 0/1 文字(发/收), 2/3 图片, 4/5 语音, 6/7 视频, 8/9 文件;
 * fileType: 1 图片, 2 语音, 3 其他, 4 视频; read: 21 离线文件未下载, 20 已读/已下载;
 * isSending: 11 发送中, 10 发送完成
 */
public class ChatMsgEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 传送完成 */
	public static final int SENDINGOVER = 10;

	/**
	 * Saving ignores this field and the database assigns a new row number, so a new entity's id
	 * stays null.
	 */
	private String id;
	private String fromuid;
	private String toUid;
	private String groupId;
	private String fromName;
	private String message;
	private int messageType;
	private String date;
	/**
	 * Read-state and sending-state updates find messages by this name within a chat, and they
	 * change every message there that has the same name.
	 */
	private String fileName;
	private String filePath;
	private int fileType;
	/**
	 * Changed in place only by updateMsgReadState, matched by chat and file name.
	 */
	private int read;
	/**
	 * Changed in place by updateSendingState, which can also fill in filePath.
	 */
	private int isSending;
	private int isOffLineFile;
	private String command;
	private boolean msgType;
	private boolean sendMsg;
	private int chatMsgType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromuid() {
		return fromuid;
	}

	public void setFromuid(String fromuid) {
		this.fromuid = fromuid;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	/**
	 * Returns the int code, not a boolean.
	 */
	public int isRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getIsSending() {
		return isSending;
	}

	public void setIsSending(int isSending) {
		this.isSending = isSending;
	}

	public void setIsOffLineFile(int isOffLineFile) {
		this.isOffLineFile = isOffLineFile;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	/** false: 发出的消息 */
	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}

	public void setSendMsg(boolean sendMsg) {
		this.sendMsg = sendMsg;
	}

	/** 2 点对点, 0 群组 */
	public void setChatMsgType(int chatMsgType) {
		this.chatMsgType = chatMsgType;
	}
}
