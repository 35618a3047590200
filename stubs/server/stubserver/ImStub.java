/*
 * Replacement of the app's IM server (the socket ImClient connects to), which can't be had here.
 * It listens on this machine, on the port res/values names (ucksype_im_port), and speaks the SDK's
 * protocol (MessageHandler): one UTF-8 line per message, <cmd=NAME><key=value>..., values escaped.
 * Logins are checked against the HTTP replacement's accounts (StubState; the IM account is the
 * phone number). In memory: IM numbers, friends, blacklists, presence (who is signed in is also
 * StubState.online, which the HTTP replacement answers from), messages kept for offline
 * users (handed out one per request), groups and their members, uploaded files. It also holds,
 * from its start, the SDK demo's account (com.valriren.demo.IMDemoActivity signs in with it) and
 * the friend the demo lists, as the SDK's own server would: IM accounts only, which the HTTP
 * replacement doesn't know (no dates, not approachable).
 */
package stubserver;

import com.valriren.taojinim.util.CommandParser;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class ImStub {
	/** The SDK subtracts this many milliseconds from the time of an offline group message. */
	private static final long GROUP_TIME_OFFSET = 2676245;
	private static final int CHUNK = 32 * 1024;

	private final StubState state;
	private ServerSocket server;
	private Thread accept;
	private int lastId = 100;
	private final Map<String, String> uids = new HashMap<>(), accountsByUid = new HashMap<>();
	private final Map<String, Session> online = new HashMap<>();
	private final Map<String, Set<String>> friends = new HashMap<>(), blocked = new HashMap<>();
	/** Per account and kind ("p2p", "group"): what waits for it while it is away. */
	private final Map<String, Deque<Map<String, String>>> queues = new HashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, String> ignored = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<>();
	/** The SDK demo's IM accounts, by account. */
	private final Map<String, JSONObject> demo = new HashMap<>();

	private static class Group {
		String id, name, creator, time;
		final Set<String> members = new LinkedHashSet<>();
	}

	private class Session {
		final Socket socket;
		final Writer out;
		String account;

		Session(Socket socket) throws Exception {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		}

		synchronized void send(Map<String, String> message) {
			List<String> keyValues = new ArrayList<>();
			message.forEach((k, v) -> keyValues.addAll(Arrays.asList(k, v)));
			try {
				out.write(CommandParser.build(keyValues.toArray(new String[0])) + "\n");
				out.flush();
			} catch (Exception e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}

	public ImStub(StubState state) {
		this.state = state;
	}

	/** An account of the SDK demo with the IM number the demo gives it; its password is the demo's. */
	private void demoAccount(String account, String uid, String nickName) throws Exception {
		demo.put(account, Accounts.newAccount("YOUR_PASSWORD").put("nickName", nickName));
		uids.put(account, uid);
		accountsByUid.put(uid, account);
	}

	/** The profile of an IM account (the phone number, or the demo's), or null. */
	private JSONObject account(String account) {
		return demo.containsKey(account) ? demo.get(account) : state.account("86" + account);
	}

	/** Holds the demo's accounts and listens on the port; while another run on this machine holds it, waits for it (up to two minutes). */
	public void start(int port) throws Exception {
		demoAccount("10000", "119", "本机");
		demoAccount("13900000000", "173", "demo_friend");
		befriend("10000", "13900000000");
		for (long end = System.currentTimeMillis() + 120000;;) {
			server = new ServerSocket();
			server.setReuseAddress(true);
			try {
				server.bind(new InetSocketAddress("127.0.0.1", port));
				break;
			} catch (BindException e) {
				server.close();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		accept = new Thread(() -> {
			try {
				while (true) {
					Session session = new Session(server.accept());
					new Thread(() -> serve(session), "im-stub-session").start();
				}
			} catch (Exception e) {
				// closed
			}
		}, "im-stub");
		accept.setDaemon(true);
		accept.start();
	}

	public synchronized void stop() {
		try {
			server.close();
			// the listening socket goes only when the thread blocked in accept() wakes: till then it takes connections
			accept.join();
		} catch (Exception e) {
		}
		for (Session session : online.values()) {
			session.close();
		}
	}

	/** Makes two accounts friends, as accepting a friend request does. */
	public synchronized void befriend(String a, String b) {
		set(friends, a).add(b);
		set(friends, b).add(a);
	}

	/** The IM number of an account (given out the first time it is needed). */
	public synchronized String uid(String account) {
		return uids.computeIfAbsent(account, a -> {
			String uid;
			do {
				uid = String.valueOf(++lastId);
			} while (accountsByUid.containsKey(uid));
			accountsByUid.put(uid, a);
			return uid;
		});
	}

	private void serve(Session session) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(session.socket.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;) {
				handle(session, CommandParser.parser(line));
			}
		} catch (Exception e) {
			// connection closed
		}
		session.close();
		logout(session);
	}

	private synchronized void logout(Session session) {
		if (session.account != null && online.get(session.account) == session) {
			online.remove(session.account);
			state.online.remove("86" + session.account);
			presence(session.account, "0");
		}
	}

	private synchronized void handle(Session s, Map<String, String> m) throws Exception {
		String cmd = m.get("cmd");
		if ("LOGIN".equals(cmd)) {
			login(s, m.get("account"), m.get("password"));
			return;
		}
		String me = s.account;
		if (me == null || online.get(me) != s) {
			return;
		}
		String id = m.get("groupid");
		Group group = id == null ? null : groups.get(id);
		switch (cmd) {
		case "FETCH_FRIEND_LIST":
			Map<String, String> list = message("FETCH_FRIEND_LIST");
			int n = 0;
			for (String friend : new TreeSet<>(set(friends, me))) {
				JSONObject a = account(friend);
				list.put("userid" + ++n, record(friend, set(blocked, me).contains(friend) ? "1" : "0", field(a.optString("headImg")), "0",
						field(a.optString("job")), field(a.optString("age")), field(Accounts.sign(a.optString("day")))));
			}
			list.put("count", String.valueOf(n));
			s.send(list);
			s.send(message("FETCH_FRIEND_END"));
			break;
		case "FETCH_LEAVEWORD":
			handOut(s, "p2p", "FETCH_LEAVEWORD");
			break;
		case "GET_LEAVE_WORD":
			handOut(s, "group", "GET_LEAVE_WORD");
			break;
		case "FETCH_GROUP_LIST":
			for (Group g : groups.values()) {
				if (g.members.contains(me)) {
					sendGroup(s, g);
				}
			}
			break;
		case "MESSAGE": {
			String to = accountsByUid.get(m.get("touid"));
			if (to != null && !set(blocked, to).contains(me)) {
				relay(to, message("MESSAGE", "fromuid", m.getOrDefault("fromuid", uid(me)), "touid", m.get("touid"), "msg", m.get("msg")),
						"p2p", "FETCH_LEAVEWORD", now());
			}
			break;
		}
		case "MSMESSAGE": {
			String to = m.get("toname");
			JSONObject a = account(me);
			if (account(to) != null && !set(blocked, to).contains(me)) {
				relay(to, message("MSMESSAGE", "sendname", me, "sendnickname", a.optString("nickName"), "sendimagepath",
						a.optString("headImg"), "touid", uid(to), "msg", m.get("msg")), "p2p", null, now());
			}
			break;
		}
		case "GROUP_MSG":
			if (group != null && group.members.contains(me)) {
				for (String member : group.members) {
					if (!member.equals(me)) {
						relay(member, message("GROUP_MSG", "groupid", id, "fromuid", uid(me), "touid", uid(member), "username", me, "msg",
								m.get("msg")), "group", "GET_LEAVE_WORD", now() + GROUP_TIME_OFFSET);
					}
				}
			}
			break;
		case "SEARCH_FRIEND":
			search(s, m.get("keyword"), Integer.parseInt(m.getOrDefault("page", "0")));
			break;
		case "ADD_FRIEND": {
			String to = accountsByUid.get(m.get("touid"));
			if (to == null || to.equals(me)) {
				s.send(message("ADD_FRIEND", "error", "1"));
				break;
			}
			befriend(me, to);
			s.send(message("ADD_FRIEND", "error", "0", "touid", m.get("touid")));
			if (online.containsKey(to)) {
				online.get(to).send(message("ADD_FRIEND", "error", "0", "fromuid", uid(me)));
			}
			break;
		}
		case "DELETE_FRIEND": {
			String to = accountsByUid.get(m.get("touid"));
			set(friends, me).remove(to);
			set(friends, to).remove(me);
			s.send(message("DELETE_FRIEND", "touid", m.get("touid")));
			break;
		}
		case "ADD_BLACKLIST":
		case "REMOVE_BLACKLIST":
			if (cmd.equals("ADD_BLACKLIST")) {
				set(blocked, me).add(accountsByUid.get(m.get("touid")));
			} else {
				set(blocked, me).remove(accountsByUid.get(m.get("touid")));
			}
			s.send(message(cmd, "touid", m.get("touid")));
			break;
		case "CREATE_GROUP": {
			Group g = new Group();
			g.id = String.valueOf(++lastId);
			g.name = m.get("groupname");
			g.creator = uid(me);
			g.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			g.members.add(me);
			groups.put(g.id, g);
			sendGroup(s, g);
			break;
		}
		case "ADD_GROUP_MEMBER":
			if (group != null && group.members.contains(me)) {
				List<String> added = new ArrayList<>();
				for (String uid : m.get("touids").split(";")) {
					String account = accountsByUid.get(uid);
					if (account != null && group.members.add(account)) {
						added.add(account);
					}
				}
				for (String member : group.members) {
					Session session = online.get(member);
					if (session != null && added.contains(member)) {
						sendGroup(session, group);
					} else if (session != null) {
						added.forEach(a -> session.send(memberItem(group, a)));
					}
				}
			}
			break;
		case "MODIFY_GROUP":
			if (group != null && group.members.contains(me)) {
				group.name = m.get("groupname");
				group.members.stream().filter(online::containsKey).forEach(a -> online.get(a).send(groupItem(group)));
			}
			break;
		case "DELETE_GROUP":
		case "EXIT_GROUP":
		case "DELETE_GROUP_MEMBER":
			if (group != null && group.members.contains(me)) {
				Map<String, String> notice = cmd.equals("DELETE_GROUP_MEMBER") ? message(cmd, "groupid", id, "memberid", m.get("memberid"))
						: message(cmd, "groupid", id, "fromuid", uid(me));
				for (String member : group.members) {
					relay(member, notice, "group", null, now());
				}
				if (cmd.equals("DELETE_GROUP")) {
					groups.remove(id);
				} else {
					group.members.remove(cmd.equals("EXIT_GROUP") ? me : accountsByUid.get(m.get("memberid")));
				}
			}
			break;
		case "IGNORE_GROUP":
			ignored.put(me + "|" + id, m.get("isignore"));
			break;
		case "GET_IGNOREUSER":
			s.send(message("GET_IGNOREUSER", "groupid", id, "isignore", ignored.getOrDefault(me + "|" + id, "0")));
			break;
		case "FILE_UPLOAD": {
			String name = m.get("filename");
			ByteArrayOutputStream bytes = uploads.computeIfAbsent(me + "/" + name, k -> new ByteArrayOutputStream());
			bytes.write(Base64.getDecoder().decode(m.get("data")));
			if ("1".equals(m.get("end"))) {
				uploads.remove(me + "/" + name);
				state.files.put("/im/" + name, bytes.toByteArray());
				String idKey = id != null ? "groupid" : "touid";
				s.send(message("UPLOAD_OVER", "filename", name, idKey, m.get(idKey), "filesize", String.valueOf(bytes.size())));
			}
			break;
		}
		case "ADD_OFFLINE_FILE": {
			String name = m.get("filename");
			String size = String.valueOf(state.files.getOrDefault("/im/" + name, new byte[0]).length);
			if (group != null && group.members.contains(me)) {
				for (String member : group.members) {
					if (!member.equals(me)) {
						relay(member, message("GET_OFFLINE_FILE", "xns", "XNS_GROUP", "groupid", id, "nickname", me, "fromuid", uid(me), "touid",
								uid(member), "filename", name, "filesize", size, "time", String.valueOf(now())), "group", null, now());
					}
				}
			} else if (accountsByUid.containsKey(m.get("touid"))) {
				relay(accountsByUid.get(m.get("touid")), message("GET_OFFLINE_FILE", "xns", "XNS_IM", "fromuid", uid(me), "touid",
						m.get("touid"), "filename", name, "filesize", size, "time", String.valueOf(now())), "p2p", null, now());
			}
			break;
		}
		case "FILE_DOWNLOAD": {
			byte[] bytes = state.files.getOrDefault("/im/" + m.get("filename"), new byte[0]);
			int offset = 0;
			do {
				int size = Math.min(CHUNK, bytes.length - offset);
				s.send(message("FILE_DATA", "filename", m.get("filename"), "end", offset + size >= bytes.length ? "1" : "0", "data",
						Base64.getEncoder().encodeToString(Arrays.copyOfRange(bytes, offset, offset + size))));
				offset += size;
			} while (offset < bytes.length);
			break;
		}
		default:
			// HEARTBEAT and what the app never sends
		}
	}

	private void login(Session s, String account, String password) throws Exception {
		JSONObject a = account(account);
		if (a == null || !a.getString("password").equals(password)) {
			s.send(message("LOGIN", "ret", a == null ? "3" : "4"));
			return;
		}
		Session old = online.put(account, s);
		if (old != null && old != s) {
			old.close();
		}
		s.account = account;
		state.online.add("86" + account);
		s.send(message("LOGIN", "ret", "0", "fromuid", uid(account)));
		s.send(message("LOCAL_USER_INFO", "username", account, "fromuid", uid(account), "nickname", a.optString("nickName"), "imagepath",
				a.optString("headImg"), "mobile", account, "sex", a.optString("sex"), "job", a.optString("job"), "province",
				a.optString("region"), "theme", a.optString("sign"), "age", a.optString("age")));
		for (String friend : set(friends, account)) {
			if (online.containsKey(friend)) {
				s.send(message("USER_ITEM", "userid", uid(friend), "status", "1"));
			}
		}
		presence(account, "1");
	}

	private void presence(String account, String status) {
		for (String friend : set(friends, account)) {
			if (online.containsKey(friend)) {
				online.get(friend).send(message("UPDATE_USER_STATUS", "fromuid", uid(account), "status", status));
			}
		}
	}

	/** Sends to an online account; keeps it for an offline one, as offlineCmd when given, stamped with time (seconds). */
	private void relay(String account, Map<String, String> message, String kind, String offlineCmd, long time) {
		Session session = online.get(account);
		if (session != null) {
			session.send(message);
			return;
		}
		Map<String, String> kept = new LinkedHashMap<>(message);
		if (offlineCmd != null) {
			kept.put("cmd", offlineCmd);
		}
		kept.put("time", String.valueOf(time));
		queues.computeIfAbsent(account + "|" + kind, k -> new ArrayDeque<>()).add(kept);
	}

	/** Answers one request for kept messages: what else was kept before it, then one message, if any is left. */
	private void handOut(Session s, String kind, String cmd) {
		Deque<Map<String, String>> queue = queues.computeIfAbsent(s.account + "|" + kind, k -> new ArrayDeque<>());
		while (!queue.isEmpty() && !cmd.equals(queue.peek().get("cmd"))) {
			s.send(queue.poll());
		}
		if (!queue.isEmpty()) {
			s.send(queue.poll());
		}
	}

	private void search(Session s, String keyword, int page) {
		Map<String, String> reply = message("SEARCH_FRIEND", "xns", "XNS_IM");
		List<String> found = new ArrayList<>();
		for (String key : new TreeSet<>(state.accounts.keySet())) {
			String account = key.substring(2);
			if (!keyword.isEmpty() && !account.equals(s.account)
					&& (account.contains(keyword) || state.accounts.get(key).optString("nickName").contains(keyword))) {
				found.add(account);
			}
		}
		int n = 0;
		for (String account : found.subList(Math.min(found.size(), page * 20), Math.min(found.size(), page * 20 + 20))) {
			reply.put("userid" + ++n, record(account, field(account(account).optString("headImg"))));
		}
		s.send(n == 0 ? message("SEARCH_FRIEND", "error", "1") : reply);
	}

	/** userid|phone|name|theme|province|sex, then the given fields: the form of friend list and search entries. */
	private String record(String account, String... more) {
		JSONObject a = account(account);
		StringBuilder sb = new StringBuilder(uid(account) + "|" + account);
		for (String key : new String[] { "nickName", "sign", "region", "sex" }) {
			sb.append('|').append(field(a.optString(key)));
		}
		for (String value : more) {
			sb.append('|').append(value);
		}
		return sb.toString();
	}

	/** A value within a record: never empty, and without the separators the SDK splits records on. */
	private static String field(String value) {
		value = value.replaceAll("[,=|]", " ");
		return value.isEmpty() ? "0" : value;
	}

	private void sendGroup(Session s, Group g) {
		s.send(groupItem(g));
		for (String member : g.members) {
			s.send(memberItem(g, member));
		}
	}

	private Map<String, String> groupItem(Group g) {
		return message("GROUP_ITEM", "groupid", g.id, "groupname", g.name, "groupcreator", g.creator, "groupbulletin", "", "groupmode", "0",
				"grouptheme", "", "grouptime", g.time, "grouptype", "0", "imagepath", "");
	}

	private Map<String, String> memberItem(Group g, String account) {
		JSONObject a = account(account);
		return message("GROUP_MEMBER_ITEM", "groupid", g.id, "membertype", uid(account).equals(g.creator) ? "1" : "0", "mobile", account,
				"nickname", a.optString("nickName"), "userid", uid(account), "sex", a.optString("sex"), "province", a.optString("region"),
				"theme", a.optString("sign"), "username", account, "imagepath", a.optString("headImg"));
	}

	private static Map<String, String> message(String cmd, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<>();
		map.put("cmd", cmd);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
		}
		return map;
	}

	private static Set<String> set(Map<String, Set<String>> map, String account) {
		return map.computeIfAbsent(account, k -> new LinkedHashSet<>());
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
