/*
 * Starts the replacement servers on this machine (see HttpStub) and points the app at them: the
 * HTTP one through the standard proxy settings.
 */
package stubserver;

public class StubServers {
	public final StubState state = new StubState();
	public final HttpStub http = new HttpStub(state);

	public static StubServers start() throws Exception {
		StubServers servers = new StubServers();
		int port = servers.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return servers;
	}

	public void stop() {
		http.stop();
	}
}
