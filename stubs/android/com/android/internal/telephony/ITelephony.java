/*
 * Stand-in for the phone's hidden telephony interface (com.android.internal.telephony.ITelephony),
 * which the SDK doesn't publish and whose copy in android-all lacks these members: the ringing
 * call's controls, reached by reflection through TelephonyManager.getITelephony.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	void silenceRinger() throws RemoteException;

	void answerRingingCall() throws RemoteException;
}
