/*
 * Gives each sign-in test its own StubServers, started before every test and stopped after it,
 * with one registered user whose profile is complete.
 */
package com.lorvario.icalldate.login;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServers;

/** The replacement servers for a sign-in test, with one registered user whose profile is complete. */
public abstract class WithServers {
	protected StubServers servers;

	@Before
	public void startServers() throws Exception {
		servers = StubServers.start();
		servers.state.addUser("13905101234", "secret", "Lin", "1", "1990-5-20");
	}

	@After
	public void stopServers() {
		servers.stop();
	}
}
