/*
 * Starts the replacement servers on this machine (see HttpStub and ImStub) and points the app at
 * them: the HTTP one through the standard proxy settings, the IM one on the port res/values gives
 * the app (ucksype_im_port).
 */
package stubserver;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {
	public final StubState state = new StubState();
	public final HttpStub http = new HttpStub(state);
	public final ImStub im = new ImStub(state);

	public static StubServers start() throws Exception {
		StubServers servers = new StubServers();
		int port = servers.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		servers.im.start(imPort());
		return servers;
	}

	/** The IM server's port as res/values gives it to the app. */
	public static int imPort() throws Exception {
		String strings = new String(Files.readAllBytes(Paths.get("res/values/strings_im.xml")), "UTF-8");
		Matcher port = Pattern.compile("name=\"ucksype_im_port\">(\\d+)<").matcher(strings);
		port.find();
		return Integer.parseInt(port.group(1));
	}

	public void stop() {
		http.stop();
		im.stop();
	}
}
