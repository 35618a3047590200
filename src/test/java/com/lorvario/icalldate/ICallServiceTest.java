/*
 * Robolectric tests of the IM login that ICallService drives against stub servers. The first test
 * signs in through the login screen and checks four things: the service is started, the IM login
 * succeeds, the login fills the global IM identity, and stopping the host stops the IM controller
 * service. The second test checks that a wrong password and an unreachable server both end in
 * login code -1, each with its own message. Each test gets fresh servers seeded with one user and
 * a fresh ImHost, and tearDown stops both.
 */
package com.lorvario.icalldate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.lorvario.icalldate.login.LoginActivity;
import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.ImHost;
import com.valriren.taojinim.service.impl.ImMessageControllerService;
import com.valriren.taojinim.util.IMGlobalEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ICallServiceTest {
	private StubServers servers;
	private ImHost host;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		servers = StubServers.start();
		servers.state.addUser("13905100001", "secret1", "小林", "0", "1990-04-01");
		host = new ImHost();
	}

	@After
	public void tearDown() {
		servers.stop();
		host.stop();
	}

	@Test
	public void signInStartsImWhichLogsInAndStopsAtExit() throws Exception {
		// The account is keyed by the number with 86 in front, unlike the plain login name typed
		// below.
		servers.state.account("8613905100001").put("headImg", "headimg/13905100001.jpg");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("13905100001");
		((EditText) login.findViewById(R.id.login_password)).setText("secret1");
		login.findViewById(R.id.login).performClick();
		// Clicking login only asks Android to start ICallService, and Robolectric records that
		// start without running the service. So the test waits for the record and then starts the
		// service itself through the host.
		Wait.until(() -> shadowOf(app).getAllStartedServices().stream()
				.anyMatch(started -> ICallService.class.getName().equals(started.getComponent().getClassName())));

		host.startICallService();
		// The host records 200 as the login code on success. The state, uid and nickname
		// assertions below read globals that the login sets.
		Wait.until(() -> host.loginCode() == 200);
		assertEquals(17, IMGlobalEnv.IMClientState);
		assertEquals(servers.im.uid("13905100001"), IMGlobalEnv.FromUid);
		assertEquals("小林", IMGlobalEnv.NickName);
		// the friends tab asks for the friend list as soon as it shows
		assertTrue(ImClient.getInstance(app).getImChatService().fetchFriendList());

		// Stopping the host must stop the IM controller service, and the next line checks it as
		// the next stop Robolectric recorded.
		host.stop();
		assertEquals(ImMessageControllerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordAndNoServerAreReported() {
		// There is no sign-in screen here. The credentials go straight into the application's
		// static fields, which the service reads when it starts IM.
		ICallApplication.USERNAME = "13905100001";
		ICallApplication.PASSWORD = "wrong";
		host.startICallService();
		Wait.until(() -> host.loginCode() == -1);
		// host.logins keeps every login broadcast in order. The last one carries the failure text
		// in im_logininfo.
		assertEquals("密码错误", host.logins.get(host.logins.size() - 1).getStringExtra("im_logininfo"));

		// The servers are down and the recorded logins are cleared, so the next wait sees only the
		// result of the new attempt.
		servers.stop();
		host.logins.clear();
		ICallService.getInstance().startIM();
		Wait.until(() -> host.loginCode() == -1);
		assertEquals("连接服务器失败", host.logins.get(host.logins.size() - 1).getStringExtra("im_logininfo"));
		// After the failed connection the client state is 18, not the 17 seen after a successful
		// login.
		assertEquals(18, IMGlobalEnv.IMClientState);
	}
}
