/*
 * Part of the replacement servers (see HttpStub): what the HTTP and IM replacements share, in
 * memory. Accounts are keyed by "86" + phone number; each is a JSON object of its profile fields
 * (sex "1" a woman, "0" a man) and password. Files (head pictures, uploads) are kept by the path
 * they are served under.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StubState {
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Verification codes sent, by "86" + phone. */
	public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/**
	 * Multi-party calls held, which cost details list: each {"uname": "86" + the host's phone,
	 * "MEndTime" "yyyy-MM-dd HH:mm:ss", "MTimeLong" its length as shown, "totalFee" yuan}.
	 */
	public final List<JSONObject> meetingRecords = new CopyOnWriteArrayList<JSONObject>();
	/** The billing stand-in's answer to a payment: unpaid unless a test sets it paid. */
	public volatile boolean paid;

	/** The account of "86" + phone, or null. */
	public JSONObject account(String account86) {
		return account86 == null ? null : accounts.get(account86);
	}

	/** Adds a registered account with a complete profile and the default head picture, as a test or the start needs one. */
	public JSONObject addUser(String phone, String password, String nickName, String sex, String birthday) throws Exception {
		JSONObject a = Accounts.newAccount(password);
		a.put("nickName", nickName).put("sex", sex).put("day", birthday).put("age", Accounts.age(birthday))
				.put("region", "无锡").put("sign", "").put("job", "0").put("isCompleted", "1");
		Accounts.defaultHead(this, a);
		accounts.put("86" + phone, a);
		return a;
	}

	/** Accounts ("86" + phone) whose app is online (signed in to IM, kept by ImStub), so that calls to them are put through. */
	public final Set<String> online = ConcurrentHashMap.newKeySet();
	/** Calls the platform put through (call-backs): account, destinationNumber, startStamp, duration, fee. */
	public final List<JSONObject> callRecords = new CopyOnWriteArrayList<JSONObject>();
	/** Multi-party calls held (see Meetings), by meeting id. */
	public final Map<String, JSONObject> meetings = new ConcurrentHashMap<String, JSONObject>();
	/** The invitations by SMS the app reported, each "sender>receiver". */
	public final List<String> invites = new CopyOnWriteArrayList<String>();
}
