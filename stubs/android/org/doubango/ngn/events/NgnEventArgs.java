/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the base of the events the stack broadcasts; the event travels in the intent under EXTRA_EMBEDDED.
 */
package org.doubango.ngn.events;

import android.os.Parcelable;

public abstract class NgnEventArgs implements Parcelable {
	public static final String EXTRA_EMBEDDED = "EXTRA_EMBEDDED";

	@Override
	public int describeContents() {
		return 0;
	}
}
