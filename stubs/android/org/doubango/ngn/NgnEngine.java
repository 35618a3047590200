/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the engine that holds the stack's services. The services are kept once for the process.
 */
package org.doubango.ngn;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnSipService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnContactService;
import org.doubango.ngn.services.impl.NgnHistoryService;
import org.doubango.ngn.services.impl.NgnSipService;

public class NgnEngine {
	private static final NgnSipService SIP_SERVICE = new NgnSipService();
	private static final NgnConfigurationService CONFIGURATION_SERVICE = new NgnConfigurationService();
	private static final NgnHistoryService HISTORY_SERVICE = new NgnHistoryService();
	private static final NgnContactService CONTACT_SERVICE = new NgnContactService();
	protected static NgnEngine sInstance;

	public static NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	public INgnSipService getSipService() {
		return SIP_SERVICE;
	}

	public INgnConfigurationService getConfigurationService() {
		return CONFIGURATION_SERVICE;
	}

	public NgnHistoryService getHistoryService() {
		return HISTORY_SERVICE;
	}

	public NgnContactService getContactService() {
		return CONTACT_SERVICE;
	}
}
