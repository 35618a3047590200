/*
 * Part of the replacement servers (see HttpStub): what the HTTP and IM replacements share, in
 * memory. Accounts are keyed by "86" + phone number; each is a JSON object of its profile fields
 * and password. Files (head pictures, uploads) are kept by the path they are served under.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class StubState {
	public final Map<String, JSONObject> accounts = new ConcurrentHashMap<String, JSONObject>();
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	/** The account of "86" + phone, or null. */
	public JSONObject account(String account86) {
		return account86 == null ? null : accounts.get(account86);
	}

	/** Adds a registered account with a complete profile, as a test or the start needs one. */
	public JSONObject addUser(String phone, String password, String nickName, String sex, String birthday) throws Exception {
		JSONObject a = Accounts.newAccount(password);
		a.put("nickName", nickName).put("sex", sex).put("day", birthday).put("age", Accounts.age(birthday))
				.put("region", "无锡").put("sign", "").put("job", "0").put("isCompleted", "1");
		accounts.put("86" + phone, a);
		return a;
	}

	/** The invitations by SMS the app reported, each "sender>receiver". */
	public final List<String> invites = new CopyOnWriteArrayList<String>();
}
