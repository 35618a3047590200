/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * registration with the softswitch.
 */
package org.doubango.ngn.services;

import android.content.Context;

public interface INgnSipService {
	boolean register(Context context);

	boolean unRegister();

	boolean isRegistered();
}
