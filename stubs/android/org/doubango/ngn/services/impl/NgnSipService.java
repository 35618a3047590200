/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * registration. No softswitch is reached: registering succeeds when the configuration holds an
 * identity and a proxy, and each step is broadcast as a NgnRegistrationEventArgs.
 */
package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.events.NgnRegistrationEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.utils.NgnConfigurationEntry;

public class NgnSipService implements INgnSipService {
	private boolean mRegistered;
	private Context mContext;

	/**
	 * Broadcasts both events and settles the result before returning, unlike the stack, whose
	 * REGISTRATION_OK arrives later, once the softswitch answers.
	 */
	public boolean register(Context context) {
		mContext = context.getApplicationContext();
		broadcast(NgnRegistrationEventTypes.REGISTRATION_INPROGRESS);
		INgnConfigurationService configuration = NgnEngine.getInstance().getConfigurationService();
		mRegistered = !TextUtils.isEmpty(configuration.getString(NgnConfigurationEntry.IDENTITY_IMPI, ""))
				&& !TextUtils.isEmpty(configuration.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, ""));
		broadcast(mRegistered ? NgnRegistrationEventTypes.REGISTRATION_OK : NgnRegistrationEventTypes.REGISTRATION_NOK);
		return mRegistered;
	}

	public boolean unRegister() {
		if (!mRegistered) {
			return false;
		}
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_INPROGRESS);
		mRegistered = false;
		broadcast(NgnRegistrationEventTypes.UNREGISTRATION_OK);
		return true;
	}

	public boolean isRegistered() {
		return mRegistered;
	}

	private void broadcast(NgnRegistrationEventTypes type) {
		Intent intent = new Intent(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnRegistrationEventArgs(type));
		mContext.sendBroadcast(intent);
	}
}
