/*
 * Part of the replacement servers (see HttpStub): the softswitch's multi-party calls (meeting.jsp,
 * {"params":{...},"action":"meeting","method":...}). It creates a meeting for a host and its
 * members (the meeting id comes back in errmsg), starts it, answers its members' states, bans,
 * mutes, kicks out and recalls members, applies the host's global controls, adds members and
 * stops it. The meetings held are in StubState.meetings; a stopped one goes into
 * StubState.meetingRecords for the cost details. Phones answering are played by a test, which
 * sets a member's state (2 on line) as the softswitch would see it.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class Meetings {
	/** Members' states: calling, on line, no answer, cut off, not allowed to speak, muted. */
	static final int CALLING = 1, ONLINE = 2, OFF = 4, BANNED = 5, MUTED = 7;
	/** The most members a meeting takes ("当前通话成员 N / 30 人"). */
	static final int MAX = 30;
	/** Fee in yuan per member and started minute. */
	static final double FEE = 0.1;

	static void register(final HttpStub http) {
		final StubState state = http.state;
		final AtomicInteger ids = new AtomicInteger(100000);

		http.on("/softswitch/internal/meeting.jsp", r -> {
			String method = r.json.getString("method");
			JSONObject p = r.json.optJSONObject("params");
			if ("meetingRecord".equals(method)) {
				return More.meetingRecords(state, r.json);
			}
			if ("addMem".equals(method)) {
				if (state.account(p.getString("hostphone")) == null) {
					return HttpStub.reply("1", "该账号未注册");
				}
				JSONArray list = p.getJSONArray("paramslist");
				if (list.length() == 0 || list.length() > MAX) {
					return HttpStub.reply("1", "请选择1到" + MAX + "位成员");
				}
				String id = String.valueOf(ids.incrementAndGet());
				JSONObject meeting = new JSONObject().put("confno", id).put("host", p.getString("hostphone"))
						.put("hostName", p.optString("hostphonename")).put("state", CALLING).put("members", new JSONArray())
						.put("recording", false);
				invite(meeting, list);
				state.meetings.put(id, meeting);
				return HttpStub.reply("0", id);
			}
			JSONObject meeting = state.meetings.get(p.optString("confno"));
			if (meeting == null) {
				return HttpStub.reply("1", "会议不存在或已结束");
			}
			synchronized (meeting) {
				JSONArray members = meeting.getJSONArray("members");
				switch (method) {
				case "startMeeting":
					if (!meeting.has("start")) {
						meeting.put("start", System.currentTimeMillis());
					}
					return HttpStub.reply("0", "会议已开始");
				case "meetingInfo":
					if ("1".equals(p.optString("isRecall"))) {
						meeting.put("state", CALLING);
					}
					JSONArray value = new JSONArray().put(new JSONObject().put("phonenumber", meeting.getString("host"))
							.put("name", meeting.getString("hostName")).put("state", meeting.getInt("state")));
					for (int i = 0; i < members.length(); i++) {
						value.put(members.getJSONObject(i));
					}
					return HttpStub.reply("0", "").put("value", value);
				case "bannedMem": {
					JSONObject m = member(members, p.getString("phoneNum"));
					if (m == null) {
						return HttpStub.reply("1", "该成员不在会议中");
					}
					// 1 no speaking, 3 muted, 6 kicked out (cut off, so it can be recalled); 10 and 30 lift them
					String s = p.getString("state");
					int to = "1".equals(s) ? BANNED : "3".equals(s) ? MUTED : "6".equals(s) ? OFF : ONLINE;
					int now = m.getInt("state");
					if (now != ONLINE && now != BANNED && now != MUTED) {
						return HttpStub.reply("1", "该成员未接通");
					}
					m.put("state", to);
					return HttpStub.reply("0", "操作成功");
				}
				case "inviteMem": {
					JSONArray list = p.getJSONArray("paramslist");
					int added = 0;
					for (int i = 0; i < list.length(); i++) {
						added += member(members, list.getJSONObject(i).getString("phoneNum")) == null ? 1 : 0;
					}
					if (members.length() + added > MAX) {
						return HttpStub.reply("1", "会议成员已满" + MAX + "人");
					}
					invite(meeting, list);
					return HttpStub.reply("0", "已呼叫" + list.length() + "位成员");
				}
				case "meetingGlobl": {
					String s = p.getString("state");
					if (s.startsWith("4")) {
						meeting.put("recording", s.equals("4"));
					} else {
						int from = s.length() == 1 ? ONLINE : s.equals("10") ? BANNED : MUTED;
						int to = s.equals("1") ? BANNED : s.equals("3") ? MUTED : ONLINE;
						for (int i = 0; i < members.length(); i++) {
							if (members.getJSONObject(i).getInt("state") == from) {
								members.getJSONObject(i).put("state", to);
							}
						}
					}
					return HttpStub.reply("0", "操作成功");
				}
				case "stopMeeting":
					state.meetings.remove(meeting.getString("confno"));
					long seconds = meeting.has("start") ? (System.currentTimeMillis() - meeting.getLong("start")) / 1000 : 0;
					long minutes = Math.max(1, (seconds + 59) / 60);
					state.meetingRecords.add(new JSONObject().put("uname", meeting.getString("host"))
							.put("MEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
							.put("MTimeLong", (seconds >= 3600 ? seconds / 3600 + ":" : "") + String.format("%02d:%02d", seconds / 60 % 60, seconds % 60))
							.put("totalFee", String.format("%.2f", minutes * members.length() * FEE)));
					return HttpStub.reply("0", "会议已结束");
				default:
					return HttpStub.reply("1", "未知的请求");
				}
			}
		});
	}

	/** Calls the listed members: new ones join the meeting, those already in it are called again. */
	private static void invite(JSONObject meeting, JSONArray list) throws Exception {
		JSONArray members = meeting.getJSONArray("members");
		for (int i = 0; i < list.length(); i++) {
			JSONObject m = member(members, list.getJSONObject(i).getString("phoneNum"));
			if (m == null) {
				m = new JSONObject().put("phonenumber", list.getJSONObject(i).getString("phoneNum"))
						.put("name", list.getJSONObject(i).optString("name"));
				members.put(m);
			}
			m.put("state", CALLING);
		}
	}

	private static JSONObject member(JSONArray members, String phone) throws Exception {
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("phonenumber").equals(phone)) {
				return members.getJSONObject(i);
			}
		}
		return null;
	}
}
