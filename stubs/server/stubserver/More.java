/*
 * Part of the replacement servers (see HttpStub): the More tab's account side. Balance and
 * package, password change, moving an account to a new number with a code, the help center, the
 * app's releases (APK files published under /icextension/update/icalldate_<version>.apk), cost
 * details from the calls and multi-party calls recorded in StubState, and payment as a billing
 * stand-in that answers unpaid unless a test sets StubState.paid.
 */
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class More {
	private static final String ICALL = "/icall/internal/interfaces!";
	private static final String UPDATE = "/icextension/update/icalldate_";
	/** The help center's problems and answers. */
	private static final String[][] HELP = {
			{ "如何拨打电话?", "在拨号页输入号码后点击拨打, 平台会回拨到您的手机, 接听后即为您接通对方。" },
			{ "话费如何计算?", "通话按分钟计费, 每次通话的费用可在账户信息的话费明细中查看。" },
			{ "如何发起约会?", "在约会页点击发布, 选择约会类型并填写时间、地点后发布即可。" } };

	static void register(final HttpStub http) {
		final StubState state = http.state;

		http.on(ICALL + "accountBalanceInfo.do", r -> {
			JSONObject a = state.account(r.param("account"));
			if (a == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			JSONObject value = new JSONObject().put("balance", a.getString("balance")).put("registTime", a.getString("registTime"))
					.put("score", "0").put("validTime", a.getString("validTime"));
			return HttpStub.reply("0", "查询成功").put("value", value);
		});
		http.on(ICALL + "modifyPwd.do", r -> {
			JSONObject a = state.account(r.param("account"));
			if (a == null || !a.getString("password").equals(r.param("oldPass"))) {
				return HttpStub.reply("1", "原密码错误");
			}
			a.put("password", r.param("newPass"));
			return HttpStub.reply("0", "密码修改成功");
		});
		http.on(ICALL + "bandAccount.do", r -> {
			String newAccount = r.param("newAccount");
			JSONObject a = state.account(r.param("oldAccount"));
			if (a == null || !a.getString("password").equals(r.param("password"))) {
				return HttpStub.reply("1", "账号或密码错误");
			}
			if (state.account(newAccount) != null) {
				return HttpStub.reply("1", "该号码已注册");
			}
			if (!r.param("code").equals(state.codes.get(newAccount))) {
				return HttpStub.reply("1", "验证码错误");
			}
			state.codes.remove(newAccount);
			state.accounts.put(newAccount, a);
			state.accounts.remove(r.param("oldAccount"));
			return HttpStub.reply("0", "绑定成功, 请用新号码登录");
		});
		http.on(ICALL + "getHelp.do", r -> {
			JSONArray value = new JSONArray();
			for (String[] help : HELP) {
				value.put(new JSONObject().put("problem", help[0]).put("result", help[1]));
			}
			return HttpStub.reply("0", "").put("value", value);
		});
		http.on("/icextension/internal/update!updateApp.do", r -> {
			String latest = null;
			for (String path : state.files.keySet()) {
				if (path.startsWith(UPDATE) && path.endsWith(".apk")) {
					String version = path.substring(UPDATE.length(), path.length() - 4);
					if (latest == null || compareVersions(version, latest) > 0) {
						latest = version;
					}
				}
			}
			if (latest == null) {
				return HttpStub.reply("1", "暂无版本信息");
			}
			return HttpStub.reply("0", "").put("value", new JSONObject().put("banben", latest)
					.put("path", "http://203.0.113.10:8080" + UPDATE + latest + ".apk"));
		});
		http.on("/softswitch/internal/getCallLog.jsp", r -> {
			String from = r.param("year") + "-" + r.param("month") + "-" + r.param("day");
			String to = r.param("eyear") + "-" + r.param("emonth") + "-" + r.param("eday") + " 24";
			return page(state.callRecords, "account", "86" + r.param("userName"), "startStamp", from, to, r.param("pageNumber"), r.param("pageSize"));
		});
		http.on("/icall/internal/payment.do", r -> {
			JSONObject a = state.account(r.param("toAccount"));
			if (a == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			if (!state.paid) {
				return HttpStub.reply("1", "支付未完成");
			}
			BigDecimal balance = new BigDecimal(a.getString("balance")).add(new BigDecimal(r.param("money")));
			a.put("balance", balance.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			return HttpStub.reply("0", "充值成功");
		});
	}

	/** A multi-party host's calls in a date range, newest first, a page at a time. */
	static Object meetingRecords(StubState state, JSONObject body) throws Exception {
		if (!"meetingRecord".equals(body.optString("method"))) {
			return HttpStub.reply("1", "未知的请求");
		}
		String from = body.getString("startStamp"), to = body.getString("endStamp") + " 24";
		return page(state.meetingRecords, "uname", body.getString("uname"), "MEndTime", from, to, body.getString("pageNumber"), body.getString("pageSize"));
	}

	/**
	 * Page pageNumber (from 1) of the owner's records timed from "from" up to "to", newest first,
	 * without the owner key; total is the rows on this page.
	 */
	private static JSONObject page(List<JSONObject> records, String ownerKey, String owner, final String timeKey, String from, String to,
			String pageNumber, String pageSize) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject record : records) {
			String time = record.getString(timeKey);
			if (record.getString(ownerKey).equals(owner) && time.compareTo(from) >= 0 && time.compareTo(to) < 0) {
				JSONObject row = new JSONObject(record.toString());
				row.remove(ownerKey);
				rows.add(row);
			}
		}
		Collections.sort(rows, (x, y) -> y.optString(timeKey).compareTo(x.optString(timeKey)));
		int size = Integer.parseInt(pageSize), start = (Integer.parseInt(pageNumber) - 1) * size;
		JSONArray value = new JSONArray();
		for (int i = start; i < rows.size() && i < start + size; i++) {
			value.put(rows.get(i));
		}
		return HttpStub.reply("0", "").put("total", value.length()).put("value", value);
	}

	private static int compareVersions(String x, String y) {
		String[] a = x.split("\\."), b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
