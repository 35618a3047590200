/*
 * Runs one IM session over a TCP socket. startIM builds a Connection whose single sender thread
 * connects, logs in and then runs every later command in the order it was called. A separate
 * reader thread parses each incoming line and either passes it to the listener or, for FILE_DATA,
 * appends it to a pending download. Local events such as login state, upload progress and download
 * completion go through the same listener as server messages, so the listener is called on both
 * threads. Only the newest Connection, held in conn, takes sends; closing it marks it closed,
 * stops its sender and ends its reader.
 */
package com.valriren.taojinim.service.impl;

import android.content.Context;
import android.util.Base64;

import com.valriren.taojinim.bean.ChatGroupEntity;
import com.valriren.taojinim.bean.CommandEntity;
import com.valriren.taojinim.bean.NetAddress;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.CommandParser;
import com.valriren.taojinim.util.IMGlobalEnv;
import com.valriren.taojinim.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * IM协议的客户端: 连接服务器并登录, 在发送线程上按顺序发出命令, 在读取线程上读入服务器的消息交给监听者.
 * 协议: 每条消息是一行UTF-8文本 "&lt;cmd=NAME&gt;&lt;key=value&gt;..."(见 CommandParser), 文件按块以Base64传送
 */
public class MessageHandler {
	private static final String TAG = MessageHandler.class.getCanonicalName();
	/**
	 * Connect timeout in milliseconds; when it runs out, startIM reports -101.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/** 文件每块的字节数 */
	private static final int CHUNK = 32 * 1024;
	/**
	 * Created on first use by getInstance and kept for the life of the process.
	 */
	private static MessageHandler instance;
	/**
	 * Volatile because the sender and reader threads read it while the UI side may swap it.
	 */
	private volatile IMessageListener listener;
	/**
	 * Swapped by startIM; every send reads it once, so a task keeps the connection it was queued
	 * on.
	 */
	private volatile Connection conn;
	/** 下载中的文件: 文件名 -> 下载完成时发出的 FILE_DOWNLOAD_OVER 消息 */
	private final Map<String, Map<String, String>> downloads = new ConcurrentHashMap<String, Map<String, String>>();

	/** 一次连接: 套接字和它的发送线程 */
	private static class Connection {
		/**
		 * A single thread keeps the login and the commands after it in call order and stops two
		 * writes from overlapping on the socket.
		 */
		final ExecutorService sender = Executors.newSingleThreadExecutor();
		volatile Socket socket;
		volatile Writer out;
		volatile boolean closed;

