/*
 * Part of the replacement servers (see HttpStub): calls. The call-back request is recorded as a
 * call of the account (for the cost details); it also answers who among a list of numbers uses the
 * app, whether a user is online, a user's profile (its sex as the approach call screen reads it, see
 * Accounts.listSex), and the invitation text (Dates records the invitations sent).
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Calls {
	private static final String ICALL = "/icall/internal/interfaces!";

	/** The account ("86" + phone) of a number given bare or with 86 in front. */
	private static String account86(String number) {
		return number.startsWith("86") && number.length() > 11 ? number : "86" + number;
	}

	static void register(final HttpStub http) {
		final StubState state = http.state;

		http.on("/softswitch/internal/bcall.jsp", r -> {
			if (state.account(account86(r.param("zj"))) == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			// Only records the call, with duration 0 and fee "0.00", and rings no one back, though
			// the reply tells the caller to wait for the call-back.
			state.callRecords.add(new JSONObject().put("account", account86(r.param("zj")))
					.put("destinationNumber", r.param("bj"))
					.put("startStamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
					.put("duration", 0).put("fee", "0.00"));
			return HttpStub.reply("0", "回拨成功，请等待来电");
		});
		http.on(ICALL + "getICallAccounts.do", r -> {
			JSONArray users = new JSONArray();
			for (String tel : r.param("tels").split(",")) {
				JSONObject a = tel.isEmpty() ? null : state.account(account86(tel));
				if (a != null) {
					users.put(new JSONObject().put("account", tel).put("headImg", a.getString("headImg")));
				}
			}
			return HttpStub.reply("0", "").put("total", users.length()).put("value", users);
		});
		http.on(ICALL + "getStateOfAccount.do", r -> {
			String account = account86(r.param("tel"));
			if (state.account(account) == null) {
				return HttpStub.reply("0", "对方还不是呼我用户，可以邀请TA").put("value",
						new JSONObject().put("isiCallUser", "0").put("isOnline", "0"));
			}
			boolean online = state.online.contains(account);
			return HttpStub.reply("0", online ? "" : "对方不在线，上线后将为您接通").put("value",
					new JSONObject().put("isiCallUser", "1").put("isOnline", online ? "1" : "0"));
		});
		http.on(ICALL + "isOnlineOfAccount.do", r -> HttpStub.reply("0", "").put("value",
				new JSONObject().put("isOnline", state.online.contains(account86(r.param("tel"))) ? "1" : "0")));
		http.on(ICALL + "accountInfo.do", r -> {
			JSONObject a = state.account(r.param("accounts"));
			if (a == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			JSONObject value = new JSONObject(a.toString());
			value.remove("password");
			return HttpStub.reply("0", "").put("value", value.put("sex", Accounts.listSex(a.getString("sex"))));
		});
		http.on(ICALL + "getInvitMsg.do", r -> HttpStub.reply("0", "我正在用呼我交友打免费电话、认识新朋友，快来和我一起玩吧！我的号码："
				+ r.param("account").substring(2) + "，下载地址：http://download.example/icextension/download.html"));
	}
}
