/*
 * A JUnit rule that runs before each test to start the stub servers and seed three accounts. It
 * makes the first two of them friends, signs the app's IM service in as the first, and connects
 * the other two as socket peers on the app's IM port. After each test it closes the peers, then
 * the host, then the servers. Tests name accounts by the number constants and reach their IM ids
 * through uid.
 */
package com.lorvario.icalldate.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;
import com.lorvario.icalldate.Wait;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.ImHost;
import com.valriren.taojinim.ImPeer;
import com.valriren.taojinim.bean.FriendsInfor;

import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * What the IM screens' tests start from (a rule): the replacement servers with three accounts, the
 * app's user 小林 signed in to IM, her friend 小周 and the stranger 小吴, the two others on sockets.
 */
public class ImUsers extends ExternalResource {
	public static final String ME = "13905100001", FRIEND = "13905100002", STRANGER = "13905100003";
	public StubServers servers;
	public ImHost host;
	public ImPeer friend, stranger;
	private final Application app = RuntimeEnvironment.getApplication();

	@Override
	protected void before() throws Exception {
		servers = StubServers.start();
		servers.state.addUser(ME, "secret1", "小林", "1", "1990-04-01");
		servers.state.addUser(FRIEND, "secret2", "小周", "0", "1991-08-12");
		servers.state.addUser(STRANGER, "secret3", "小吴", "0", "1988-01-30");
		servers.im.befriend(ME, FRIEND);
		// The static credentials are assigned before the service starts. The wait below then holds
		// until the host reports login code 200.
		ICallApplication.USERNAME = ME;
		ICallApplication.PASSWORD = "secret1";
		host = new ImHost();
		host.startICallService();
		Wait.until(() -> host.loginCode() == 200);
		// The peers read the same port resource the app connects with, so both sides meet on one
		// stub IM server.
		int port = Integer.parseInt(app.getString(R.string.ucksype_im_port));
		friend = new ImPeer(port, FRIEND, "secret2");
		stranger = new ImPeer(port, STRANGER, "secret3");
	}

	/** The app's user signs out of IM and, once the test has done what it does meanwhile, signs in again. */
	public void awayWhile(Runnable meanwhile) throws Exception {
		host.stop();
		meanwhile.run();
		// A fresh host replaces the stopped one, so anything holding the old users.host must read
		// the field again.
		host = new ImHost();
		host.startICallService();
		Wait.until(() -> host.loginCode() == 200);
	}

	public String uid(String account) {
		return servers.im.uid(account);
	}

	/** The chat with the friend, as the friends tab opens it once the friend list has come. */
	public MessageIntoActivity openChat() {
		// The friend list reaches the local database only some time after sign-in. With one seeded
		// friend, element 0 is that friend's entry.
		Wait.until(() -> !friends().isEmpty());
		Intent intent = new Intent(app, MessageIntoActivity.class).putExtra("chattype", 10).putExtra("friendsInfor", friends().get(0));
		return Robolectric.buildActivity(MessageIntoActivity.class, intent).setup().get();
	}

	/** The main screen on its friends tab. */
	public static FragmentActivity friendsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.showTab(2);
		// Idling the main looper lets anything posted during showTab run before the activity is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	public List<FriendsInfor> friends() {
		return ImClient.getInstance(app).getImFriendsService().loadFriendsFromDB(ME);
	}

	@Override
	protected void after() {
		// close may throw a checked exception that after cannot declare, so it is rethrown as an
		// AssertionError to fail the test.
		try {
			friend.close();
			stranger.close();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		host.stop();
		servers.stop();
	}
}
