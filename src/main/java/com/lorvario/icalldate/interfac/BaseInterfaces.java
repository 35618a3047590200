/*
 * Every public method makes one blocking call: it names its address and fields and hands them to
 * post, postJson, upload or, for GetArea, get, all of which end in request. request opens the
 * connection, writes a body only when there is one, reads the whole reply as UTF-8 and
 * disconnects. Any exception along the way is printed and turned into "", so callers cannot tell
 * an error reply, a timeout and an empty body apart. Because the calls block, they must run off
 * the main thread, where Android forbids network access.
 */
package com.lorvario.icalldate.interfac;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The HTTP requests behind HttpRequestUtil: each sends its arguments to its URLInterfaces address
 * (form fields named as the arguments, a JSON body for the meeting calls, a multipart form for
 * ModifyInfo's picture) and returns the reply body, or "" when the request fails.
 */
public class BaseInterfaces {
	/**
	 * Marks where each part of a multipart body starts and ends; it must not occur inside any
	 * field value or file, or the body will be split in the wrong place.
	 */
	private static final String BOUNDARY = "----icalldate-upload";

	/**
	 * A null body makes request send a GET with no Content-Type.
	 */
	private static String get(String url) {
		return request(url, null, null);
	}

	/**
	 * pairs alternates names and values: post(u, "uname", "a b", "code", null) sends
	 * uname=a+b&code=. Only the values are URL-encoded, so the names must already be safe in a
	 * form body, and an odd count throws on pairs[i + 1] and returns "".
	 */
	private static String post(String url, String... pairs) {
		StringBuilder body = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				// The '&' goes before every pair but the first, so no separator leads or trails.
				if (body.length() > 0) body.append('&');
				body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
			return request(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The JSON text is sent as the whole body, encoded as UTF-8.
	 */
	private static String postJson(String url, JSONObject params) {
		try {
			return request(url, "application/json; charset=UTF-8", params.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Builds the whole multipart body in memory, text fields first and then the file, so a large
	 * picture is held in full before anything is sent.
	 */
	private static String upload(String url, String file, String... pairs) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			for (int i = 0; i < pairs.length; i += 2) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + pairs[i] + "\"\r\n\r\n"
						+ (pairs[i + 1] == null ? "" : pairs[i + 1]) + "\r\n").getBytes("UTF-8"));
			}
			File f = file == null ? null : new File(file);
			// A null path, or one that names no regular file, sends only the text fields.
			if (f != null && f.isFile()) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploads\"; filename=\""
						+ f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// read closes the file stream once it has copied it.
				body.write(read(new FileInputStream(f)));
				body.write("\r\n".getBytes("UTF-8"));
			}
			// The closing boundary ends with "--", which marks that no part follows.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return request(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * type is used only when body is not null.
	 */
	private static String request(String url, String type, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits up to 10 seconds to connect and up to 30 seconds for data on each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			// Only a request with a body becomes a POST; without one, the default GET is used.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			// An HTTP error status makes getInputStream throw, so such replies also come back as
			// "".
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs after the reply is read or the failure is caught, so the connection is released
			// either way.
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * Reads the stream to its end into memory and closes it; it serves both reply bodies and the
	 * upload file.
	 */
	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies until read returns -1 at the end of the stream; with a non-empty buffer it never
		// returns 0 before then.
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static String getCitd(Context cont, String account, String password, String citd) {
		// Like every method below, this blocks until request returns, which can take up to 10
		// seconds to connect plus 30 seconds for each read.
		return post(URLInterfaces.getCitd, "account", account, "password", password, "citd", citd);
	}

	public static String sendResult(Context cont, String caller, String callee, String type) {
		// Builds its address from rootUrl plus a path, unlike the methods that take a ready
		// URLInterfaces constant.
		return post(URLInterfaces.rootUrl + "interfaces!sendResult.do", "caller", caller, "callee", callee, "type", type);
	}

	public static String Login(Context cont, String uname, String password, String mapX, String mapY, String netType) {
		// mapX and mapY are sent as strings, exactly as passed; nothing here checks or formats the
		// coordinates.
		return post(URLInterfaces.Login, "uname", uname, "password", password, "mapX", mapX, "mapY", mapY, "netType", netType);
	}

	public static String LoginTravel(Context cont, String uname, String upass) {
		// Posts to the same Login address as Login, but with upass in place of password and
		// without the location and netType fields; only the field names and their number differ
		// between the two.
		return post(URLInterfaces.Login, "uname", uname, "upass", upass);
	}

	public static String Register(Context cont, String uname, String password, String code, String userid, String channelid, String type) {
		return post(URLInterfaces.Register, "uname", uname, "password", password, "code", code, "userid", userid, "channelid", channelid, "type", type);
	}

	public static String RegisterTravel(Context cont, String uname, String upass, String code) {
		// Uses the same Register address as Register, sending only uname, upass and code.
		return post(URLInterfaces.Register, "uname", uname, "upass", upass, "code", code);
	}

	public static String GetCode(Context cont, String uname) {
		return post(URLInterfaces.Get_code, "uname", uname);
	}

	public static String OneKeyRegister(Context cont, String uname, String password, String userid, String channelid, String type) {
		return post(URLInterfaces.One_Key_Register, "uname", uname, "password", password, "userid", userid, "channelid", channelid, "type", type);
	}

	public static String FindPassword(Context cont, String uname) {
		return post(URLInterfaces.Find_password, "uname", uname);
	}

	public static String ChangePassword(Context cont, String uname, String oldPass, String newPass) {
		return post(URLInterfaces.Change_pwd, "uname", uname, "oldPass", oldPass, "newPass", newPass);
	}

	public static String IsRegister(Context cont, String accounts) {
		return post(URLInterfaces.Is_Register, "accounts", accounts);
	}

	public static String UploadContact(Context cont, String accounts) {
		return post(URLInterfaces.Upload_Contact, "accounts", accounts);
	}

	public static String GetTaocan(Context cont, String uname, String upass) {
		return post(URLInterfaces.Get_taocan, "uname", uname, "upass", upass);
	}

	public static String Zhifubao(Context cont, String toAccount, String fromAccount, String money, String subject, String alibody, String pid) {
		// money is passed as a string, so its format is whatever the caller builds.
		return post(URLInterfaces.Zhifubao, "toAccount", toAccount, "fromAccount", fromAccount, "money", money, "subject", subject, "alibody", alibody, "pid", pid);
	}

	public static String RechargeInfo(Context cont) {
		// Methods that pass no pairs still POST, with an empty form body, because post always
		// hands request a byte array.
		return post(URLInterfaces.Recharge_Info);
	}

	public static String RechargeRecords(Context cont, String account, String numPage, String numPerPageCount, String yyyyMM) {
		return post(URLInterfaces.Recharge_records, "account", account, "numPage", numPage, "numPerPageCount", numPerPageCount, "yyyyMM", yyyyMM);
	}

	public static String RechargeAds(Context cont) {
		return post(URLInterfaces.Recharge_ads);
	}

	public static String CallBack(Context cont, String zj, String bj) {
		return post(URLInterfaces.call_back, "zj", zj, "bj", bj);
	}

	public static String AboutApp(Context cont) {
		return post(URLInterfaces.About_app);
	}

	public static String GetAutoShowContent(Context cont) {
		return post(URLInterfaces.auto_show_content);
	}

	public static String AboutUs(Context cont) {
		return post(URLInterfaces.about_us);
	}

	public static String HelpCenter(Context cont) {
		return post(URLInterfaces.help_center);
	}

	public static String isRemind(Context cont, String account, String password, String isGetSysMsg) {
		return post(URLInterfaces.is_remind, "account", account, "password", password, "isGetSysMsg", isGetSysMsg);
	}

	public static String BindAccount(Context cont, String oldAccount, String password, String code, String newAccount) {
		return post(URLInterfaces.bind_account, "oldAccount", oldAccount, "password", password, "code", code, "newAccount", newAccount);
	}

	public static String MyMessage(Context cont, String account, String num, String numPer) {
		return post(URLInterfaces.my_message, "account", account, "num", num, "numPer", numPer);
	}

	public static String AutoCode(Context cont, String account) {
		return post(URLInterfaces.auto_code, "account", account);
	}

	public static String GetSkinList(Context cont) {
		return post(URLInterfaces.get_skin_list);
	}

	public static String OnlineUpdate(Context cont) {
		return post(URLInterfaces.online_update);
	}

	public static String FeedBack(Context cont, String account, String number, String content) {
		return post(URLInterfaces.feed_back, "account", account, "number", number, "content", content);
	}

	public static String GetShareContent(Context cont) {
		return post(URLInterfaces.get_share_content);
	}

	/**
	 * This overload, which takes only a Context, posts no fields to get_taocan, a different
	 * constant from the Get_taocan used by the overload above.
	 */
	public static String GetTaocan(Context cont) {
		return post(URLInterfaces.get_taocan);
	}

	public static String ModifyPwd(Context cont, String account, String oldPass, String newPass) {
		return post(URLInterfaces.modify_pwd, "account", account, "oldPass", oldPass, "newPass", newPass);
	}

	public static String CardRecharge(Context cont, String account, String sn, String snPass) {
		return post(URLInterfaces.card_recharge, "account", account, "sn", sn, "snPass", snPass);
	}

	public static String ShareCallback(Context cont, String account, String password, String src) {
		return post(URLInterfaces.share_callback, "account", account, "password", password, "src", src);
	}

	public static String GetCalllog(Context cont, String userName, String pageNumber, String pageSize, String year, String eyear, String month, String emonth, String day, String eday) {
		// All ten fields are sent as the strings given; a null date part goes out as an empty
		// value and is not left out.
		return post(URLInterfaces.get_calllog, "userName", userName, "pageNumber", pageNumber, "pageSize", pageSize, "year", year, "eyear", eyear, "month", month, "emonth", emonth, "day", day, "eday", eday);
	}

	public static String AccountBanlance(Context cont, String account) {
		return post(URLInterfaces.account_banlance, "account", account);
	}

	public static String GetRegisterUser(Context cont, String account, String tels) {
		return post(URLInterfaces.get_register_user, "account", account, "tels", tels);
	}

	public static String GetArea(Context cont, String number) {
		// The number is appended to the address as it stands, without URL encoding, and fetched
		// with a GET.
		return get(URLInterfaces.Get_area + "chgmobile=" + number);
	}

	public static String GetUserState(Context cont, String number, String tel) {
		return post(URLInterfaces.get_user_state, "number", number, "tel", tel);
	}

	public static String GetOnlineState(Context cont, String tel) {
		return post(URLInterfaces.get_online_state, "tel", tel);
	}

	public static String GetApproachInfo(Context cont) {
		return post(URLInterfaces.get_approach_info);
	}

	public static String DoNotDisturb(Context cont, String account, String isRefused) {
		// isRefused goes out as a string, so the caller picks its exact text.
		return post(URLInterfaces.do_not_disturb, "account", account, "isRefused", isRefused);
	}

	public static String GetOneStranger(Context cont, String sex, String age, String distance, String account, String mapX, String mapY) {
		// All six filters are sent every time; a null filter goes out as an empty value rather
		// than being dropped.
		return post(URLInterfaces.get_one_stranger, "sex", sex, "age", age, "distance", distance, "account", account, "mapX", mapX, "mapY", mapY);
	}

	public static String GetInviteMsg(Context cont, String account) {
		return post(URLInterfaces.Get_invite_msg, "account", account);
	}

	public static String InviteCallback(Context cont, String sender, String receiver) {
		return post(URLInterfaces.invite_callback, "sender", sender, "receiver", receiver);
	}

	public static String ModifyInfo(String account, String sex, String nickName, String sign, String age, String region, String uploads, String job, String password) {
		// The only upload: uploads is a local file path, sent as the file part named uploads,
		// while the other arguments become text fields; this method takes no Context.
		return upload(URLInterfaces.Modify_Info_friends, uploads, "account", account, "sex", sex, "nickName", nickName, "sign", sign, "age", age, "region", region, "job", job, "password", password);
	}

	public static String QueryInfo(Context cont, String accounts) {
		return post(URLInterfaces.Query_Info, "accounts", accounts);
	}

	/**
	 * Every meeting call from here down posts to the same Mutil_Call address, so only the JSON
	 * object passed in tells the requests apart.
	 */
	public static String MutilCalling(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String StartMutilCalling(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String StopMutilCalling(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String QueryMutilCalling(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String ModifyMutilCalling(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String GlobalControl(JSONObject params) {
		return postJson(URLInterfaces.Mutil_Call, params);
	}

	public static String QueryMutilCallingRecords(JSONObject jsonObject) {
		return postJson(URLInterfaces.Mutil_Call, jsonObject);
	}

	public static String QueryMutilCallingRecordings(JSONObject jsonObject) {
		return postJson(URLInterfaces.Mutil_Call, jsonObject);
	}

	public static String RechargeHuifubao(Context cont, String toAccount, String fromAccount, String money, String subject, String pid) {
		return post(URLInterfaces.Recharge_huifubao, "toAccount", toAccount, "fromAccount", fromAccount, "money", money, "subject", subject, "pid", pid);
	}

	public static String GetCity(Context cont) {
		// Posts to get_city, a different constant from the get_city_list that GetCityList uses.
		return post(URLInterfaces.get_city);
	}

	public static String FeedBackTrip(Context cont, String account, String email, String qq, String telephone, String content) {
		return post(URLInterfaces.trip_feed_back, "account", account, "email", email, "qq", qq, "telephone", telephone, "content", content);
	}

	public static String ModifyInfoTrip(Context cont, String account, String name, String age, String tinychat, String telephone, String qq, String nickName) {
		return post(URLInterfaces.trip_modify_info, "account", account, "name", name, "age", age, "tinychat", tinychat, "telephone", telephone, "qq", qq, "nickName", nickName);
	}

	public static String PostTrip(Context cont, String account, String destination, String starttime, String days, String tinychat, String qq, String telephone, String message, String location) {
		return post(URLInterfaces.trip_post, "account", account, "destination", destination, "starttime", starttime, "days", days, "tinychat", tinychat, "qq", qq, "telephone", telephone, "message", message, "location", location);
	}

	public static String GetCityPost(Context cont, String account, String city, String num, String numperpage) {
		return post(URLInterfaces.get_city_post, "account", account, "city", city, "num", num, "numperpage", numperpage);
	}

	public static String GetPostNumber(Context cont, String account) {
		return post(URLInterfaces.get_post_number, "account", account);
	}

	public static String QueryPost(Context cont, String account, String num, String numperpage) {
		return post(URLInterfaces.query_post, "account", account, "num", num, "numperpage", numperpage);
	}

	public static String GetTripAds(Context cont) {
		return post(URLInterfaces.get_trip_ads);
	}

	public static String ApplyForPeers(Context cont, String account, String id, String accompany) {
		return post(URLInterfaces.apply_for_peers, "account", account, "id", id, "accompany", accompany);
	}

	public static String CancelPeers(Context cont, String id, String account, String accompany) {
		return post(URLInterfaces.cancel_peers, "id", id, "account", account, "accompany", accompany);
	}

	public static String QueryPeers(Context cont, String account) {
		return post(URLInterfaces.query_peers, "account", account);
	}

	public static String AskTheFellow(Context cont, String account) {
		return post(URLInterfaces.ask_the_fellow, "account", account);
	}

	public static String TravelUpdate(Context cont) {
		return post(URLInterfaces.travel_update);
	}

	public static String GetKefu(Context cont) {
		return post(URLInterfaces.get_kefu);
	}

	public static String PostDate(Context cont, String style, String account, String destination, String address, String rel, String message, String datetime, String object, String mapX, String mapY, String datatype, String bz) {
		// Every argument becomes a field of the same name; a null argument is sent as an empty
		// value and is not left out.
		return post(URLInterfaces.post_date, "style", style, "account", account, "destination", destination, "address", address, "rel", rel, "message", message, "datetime", datetime, "object", object, "mapX", mapX, "mapY", mapY, "datatype", datatype, "bz", bz);
	}

	public static String PostTravel(Context cont, String account, String destination, String message, String datetime, String object, String mapX, String mapY, String startplace, String people, String vehicle, String bz) {
		// Shares post_date with PostDate and differs only in the fields it sends: it adds
		// startplace, people and vehicle and leaves out style, address, rel and datatype.
		return post(URLInterfaces.post_date, "account", account, "destination", destination, "message", message, "datetime", datetime, "object", object, "mapX", mapX, "mapY", mapY, "startplace", startplace, "people", people, "vehicle", vehicle, "bz", bz);
	}

	public static String GetCityList(Context cont) {
		return post(URLInterfaces.get_city_list);
	}

	public static String GetDateInfo(Context cont, String account, String num, String numperpage, String mapX, String mapY, String record1, String record2) {
		// Paging goes by num and numperpage, both sent as strings.
		return post(URLInterfaces.get_date_info, "account", account, "num", num, "numperpage", numperpage, "mapX", mapX, "mapY", mapY, "record1", record1, "record2", record2);
	}

	public static String FilterDateInfo(Context cont, String account, String num, String numperpage, String type, String time, String sex, String age, String job, String mapX, String mapY) {
		return post(URLInterfaces.filter_date_info, "account", account, "num", num, "numperpage", numperpage, "type", type, "time", time, "sex", sex, "age", age, "job", job, "mapX", mapX, "mapY", mapY);
	}

	public static String GetJumpUrl(Context cont) {
		return post(URLInterfaces.get_jump_url);
	}

	public static String GetMyDate(Context cont, String account, String num, String numperpage) {
		return post(URLInterfaces.get_my_date, "account", account, "num", num, "numperpage", numperpage);
	}

	public static String GetSignUpInfo(Context cont, String account, String num, String numperpage) {
		return post(URLInterfaces.get_signup_info, "account", account, "num", num, "numperpage", numperpage);
	}

	public static String DeleteMyDate(Context cont, String arrays) {
		// arrays is sent as one field value, so any list must already be joined into a single
		// string.
		return post(URLInterfaces.delete_my_date, "arrays", arrays);
	}

	public static String StopMyDate(Context cont, String noteid, String memo) {
		// memo is sent even when it is null, as an empty value.
		return post(URLInterfaces.stop_my_date, "noteid", noteid, "memo", memo);
	}

	public static String getBrowserInfo(Context cont, String noteid, String num, String numperpage) {
		return post(URLInterfaces.get_browser_info, "noteid", noteid, "num", num, "numperpage", numperpage);
	}

	public static String getCommentInfo(Context cont, String noteid, String num, String numperpage) {
		return post(URLInterfaces.get_comment_info, "noteid", noteid, "num", num, "numperpage", numperpage);
	}

	public static String SendComment(Context cont, String noteid, String discuss, String message) {
		return post(URLInterfaces.send_comment, "noteid", noteid, "discuss", discuss, "message", message);
	}

	public static String BrowserIncrease(Context cont, String noteid, String browse) {
		return post(URLInterfaces.browser_increase, "noteid", noteid, "browse", browse);
	}

	public static String SignUp(Context cont, String noteid, String account, String accompany) {
		return post(URLInterfaces.sign_up, "noteid", noteid, "account", account, "accompany", accompany);
	}

	public static String CancelSignUp(Context cont, String noteid, String accompany) {
		return post(URLInterfaces.cancel_sign_up, "noteid", noteid, "accompany", accompany);
	}

	public static String QueryDateInfo(Context cont, String noteIds, String account) {
		// noteIds goes out as a single field, as arrays does in DeleteMyDate.
		return post(URLInterfaces.query_date_info, "noteIds", noteIds, "account", account);
	}
}
