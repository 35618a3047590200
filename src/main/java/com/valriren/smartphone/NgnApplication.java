/*
 * Adds nothing yet: onCreate only runs the SIP stack's application start-up.
 */
package com.valriren.smartphone;

/** The smartphone SDK's application: the app's own application extends it; it starts the SIP stack's. */
public class NgnApplication extends org.doubango.ngn.NgnApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}
}
