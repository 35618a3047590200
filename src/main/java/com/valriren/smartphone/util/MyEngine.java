/*
 * Lazily creates one process-wide MyEngine whose two services are built once with it, so every
 * caller shares the same PhoneCallService and its remembered session id.
 */
package com.valriren.smartphone.util;

/** The SDK's call services: voice calls and the call history. */
public class MyEngine {
	private static MyEngine instance;
	private final PhoneCallService phoneCallService = new PhoneCallService();
	private final CallHistoryService callHistoryService = new CallHistoryService();

	public static synchronized MyEngine getInstance() {
		if (instance == null) {
			instance = new MyEngine();
		}
		return instance;
	}

	public PhoneCallService getPhoneCallService() {
		return phoneCallService;
	}

	public CallHistoryService getCallHistoryService() {
		return callHistoryService;
	}
}
