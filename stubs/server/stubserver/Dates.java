/*
 * Part of the replacement servers (see HttpStub): the date square, in memory. An account has one
 * open date at a time (a second post is refused with errcode "2" unless bz is "1", which replaces
 * the open one); each date keeps its views, the people who looked, its comments and sign-ups, and
 * is open (mark "0") until its owner ends it (mark "1") or deletes it. Lists come newest first, a
 * page at a time ("num" counts pages from 0, "numperpage" rows a page); "total" is the number of
 * rows from the asked page's start on, so a page past the end has total 0. Each row carries its
 * owner's profile (star sign from the birthday, sex in the list screens' code: "0" a woman) and
 * the distance in km from the position the asking phone sent (mapX latitude, mapY longitude).
 * The square lists the open dates, then the accounts without one (no date type: the app invites
 * them). Also the trip cities, the invite record, and the venue site's pages the place picker
 * shows: a city's venues of one category (cid) and a page for each venue (its name the title, its
 * address in <address>).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dates {
	private static final String ICEXTENSION = "/icextension/internal/";
	/** The fields of a date as the app posted them, sent back in every list. */
	private static final String[] FIELDS = { "noteid", "account", "style", "datetype", "destination", "address", "rel",
			"msg", "datetime", "object", "startplace", "people", "vehicle", "mark" };
	private static final String[] CITIES = { "北京", "上海", "广州", "深圳", "杭州", "南京", "苏州", "无锡", "成都", "西安",
			"厦门", "三亚", "丽江", "桂林" };
	/** The venue site: category (cid), venue id, name, address. */
	private static final String[][] VENUES = { { "1", "101", "外婆家(万达店)", "无锡市滨湖区万达广场3楼" },
			{ "1", "102", "王兴记(中山路店)", "无锡市崇安区中山路221号" }, { "1", "103", "海底捞(八佰伴店)", "无锡市崇安区中山路531号5楼" },
			{ "99", "201", "万达影城(滨湖店)", "无锡市滨湖区万达广场4楼" }, { "99", "202", "横店电影城(恒隆店)", "无锡市崇安区人民中路139号6楼" },
			{ "10", "301", "好乐迪KTV(中山路店)", "无锡市崇安区中山路168号" }, { "10", "302", "唱吧麦颂KTV(万象城店)", "无锡市滨湖区金石路88号" } };

	static void register(final HttpStub http) {
		final StubState state = http.state;
		final List<JSONObject> dates = new ArrayList<JSONObject>();
		final Map<String, double[]> positions = new ConcurrentHashMap<String, double[]>();

		on(http, dates, ICEXTENSION + "noteicalldate!save.do", r -> {
			String account = r.param("account");
			if (state.account(account) == null) {
				return HttpStub.reply("1", "账号不存在");
			}
			JSONObject open = openDate(dates, account);
			if (open != null && !r.param("bz").equals("1")) {
				return HttpStub.reply("2", "已有进行中的约会");
			}
			dates.remove(open);
			boolean travel = r.param("style").equals("");
			JSONObject d = new JSONObject().put("noteid", String.valueOf(nextId(dates))).put("account", account)
					.put("style", travel ? "3" : r.param("style")).put("datetype", travel ? "3" : r.param("datatype"))
					.put("msg", r.param("message")).put("mark", "0").put("views", 0).put("viewers", new JSONArray())
					.put("comments", new JSONArray()).put("signups", new JSONArray())
					.put("mapX", r.param("mapX")).put("mapY", r.param("mapY"));
			for (String key : new String[] { "destination", "address", "rel", "datetime", "object", "startplace", "people", "vehicle" }) {
				d.put(key, r.param(key));
			}
			dates.add(d);
			return HttpStub.reply("0", "发布成功");
		});
		on(http, dates, ICEXTENSION + "msgicalldate!msg.do", r -> {
			double[] here = position(r);
			positions.put(r.param("account"), here);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : newestFirst(dates)) {
				if (d.getString("mark").equals("0")) {
					rows.add(row(state, d, here));
				}
			}
			for (Map.Entry<String, JSONObject> a : new TreeMap<String, JSONObject>(state.accounts).entrySet()) {
				if (!a.getKey().equals(r.param("account")) && openDate(dates, a.getKey()) == null) {
					JSONObject row = profile(new JSONObject(), a.getValue());
					for (String key : FIELDS) {
						row.put(key, "");
					}
					double[] there = positions.get(a.getKey());
					row.put("account", a.getKey()).put("count", "0").put("comment", "0").put("num", "0")
							.put("distance", there == null ? 0 : distance(here, there));
					rows.add(row);
				}
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "msgicalldate!choose.do", r -> {
			double[] here = position(r);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : newestFirst(dates)) {
				JSONObject owner = state.account(d.getString("account"));
				if (d.getString("mark").equals("0") && (r.param("type").equals("") || r.param("type").equals(d.getString("style")))
						&& inTime(r.param("time"), d.getString("datetime")) && (r.param("sex").equals("")
								|| owner.getString("sex").equals(r.param("sex").equals("2") ? "0" : "1"))
						&& inAge(r.param("age"), owner.getString("age"))
						&& (r.param("job").equals("") || r.param("job").equals(owner.getString("job")))) {
					rows.add(row(state, d, here));
				}
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "msgicalldate!note.do", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : newestFirst(dates)) {
				if (d.getString("account").equals(r.param("account"))) {
					rows.add(row(state, d, null));
				}
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "msgicalldate!enrollMsg.do", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject d : newestFirst(dates)) {
				if (indexOf(d.getJSONArray("signups"), r.param("account")) >= 0) {
					rows.add(row(state, d, null));
				}
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "noteicalldate!delete.do", r -> {
			List<String> ids = Arrays.asList(r.param("arrays").split(","));
			int before = dates.size();
			for (JSONObject d : new ArrayList<JSONObject>(dates)) {
				if (ids.contains(d.getString("noteid"))) {
					dates.remove(d);
				}
			}
			return dates.size() < before ? HttpStub.reply("0", "删除成功") : HttpStub.reply("1", "约会不存在");
		});
		on(http, dates, ICEXTENSION + "noteicalldate!stop.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			if (d == null) {
				return HttpStub.reply("1", "约会不存在");
			}
			d.put("mark", "1").put("memo", r.param("memo"));
			return HttpStub.reply("0", "约会已结束");
		});
		on(http, dates, ICEXTENSION + "noteicalldate!see.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			if (d == null) {
				return HttpStub.reply("1", "约会不存在");
			}
			JSONArray viewers = d.getJSONArray("viewers");
			int i = indexOf(viewers, r.param("browse"));
			if (i >= 0) {
				viewers.remove(i);
			}
			viewers.put(r.param("browse"));
			d.put("views", d.getInt("views") + 1);
			return HttpStub.reply("0", "");
		});
		on(http, dates, ICEXTENSION + "noteicalldate!findBrowse.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray viewers = d == null ? new JSONArray() : d.getJSONArray("viewers");
			for (int i = viewers.length() - 1; i >= 0; i--) {
				JSONObject row = profile(new JSONObject(), state.account(viewers.getString(i)));
				rows.add(row.put("nickname", row.remove("nickName")).put("browse", viewers.getString(i)).put("noteid", r.param("noteid")));
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "noteicalldate!comment.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			if (d == null) {
				return HttpStub.reply("1", "约会不存在");
			}
			if (r.param("message").equals("")) {
				return HttpStub.reply("1", "评论不能为空");
			}
			d.getJSONArray("comments").put(new JSONObject().put("account", r.param("discuss")).put("msg", r.param("message")));
			return HttpStub.reply("0", "评论成功");
		});
		on(http, dates, ICEXTENSION + "noteicalldate!findDiscuss.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			JSONArray comments = d == null ? new JSONArray() : d.getJSONArray("comments");
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject c = comments.getJSONObject(i);
				JSONObject row = profile(new JSONObject(), state.account(c.getString("account")));
				rows.add(new JSONObject().put("nickname", row.getString("nickName")).put("url", row.getString("url")).put("msg", c.getString("msg")));
			}
			return page(rows, r);
		});
		on(http, dates, ICEXTENSION + "msgicalldate!enroll.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			String me = r.param("accompany");
			if (d == null || d.getString("mark").equals("1")) {
				return HttpStub.reply("1", "约会已结束");
			}
			if (d.getString("account").equals(me)) {
				return HttpStub.reply("1", "不能报名自己的约会");
			}
			if (indexOf(d.getJSONArray("signups"), me) >= 0) {
				return HttpStub.reply("1", "您已报名");
			}
			d.getJSONArray("signups").put(me);
			return HttpStub.reply("0", "报名成功");
		});
		on(http, dates, ICEXTENSION + "msgicalldate!cancle.do", r -> {
			JSONObject d = find(dates, r.param("noteid"));
			int i = d == null ? -1 : indexOf(d.getJSONArray("signups"), r.param("accompany"));
			if (i < 0) {
				return HttpStub.reply("1", "您未报名");
			}
			d.getJSONArray("signups").remove(i);
			return HttpStub.reply("0", "已取消报名");
		});
		on(http, dates, ICEXTENSION + "noteicalldate!findById.do", r -> {
			JSONObject d = find(dates, r.param("noteIds"));
			if (d == null) {
				return HttpStub.reply("1", "约会不存在");
			}
			return HttpStub.reply("0", "").put("bz", indexOf(d.getJSONArray("signups"), r.param("account")) >= 0 ? "1" : "0")
					.put("value", new JSONObject().put("count", d.getInt("views")).put("comment", d.getJSONArray("comments").length())
							.put("num", d.getJSONArray("signups").length()));
		});
		http.on(ICEXTENSION + "cityicalldate!cityInfos.do", r -> HttpStub.reply("0", "").put("value", new JSONArray(Arrays.asList(CITIES))));
		http.on(ICEXTENSION + "login!toUrl.do", r -> HttpStub.reply("0", "").put("value", new JSONObject().put("url", "http://i.meituan.com/wuxi")));
		http.on("/icall/internal/interfaces!addInvitRecord.do", r -> {
			state.invites.add(r.param("sender") + ">" + r.param("receiver"));
			return HttpStub.reply("0", "邀请已发送");
		});
		// Only this one city's page exists, and it lists only the VENUES rows of the asked cid,
		// whereas the venue site it stands for has pages for many cities and venues.
		http.on("/wuxi", r -> {
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>无锡</title></head><body><ul>");
			for (String[] v : VENUES) {
				if (v[0].equals(r.param("cid"))) {
					page.append("<li><a href=\"http://i.meituan.com/poi/").append(v[1]).append("\">").append(v[2]).append("</a> ")
							.append(v[3]).append("</li>");
				}
			}
			return page.append("</ul></body></html>").toString();
		});
		for (final String[] v : VENUES) {
			http.on("/poi/" + v[1], r -> "<html><head><meta charset=\"utf-8\"><title>" + v[2] + "</title></head><body><h1>" + v[2]
					+ "</h1><address>" + v[3] + "</address></body></html>");
		}
	}

	/** Answers path one request at a time, as the dates are shared. */
	private static void on(HttpStub http, final List<JSONObject> dates, String path, final HttpStub.Endpoint endpoint) {
		http.on(path, r -> {
			synchronized (dates) {
				return endpoint.answer(r);
			}
		});
	}

	private static int nextId(List<JSONObject> dates) throws Exception {
		int max = 0;
		for (JSONObject d : dates) {
			max = Math.max(max, Integer.parseInt(d.getString("noteid")));
		}
		return max + 1;
	}

	private static JSONObject find(List<JSONObject> dates, String noteid) throws Exception {
		for (JSONObject d : dates) {
			if (d.getString("noteid").equals(noteid)) {
				return d;
			}
		}
		return null;
	}

	private static JSONObject openDate(List<JSONObject> dates, String account) throws Exception {
		for (JSONObject d : dates) {
			if (d.getString("account").equals(account) && d.getString("mark").equals("0")) {
				return d;
			}
		}
		return null;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> dates) {
		List<JSONObject> list = new ArrayList<JSONObject>(dates);
		java.util.Collections.reverse(list);
		return list;
	}

	private static int indexOf(JSONArray array, String value) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** A date as the lists show it: its fields, counts and owner; with the distance when here is given. */
	private static JSONObject row(StubState state, JSONObject d, double[] here) throws Exception {
		JSONObject row = profile(new JSONObject(), state.account(d.getString("account")));
		for (String key : FIELDS) {
			row.put(key, d.getString(key));
		}
		row.put("count", String.valueOf(d.getInt("views"))).put("comment", String.valueOf(d.getJSONArray("comments").length()))
				.put("num", String.valueOf(d.getJSONArray("signups").length()));
		if (here != null) {
			row.put("distance", distance(here, new double[] { Double.parseDouble(d.getString("mapX")), Double.parseDouble(d.getString("mapY")) }));
		}
		return row;
	}

	/** Puts an account's nickName, age, sex (in the list screens' code), constellation and url (head picture) in row. */
	private static JSONObject profile(JSONObject row, JSONObject a) throws Exception {
		return row.put("nickName", a.getString("nickName")).put("age", a.getString("age")).put("sex", Accounts.listSex(a.getString("sex")))
				.put("constellation", Accounts.sign(a.getString("day"))).put("url", a.getString("headImg"));
	}

	private static double[] position(HttpStub.Request r) {
		try {
			return new double[] { Double.parseDouble(r.param("mapX")), Double.parseDouble(r.param("mapY")) };
		} catch (NumberFormatException e) {
			return new double[] { 0, 0 };
		}
	}

	/** Great-circle distance in km, two decimals, between two (latitude, longitude) points. */
	static double distance(double[] a, double[] b) {
		return Math.round(Approach.km(a[0], a[1], b[0], b[1]) * 100) / 100.0;
	}

	/** Whether a date at datetime (yyyy-MM-dd HH:mm) falls in time: "" any, 0 today, 1 tomorrow, 2 within a week. */
	private static boolean inTime(String time, String datetime) {
		if (time.equals("")) {
			return true;
		}
		long days;
		try {
			days = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.parse(datetime.substring(0, 10)));
		} catch (RuntimeException e) {
			return false;
		}
		return time.equals("2") ? days >= 0 && days < 7 : days == Integer.parseInt(time);
	}

	/** Whether age is in the band: "" any, 0 18-25, 1 26-30, 2 31-40, 3 over 40. */
	private static boolean inAge(String band, String age) {
		if (band.equals("")) {
			return true;
		}
		int[][] bands = { { 18, 25 }, { 26, 30 }, { 31, 40 }, { 41, 200 } };
		try {
			int years = Integer.parseInt(age), b = Integer.parseInt(band);
			return years >= bands[b][0] && years <= bands[b][1];
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** One page of rows, with the number of rows from its start on. */
	private static JSONObject page(List<JSONObject> rows, HttpStub.Request r) throws Exception {
		int n = Integer.parseInt(r.param("numperpage")), from = Integer.parseInt(r.param("num")) * n;
		JSONArray value = new JSONArray();
		for (int i = from; i < Math.min(from + n, rows.size()); i++) {
			value.put(rows.get(i));
		}
		return HttpStub.reply("0", "").put("total", Math.max(rows.size() - from, 0)).put("value", value);
	}
}
