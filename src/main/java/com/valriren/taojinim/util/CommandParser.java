/*
 * Converts between one protocol line and an ordered key/value map. build writes the pairs with
 * escaping and parser reads them back, so a value holding angle brackets, percent signs or
 * newlines survives the round trip unchanged.
 */
package com.valriren.taojinim.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析 "&lt;key=value&gt;&lt;key=value&gt;..." 形式的命令(IM协议的一行也是这个形式),
 * 值中的 % &lt; &gt; 换行 以 %25 %3C %3E %0A %0D 转义
 */
public class CommandParser {
	public static Map<String, String> parser(String command) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// Text outside the angle brackets is skipped, and a '<' with no closing '>' ends parsing.
		int start = command.indexOf('<');
		while (start >= 0) {
			int end = command.indexOf('>', start);
			if (end < 0) {
				break;
			}
			String pair = command.substring(start + 1, end);
			int eq = pair.indexOf('=');
			// A pair with no '=' or with an empty key is skipped. The split is at the first '=',
			// so values may contain '='.
			if (eq > 0) {
				map.put(pair.substring(0, eq), unescape(pair.substring(eq + 1)));
			}
			start = command.indexOf('<', end);
		}
		return map;
	}

	/** 组成一行命令: 键值交替 */
	public static String build(String... keyValues) {
		StringBuilder sb = new StringBuilder();
		// A trailing key with no value is dropped. For example, build("cmd", "MESSAGE", "msg",
		// "a<b") gives "<cmd=MESSAGE><msg=a%3Cb>".
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append('<').append(keyValues[i]).append('=').append(escape(keyValues[i + 1])).append('>');
		}
		return sb.toString();
	}

	private static String escape(String value) {
		// '%' is escaped first so that a literal "%3C" in a value becomes "%253C" and is not read
		// back as '<'. A null value becomes an empty string.
		return value == null ? "" : value.replace("%", "%25").replace("<", "%3C").replace(">", "%3E")
				.replace("\n", "%0A").replace("\r", "%0D");
	}

	private static String unescape(String value) {
		// "%25" is undone last, so "%253C" turns back into "%3C" and not into '<'.
		return value.replace("%3C", "<").replace("%3E", ">").replace("%0A", "\n").replace("%0D", "\r")
				.replace("%25", "%");
	}
}
