/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * SIP address helpers.
 */
package org.doubango.ngn.utils;

public class NgnUriUtils {
	/** The user part of "sip:user@host" (the number), or the address itself when it has none. */
	public static String getDisplayName(String uri) {
		if (uri == null) {
			return "";
		}
		String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
		int at = user.indexOf('@');
		return at < 0 ? user : user.substring(0, at);
	}
}