		void close() {
			// The flag is set first so that the reader loop, the connect failure path and execute
			// all see the close before the socket goes away.
			closed = true;
			// shutdownNow drops queued commands that have not run yet and interrupts the running
			// one.
			sender.shutdownNow();
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private MessageHandler() {
	}

	public static synchronized MessageHandler getInstance() {
		if (instance == null) {
			instance = new MessageHandler();
		}
		return instance;
	}

	public void registerMsgListener(IMessageListener listener) {
		this.listener = listener;
	}

	public void unRegisterMsgListener(IMessageListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	/**
	 * 连接服务器并登录(异步). 本地发出 IM_LOGIN_INFO: 100 连接成功, -100 连接失败, -101 连接超时;
	 * 之后服务器回复 LOGIN
	 */
	public void startIM(final NetAddress address, final String account, final String password) {
		// Closes any earlier connection first; it is marked closed, so its reader ends quietly and
		// its connect failure is not reported.
		closeSocket();
		final Connection c = new Connection();
		// conn is set before the connect finishes. Commands sent in the meantime queue behind this
		// task, so they reach the server after LOGIN, or are dropped if the connect fails.
		conn = c;
		c.sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Socket socket = new Socket();
					c.socket = socket;
					socket.connect(new InetSocketAddress(address.getIp(), address.getPort()), CONNECT_TIMEOUT);
					c.out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				} catch (IOException e) {
					// 主动断开(重连、停止)时不报告
					if (!c.closed) {
						c.close();
						// A connect timeout gives -101 and any other I/O error gives -100.
						deliver(message("IM_LOGIN_INFO", "LoginState", e instanceof SocketTimeoutException ? "-101" : "-100"));
					}
					return;
				}
				deliver(message("IM_LOGIN_INFO", "LoginState", "100"));
				// Reading runs on its own thread because readLine blocks, and the sender must stay
				// free for writes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						read(c);
					}
				}, "im-reader").start();
				// LOGIN is the first line written on a new connection; the server's reply comes
				// back through the reader.
				write(c, CommandParser.build("cmd", "LOGIN", "account", account, "password", password));
			}
		});
	}

	private void read(Connection c) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), "UTF-8"));
			// closed is checked after each line, so a line that arrives after closeSocket is
			// dropped. Closing the socket also makes a blocked readLine throw, which ends the
			// loop.
			for (String line; (line = in.readLine()) != null && !c.closed;) {
				Map<String, String> map = CommandParser.parser(line);
				try {
					// FILE_DATA lines are kept away from the listener and written into the
					// matching download. Lines without a cmd key are dropped.
					if ("FILE_DATA".equals(map.get("cmd"))) {
						receiveFileData(map);
					} else if (map.containsKey("cmd")) {
						deliver(map);
					}
				} catch (RuntimeException e) {
					// 一条处理不了的消息不中断连接
					Logger.w(TAG, "im message " + map + " failed: " + e);
				}
			}
		} catch (IOException e) {
			Logger.w(TAG, "im connection lost: " + e);
		}
		// Whether the stream ended or failed, the connection is closed, so later sends return
		// false and detectSocketConn reports false.
		c.close();
	}

	private void deliver(Map<String, String> map) {
		// The listener is read once into a local, so an unregister on another thread cannot null
		// it between the check and the call.
		IMessageListener l = listener;
		if (l != null) {
			l.onMessage(map);
		}
	}

	/**
	 * Builds a local event: the first argument is the cmd and the rest are key/value pairs, and an
	 * odd key at the end is ignored. For example, message("IM_LOGIN_INFO", "LoginState", "100")
	 * gives {cmd=IM_LOGIN_INFO, LoginState=100}, in that order.
	 */
	private static Map<String, String> message(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("cmd", keyValues[0]);
		for (int i = 1; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** 在发送线程上发出一行命令; 没有连接时返回 false */
	private boolean send(String... keyValues) {
		return sendLine(CommandParser.build(keyValues));
	}

	private boolean sendLine(final String line) {
		// The connection is captured now, so a line queued before a reconnect never goes out on
		// the new socket.
		final Connection c = conn;
		return execute(c, new Runnable() {
			@Override
			public void run() {
				write(c, line);
			}
		});
	}

	/**
	 * Returns true only when the task was queued, not when it was written. It returns false when
	 * there is no connection, when the connection is closed, or when the executor was shut down by
	 * a close that raced this call.
	 */
	private boolean execute(Connection c, Runnable task) {
		if (c == null || c.closed) {
			return false;
		}
		try {
			c.sender.execute(task);
			return true;
		} catch (RejectedExecutionException e) {
			return false;
		}
	}

	private void write(Connection c, String line) {
		// out is only set once the connect succeeds, so a write before that, or after a close,
		// does nothing.
		if (c == null || c.closed || c.out == null) {
			return;
		}
		try {
			// Each command is one line; CommandParser escapes newlines in values, so a value
			// cannot split a line.
			c.out.write(line + "\n");
			c.out.flush();
		} catch (IOException e) {
			Logger.w(TAG, "im send failed: " + e);
			// A failed write closes the whole connection, and its reader stops with it.
			c.close();
		}
	}

	public boolean sendFetchFriendsListCmd() {
		return send("cmd", "FETCH_FRIEND_LIST");
	}

	/** 取一条点对点离线消息 */
	public void sendGetLeaveMsgCmd() {
		send("cmd", "FETCH_LEAVEWORD");
	}

	/** 取一条群组离线消息 */
	public void sendGetGroupLeaveMsgCmd() {
		send("cmd", "GET_LEAVE_WORD");
	}

	public void sendGetGroupListCommand() {
		send("cmd", "FETCH_GROUP_LIST");
	}

	public boolean sendCommand2Service(CommandEntity commandEntity) {
		return sendLine(commandEntity.getCommand());
	}

	public boolean sendMessage(String toUid, String text) {
		return send("cmd", "MESSAGE", "touid", toUid, "msg", text);
	}

	/** 以 fromUid 的名义发消息, 如好友邀请以 "73" 发出 */
	public boolean sendMessage(String toUid, String text, String fromUid) {
		// The extra fromuid pair makes the server show the message as coming from that ID instead
		// of the logged-in user.
		return send("cmd", "MESSAGE", "touid", toUid, "msg", text, "fromuid", fromUid);
	}

	/** 发给陌生人(按账号) */
	public void sendMSMessage(String toAccount, String text) {
		send("cmd", "MSMESSAGE", "toname", toAccount, "msg", text);
	}

	public void sendGroupMessageCmd(String groupId, String account, String text) {
		send("cmd", "GROUP_MSG", "groupid", groupId, "username", account, "msg", text);
	}

	public boolean searchFriend(String keyword, String fromUid, int pageIndex) {
		return send("cmd", "SEARCH_FRIEND", "keyword", keyword, "page", String.valueOf(pageIndex));
	}

	public boolean addFriend(String fromUid, String toUid, String friendDesc) {
		return send("cmd", "ADD_FRIEND", "touid", toUid, "desc", friendDesc);
	}

	public boolean acceptFriend(String fromUid, String toUid) {
		return send("cmd", "ACCEPT_FRIEND", "touid", toUid);
	}

	public boolean rejectFriend(String fromUid, String toUid) {
		return send("cmd", "REJECT_FRIEND", "touid", toUid);
	}

	public boolean deleteFriend(String fromUid, String toUid) {
		return send("cmd", "DELETE_FRIEND", "touid", toUid);
	}

	public boolean addBlackList(String fromUid, String toUid) {
		return send("cmd", "ADD_BLACKLIST", "touid", toUid);
	}

	public boolean removeBlackList(String fromUid, String toUid) {
		return send("cmd", "REMOVE_BLACKLIST", "touid", toUid);
	}

	public boolean modifyPermission(String fromUid, String toUid) {
		return send("cmd", "MODIFY_PERMISSION", "touid", toUid);
	}

	public boolean fetchREGUsers(String messageId, String fromUid, String sessionId) {
		return send("cmd", "FETCH_REG_USERS", "sessionid", sessionId);
	}

	public boolean fetchUserInfo(String fromUid, String toUid) {
		return send("cmd", "FETCH_USERINFO", "userid", toUid);
	}

	public boolean modifyUserInfo(String messageId, String fromUid, String sessionId, String nickname, String name,
			String birthday, String sex, String age) {
		return send("cmd", "MODIFY_USERINFO", "nickname", nickname, "name", name, "birthday", birthday, "sex", sex, "age", age);
	}

	public void sendNewGroupCommand(String groupName, String description) {
		send("cmd", "CREATE_GROUP", "groupname", groupName, "desc", description);
	}

	public void sendmodifyGroupInfoCommand(String fromUid, ChatGroupEntity group) {
		send("cmd", "MODIFY_GROUP", "groupid", group.getGroupId(), "groupname", group.getGroupName());
	}

	/** 添加群成员, toUids 以 ";" 分隔 */
	public void sendAddGroupMemberCommand(String groupId, String toUids) {
		send("cmd", "ADD_GROUP_MEMBER", "groupid", groupId, "touids", toUids);
	}

	public void sendDeleteGroupCmd(String groupId) {
		send("cmd", "DELETE_GROUP", "groupid", groupId);
	}

	public void sendExitGroupCmd(String groupId) {
		send("cmd", "EXIT_GROUP", "groupid", groupId);
	}

	public void sendDelGroupMemCmd(String groupId, String memberUid) {
		send("cmd", "DELETE_GROUP_MEMBER", "groupid", groupId, "memberid", memberUid);
	}

	public void sendIgnoreGroupCommand(String groupId, String isIgnore) {
		send("cmd", "IGNORE_GROUP", "groupid", groupId, "isignore", isIgnore);
	}

	public void sendGetIgnoreGroupCommand(String groupId) {
		send("cmd", "GET_IGNOREUSER", "groupid", groupId);
	}

	public void sendAddPersonalityGroupCommand(String groupName) {
		send("cmd", "ADD_PERSONALITY_GROUP", "groupname", groupName);
	}

	public void sendDeletePersonalityGroupCommand(String gid) {
		send("cmd", "DELETE_PERSONALITY_GROUP", "gid", gid);
	}

	public void sendFetchPersonalityGroupCommand() {
		send("cmd", "FETCH_PERSONALITY_GROUP");
	}

	public void sendUpdatePersonalityGroupCommand(String toUid, String gid) {
		send("cmd", "UPDATE_PERSONALITY_GROUP", "touid", toUid, "gid", gid);
	}

	public void sendKickoutCommand() {
		send("cmd", "KICKOUT");
	}

	public void sendUpdateUserStatusCommand(String status) {
		send("cmd", "UPDATE_USER_STATUS", "status", status);
	}

	public void sendFetchCustomerListCommand() {
		send("cmd", "FETCH_CUSTOMER_LIST");
	}

	public void sendFetchCustomerOnlineMemberCommand(String uid) {
		send("cmd", "FETCH_CUSTOMER_ONLINE_MEMBER", "uid", uid);
	}

	public void sendCustomerTalkingEndCommand(String fromUid, String talkId) {
		send("cmd", "CUSTOMER_TALKING_END", "talkid", talkId);
	}

	public void sendCustomerAssessCommand(String fromUid, String talkId, String level) {
		send("cmd", "CUSTOMER_ASSESS", "talkid", talkId, "level", level);
	}

	/** 发文件给好友: 上传到服务器, 本地报告进度 IMAGE_SEND_PERCENT, 服务器收完回复 UPLOAD_OVER */
	public void sendFile(String localPath, String fileName, String toUid) {
		upload(localPath, fileName, "touid", toUid);
	}

	/** 发文件到群组 */
	public void sendGroupFile(String localPath, String fileName, String groupId) {
		upload(localPath, fileName, "groupid", groupId);
	}

	private void upload(final String localPath, final String fileName, final String idKey, final String id) {
		// The file is recorded under its name before the upload is queued.
		IMGlobalEnv.UploadingFilesList.put(fileName, localPath);
		final Connection c = conn;
		// The whole file is read and sent inside one sender task, so commands issued during the
		// upload wait until it ends.
		execute(c, new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new FileInputStream(localPath);
					long total = new File(localPath).length(), sent = 0;
					byte[] buffer = new byte[CHUNK];
					boolean end;
					do {
						// read returns -1 at end of file, which becomes 0, so a file that ends
						// exactly on a chunk boundary still gets a last, empty chunk marked end=1.
						int n = Math.max(0, in.read(buffer));
						sent += n;
						// The last chunk is the one that reaches the length measured at the start,
						// or an empty read.
						end = n == 0 || sent >= total;
						write(c, CommandParser.build("cmd", "FILE_UPLOAD", "filename", fileName, idKey, id, "end", end ? "1" : "0",
								"data", Base64.encodeToString(buffer, 0, n, Base64.NO_WRAP)));
						// Progress is bytes sent times 100 over the total, rounded down. For
						// 100000 bytes in 32768-byte chunks it reports 32, 65, 98 and 100; an
						// empty file reports 100 at once.
						deliver(message("IMAGE_SEND_PERCENT", "filename", fileName, "chatid", id, "sendPercent",
								String.valueOf(total == 0 ? 100 : sent * 100 / total)));
					} while (!end && !c.closed);
					in.close();
				} catch (IOException e) {
					Logger.w(TAG, "im upload failed: " + e);
				}
			}
		});
	}

	/** 上传完的文件交给对方(或群组成员), 他们收到 GET_OFFLINE_FILE */
	public void addOfflineFile(Map<String, String> upload) {
		// A groupid key chooses the group form; otherwise the file goes to touid.
		String idKey = upload.containsKey("groupid") ? "groupid" : "touid";
		send("cmd", "ADD_OFFLINE_FILE", "filename", upload.get("filename"), idKey, upload.get(idKey), "filesize", upload.get("filesize"));
	}

	/**
	 * 下载文件到IM存储目录, 完成后本地发出 FILE_DOWNLOAD_OVER{filename, filepath, xns, dstid | groupid, nickname}.
	 * @param message 含 filename, 以及 fromuid 或 groupid
	 * @param mode 2 点对点, 3 群组
	 */
	public void initDownload(Map<String, String> message, Context context, int mode) throws IOException {
		String fileName = message.get("filename");
		// groupid takes priority over fromuid when the message has both.
		String id = message.containsKey("groupid") ? message.get("groupid") : message.get("fromuid");
		String path = ImStorageService.getInstance(context).getSDRootFolder() + fileName;
		// Creates or empties the target file, because receiveFileData only appends; downloading
		// the same name again starts from zero bytes.
		new FileOutputStream(path).close();
		// Mode 3 builds the group completion with XNS_FS, groupid and a nickname that defaults to
		// an empty string. Any other mode builds the point-to-point form with XNS_IM and dstid.
		Map<String, String> over = mode == 3
				? message("FILE_DOWNLOAD_OVER", "filename", fileName, "filepath", path, "xns", "XNS_FS", "groupid", id, "nickname",
						message.containsKey("nickname") ? message.get("nickname") : "")
				: message("FILE_DOWNLOAD_OVER", "filename", fileName, "filepath", path, "xns", "XNS_IM", "dstid", id);
		// Keyed by file name, so a second download of the same name replaces the first one's
		// pending completion.
		downloads.put(fileName, over);
		// The request goes out only after the entry is registered, so no FILE_DATA reply can
		// arrive for an unknown name.
		send("cmd", "FILE_DOWNLOAD", "filename", fileName);
	}

	private void receiveFileData(Map<String, String> data) {
		Map<String, String> over = downloads.get(data.get("filename"));
		// Chunks for names with no pending download are dropped.
		if (over == null) {
			return;
		}
		try {
			// The file is opened in append mode for each chunk; chunks arrive in order because
			// only the reader thread calls this method.
			FileOutputStream out = new FileOutputStream(over.get("filepath"), true);
			out.write(Base64.decode(data.get("data"), Base64.NO_WRAP));
			out.close();
		} catch (IOException e) {
			Logger.w(TAG, "im download failed: " + e);
		}
		// A chunk with end=1 removes the entry and sends the prepared FILE_DOWNLOAD_OVER, even if
		// a write failed along the way.
		if ("1".equals(data.get("end"))) {
			downloads.remove(data.get("filename"));
			deliver(over);
		}
	}

	public void sendHeartBeat() {
		send("cmd", "HEARTBEAT");
	}

	/** 连接是否正常 */
	public boolean detectSocketConn() {
		Connection c = conn;
		// A socket that has connected keeps reporting isConnected after it is closed, so the
		// closed flag is what shows that the connection dropped.
		return c != null && !c.closed && c.socket != null && c.socket.isConnected();
	}

	public boolean isSocketClosed() {
		Connection c = conn;
		// This is false while a connect is still in progress, because the socket is created before
		// connect is called.
		return c == null || c.socket == null || c.socket.isClosed();
	}

	public boolean isSocketInputStreamClosed() {
		Connection c = conn;
		return c == null || c.socket == null || c.socket.isInputShutdown();
	}

	public boolean isSocketOutputStreamClosed() {
		Connection c = conn;
		return c == null || c.socket == null || c.socket.isOutputShutdown();
	}

	/**
	 * Only the current connection is closed, and conn keeps pointing at it; sends then return
	 * false until startIM runs again.
	 */
	public void closeSocket() {
		Connection c = conn;
		if (c != null) {
			c.close();
		}
	}

	/** 断开连接, 停止线程 */
	public void shutdownMessageHandler() {
		closeSocket();
		// Pending downloads are dropped, so any FILE_DATA still on its way is ignored; the
		// listener stays registered.
		downloads.clear();
	}
}
