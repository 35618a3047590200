/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * a contact of the phone.
 */
package org.doubango.ngn.model;

public class NgnContact {
	private final String mDisplayName;

	public NgnContact(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}
}
