/*
 * Stand-in for the doubango SIP stack (org.doubango.tinyWRAP), which is native and can't be had
 * here: the stack's codec setting.
 */
package org.doubango.tinyWRAP;

public class SipStack {
	private static int sCodecs;

	/**
	 * Only keeps the mask, which nothing here reads, and always returns true; the tinyWRAP method
	 * hands the mask to the native stack and returns the stack's result.
	 */
	public static boolean setCodecs_2(int codecs) {
		sCodecs = codecs;
		return true;
	}
}
