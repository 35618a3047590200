/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the stack's settings (NgnConfigurationEntry names them), written and then committed.
 */
package org.doubango.ngn.services;

public interface INgnConfigurationService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	boolean putBoolean(String entry, boolean value);

	boolean commit();

	String getString(String entry, String defaultValue);
}
