/*
 * Keeps an Engine as the SIP stack's shared engine: getInstance replaces any stored engine that is
 * not an Engine, or sets one when there is none.
 */
package com.valriren.smartphone;

import org.doubango.ngn.NgnEngine;

/** The SDK's SIP engine: registration, configuration and contacts of the SIP stack. */
public class Engine extends NgnEngine {

	public static Engine getInstance() {
		if (!(sInstance instanceof Engine)) {
			sInstance = new Engine();
		}
		return (Engine) sInstance;
	}
}
