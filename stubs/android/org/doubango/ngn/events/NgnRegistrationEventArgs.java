/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * a registration event, broadcast with ACTION_REGISTRATION_EVENT.
 */
package org.doubango.ngn.events;

import android.os.Parcel;
import android.os.Parcelable;

public class NgnRegistrationEventArgs extends NgnEventArgs {
	public static final String ACTION_REGISTRATION_EVENT = "org.doubango.ngn.events.NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT";

	private final NgnRegistrationEventTypes mEventType;

	public NgnRegistrationEventArgs(NgnRegistrationEventTypes eventType) {
		mEventType = eventType;
	}

	public NgnRegistrationEventTypes getEventType() {
		return mEventType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEventType.name());
	}

	public static final Parcelable.Creator<NgnRegistrationEventArgs> CREATOR = new Parcelable.Creator<NgnRegistrationEventArgs>() {
		public NgnRegistrationEventArgs createFromParcel(Parcel in) {
			return new NgnRegistrationEventArgs(NgnRegistrationEventTypes.valueOf(in.readString()));
		}

		public NgnRegistrationEventArgs[] newArray(int size) {
			return new NgnRegistrationEventArgs[size];
		}
	};
}
