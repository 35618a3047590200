/*
 * Part of the replacement servers (see HttpStub): approaching a stranger. It counts the users who
 * can be approached and their men-to-women ratio, keeps each account's do-not-disturb choice
 * ("isRefused") and its last position, and picks a stranger for a search: another account with a
 * complete profile that has not opted out, of the sex, age range and distance asked for. The sex
 * asked for and answered is the list screens' code ("0" a woman, "1" a man, "2" either; see
 * Accounts.listSex).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class Approach {
	private static final String ICALL = "/icall/internal/interfaces!";
	/** Age ranges by the filter sent (the list's index + 1; 0 when none was chosen, 1 for 不限). */
	private static final int[][] AGES = { { 0, 200 }, { 0, 200 }, { 18, 25 }, { 26, 35 }, { 36, 45 }, { 46, 200 } };
	/** Distances in km by the filter sent, the same way (0 for any). */
	private static final double[] DISTANCES = { 0, 0, 1, 5, 10, 50 };

	static void register(final HttpStub http) {
		final StubState state = http.state;
		final Random random = new Random();

		http.on(ICALL + "getTotalUsers.do", r -> {
			int men = 0, women = 0;
			for (JSONObject a : state.accounts.values()) {
				if (approachable(a)) {
					men += "0".equals(a.optString("sex")) ? 1 : 0;
					women += "1".equals(a.optString("sex")) ? 1 : 0;
				}
			}
			String proportion = women == 0 ? men + ":0" : String.format("%.1f:1", (double) men / women);
			return HttpStub.reply("0", "").put("value",
					new JSONObject().put("totalNum", String.valueOf(men + women)).put("proportion", proportion));
		});
		http.on(ICALL + "refusedToBeSearched.do", r -> {
			JSONObject a = state.account(r.param("account"));
			if (a == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			a.put("isRefused", r.param("isRefused"));
			return HttpStub.reply("0", "1".equals(r.param("isRefused")) ? "已开启免打扰" : "已关闭免打扰");
		});
		http.on(ICALL + "getOneOfStrangers.do", r -> {
			JSONObject me = state.account(r.param("account"));
			if (me == null) {
				return HttpStub.reply("1", "该账号未注册");
			}
			double lat = Double.parseDouble(r.param("mapX")), lng = Double.parseDouble(r.param("mapY"));
			me.put("mapX", lat).put("mapY", lng);
			String sex = r.param("sex");
			int[] ages = AGES[Integer.parseInt(r.param("age"))];
			double km = DISTANCES[Integer.parseInt(r.param("distance"))];
			List<String> found = new ArrayList<String>();
			for (Map.Entry<String, JSONObject> e : state.accounts.entrySet()) {
				JSONObject a = e.getValue();
				int age = a.optInt("age", -1);
				if (a != me && approachable(a) && ("2".equals(sex) || sex.equals(Accounts.listSex(a.optString("sex")))) && age >= ages[0] && age <= ages[1]
						&& (km == 0 || a.has("mapX") && km(lat, lng, a.getDouble("mapX"), a.getDouble("mapY")) <= km)) {
					found.add(e.getKey());
				}
			}
			if (found.isEmpty()) {
				return HttpStub.reply("1", "暂时没有找到合适的人，请稍后再试");
			}
			String account = found.get(random.nextInt(found.size()));
			JSONObject a = state.account(account), value = new JSONObject().put("account", account)
					.put("isonline", state.online.contains(account) ? "1" : "0");
			for (String key : new String[] { "age", "headImg", "region", "nickName", "sign" }) {
				value.put(key, a.getString(key));
			}
			return HttpStub.reply("0", "").put("value", value.put("sex", Accounts.listSex(a.getString("sex"))));
		});
	}

	/** A user with a profile who has not asked to be left alone. */
	private static boolean approachable(JSONObject a) {
		return "1".equals(a.optString("isCompleted")) && !"1".equals(a.optString("isRefused"));
	}

	/** Great-circle distance in km between two latitude/longitude points. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}
}
