/*
 * Part of the replacement servers (see HttpStub): accounts. Verification codes are issued and
 * checked, passwords checked, profiles and head pictures kept; a profile completed without a head
 * picture gets the plain default one (default_head.png beside this file). Profiles keep sex in the
 * profile screens' code ("1" a woman, "0" a man); the list endpoints answer in their screens' code
 * ("0" a woman, "1" a man, listSex). The area lookup answers from a table of number segments.
 */
package stubserver;

import com.lorvario.icalldate.utils.DESUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Accounts {
	private static final String ICALL = "/icall/internal/interfaces!";
	private static final String ICEXTENSION = "/icextension/internal/";
	/** Number segments (first seven digits) and their province and city. */
	private static final String[][] SEGMENTS = { { "1390510", "江苏", "无锡" }, { "1380000", "北京", "北京" },
			{ "1350210", "上海", "上海" }, { "1860571", "浙江", "杭州" } };

	static JSONObject newAccount(String password) throws Exception {
		JSONObject a = new JSONObject();
		a.put("password", password).put("isCompleted", "0").put("headImg", "null");
		a.put("registTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("balance", "0.00").put("validTime", "0");
		for (String key : new String[] { "nickName", "sex", "day", "age", "region", "sign", "job" }) {
			a.put(key, "");
		}
		return a;
	}

	/** Whole years since a birthday written y-M-d. */
	static String age(String birthday) {
		try {
			String[] ymd = birthday.split("-");
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - Integer.parseInt(ymd[0]);
			int month = Integer.parseInt(ymd[1]), day = Integer.parseInt(ymd[2]);
			if (now.get(Calendar.MONTH) + 1 < month || now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day) {
				age--;
			}
			return String.valueOf(age);
		} catch (Exception e) {
			return "";
		}
	}

	/** The star sign of a birthday written y-M-d, or "" when it can't be read. */
	static String sign(String birthday) {
		String[] names = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
		int[] firstDayOfNext = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
		try {
			String[] ymd = birthday.split("-");
			int month = Integer.parseInt(ymd[1]), day = Integer.parseInt(ymd[2]);
			return names[day < firstDayOfNext[month - 1] ? month - 1 : month];
		} catch (Exception e) {
			return "";
		}
	}

	/** A kept profile's sex ("1" a woman, "0" a man) as the list screens read it ("0" a woman, "1" a man). */
	static String listSex(String sex) {
		return "1".equals(sex) ? "0" : "0".equals(sex) ? "1" : sex;
	}

	/** Gives an account without a head picture the plain default one, served under /icextension/. */
	static void defaultHead(StubState state, JSONObject a) throws Exception {
		if (a.getString("headImg").equals("null")) {
			if (!state.files.containsKey("/icextension/headimg/default.png")) {
				state.files.put("/icextension/headimg/default.png", Files.readAllBytes(Paths.get("stubs/server/stubserver/default_head.png")));
			}
			a.put("headImg", "headimg/default.png");
		}
	}

	static void register(final HttpStub http) {
		final StubState state = http.state;
		final Map<String, String> codes = state.codes;
		final Random random = new Random();

		http.on(ICALL + "login_agent.do", r -> {
			JSONObject a = state.account(r.param("uname"));
			if (a == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			if (!a.getString("password").equals(r.param("upass"))) {
				return HttpStub.reply("1", "密码错误");
			}
			JSONObject value = new JSONObject(a.toString());
			value.remove("password");
			return HttpStub.reply("0", "登录成功").put("value", value);
		});
		http.on(ICALL + "getCode.do", r -> {
			String code = String.format("%06d", random.nextInt(1000000));
			// No SMS goes out, though the reply says the code was sent: the code is only kept in
			// codes, under "86" + the number, for the later requests to read.
			codes.put("86" + r.param("uname"), code);
			return HttpStub.reply("0", "验证码已发送");
		});
		http.on(ICALL + "autoInsertCode.do", r -> {
			String code = codes.get(DESUtil.decrypt(r.param("account")));
			return code == null ? HttpStub.reply("1", "请先获取验证码") : HttpStub.reply("0", DESUtil.encrypt(code));
		});
		http.on(ICALL + "resgit.do", r -> {
			String account = r.param("uname");
			if (state.account(account) != null) {
				return HttpStub.reply("1", "该号码已注册");
			}
			if (!r.param("code").equals(codes.get(account))) {
				return HttpStub.reply("1", "验证码错误");
			}
			codes.remove(account);
			state.accounts.put(account, newAccount(r.param("upass")));
			return HttpStub.reply("0", "注册成功");
		});
		// Nothing is sent: the reply says the password went out by SMS, but this only checks that
		// the account exists.
		http.on(ICALL + "findPword.do", r -> state.account(r.param("uname")) == null
				? HttpStub.reply("1", "该账号未注册")
				: HttpStub.reply("0", "密码已通过短信发送到您的手机"));
		http.on(ICEXTENSION + "loginicalldate!msg.do", r -> {
			JSONObject a = state.account(r.param("account"));
			if (a == null || !a.getString("password").equals(r.param("password"))) {
				return HttpStub.reply("1", "账号或密码错误");
			}
			for (String key : new String[] { "sex", "nickName", "sign", "region", "job" }) {
				a.put(key, r.param(key));
			}
			a.put("day", r.param("age")).put("age", age(r.param("age"))).put("isCompleted", "1");
			byte[] picture = r.files.get("uploads");
			if (picture != null) {
				String path = "headimg/" + r.param("account") + "_" + System.currentTimeMillis() + ".jpg";
				state.files.put("/icextension/" + path, picture);
				a.put("headImg", path);
			}
			defaultHead(state, a);
			return HttpStub.reply("0", "修改成功").put("value", new JSONObject().put("headImg", a.getString("headImg")));
		});
		http.on("/cgi-bin/mobile/MobileQueryAttribution.cgi", r -> {
			String number = r.param("chgmobile");
			// Only the four segments in SEGMENTS resolve, and any other number gets retcode 1,
			// whereas a number-attribution service answers for every assigned segment.
			for (String[] segment : SEGMENTS) {
				if (number.startsWith(segment[0])) {
					return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><chgmobile>" + number + "</chgmobile><city>"
							+ segment[2] + "</city><province>" + segment[1] + "</province><retcode>0</retcode><retmsg>OK</retmsg></root>";
				}
			}
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><chgmobile>" + number
					+ "</chgmobile><retcode>1</retcode><retmsg>FAIL</retmsg></root>";
		});
	}
}
