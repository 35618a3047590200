/*
 * Replacement of the app's HTTP servers, which can't be had here: the addresses in URLInterfaces,
 * the picture host under /icextension/ and the area lookup. It listens on this machine and the
 * app reaches it through the standard proxy settings (http.proxyHost/http.proxyPort), so the app
 * keeps its URLs; it answers by path. Each area registers its endpoints in its own class and keeps
 * its data in StubState, in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HttpStub {
	/** One endpoint: the answer is a String, a JSONObject or the bytes of a file. */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** A request's form fields or query, its uploaded files and its JSON body. */
	public static class Request {
		public final String path;
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();
		public JSONObject json;

		Request(String path) {
			this.path = path;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public final StubState state;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private HttpServer server;

	public HttpStub(StubState state) {
		this.state = state;
		Accounts.register(this);
		Approach.register(this);
		Meetings.register(this);
		Calls.register(this);
		More.register(this);
		Dates.register(this);
	}

	/** Answers requests whose path is path (the host is ignored). */
	public void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public int start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getRawPath();
		Request request = new Request(path);
		byte[] reply;
		int status = 200;
		try {
			parse(exchange, request);
			Endpoint endpoint = endpoints.get(path);
			Object answer;
			if (endpoint != null) {
				answer = endpoint.answer(request);
			} else {
				answer = state.files.get(path);
			}
			if (answer == null) {
				status = 404;
				reply = "not found".getBytes("UTF-8");
			} else {
				reply = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			reply = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private static void parse(HttpExchange exchange, Request request) throws Exception {
		form(exchange.getRequestURI().getRawQuery(), request);
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || body.length == 0) {
			return;
		}
		if (type.startsWith("application/json")) {
			request.json = new JSONObject(new String(body, "UTF-8"));
		} else if (type.startsWith("multipart/form-data")) {
			multipart(body, "--" + type.substring(type.indexOf("boundary=") + 9), request);
		} else {
			form(new String(body, "UTF-8"), request);
		}
	}

	private static void form(String text, Request request) throws Exception {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Request request) throws Exception {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			String name = head.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
			if (head.contains("filename=")) {
				request.files.put(name, value.getBytes("ISO-8859-1"));
			} else {
				request.params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
			}
		}
	}

	private static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** The usual reply: {errcode, errmsg}. */
	public static JSONObject reply(String errcode, String errmsg) throws Exception {
		return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
	}
}
