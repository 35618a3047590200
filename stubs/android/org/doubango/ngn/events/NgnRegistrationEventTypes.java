/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the states of the registration with the softswitch.
 */
package org.doubango.ngn.events;

public enum NgnRegistrationEventTypes {
	REGISTRATION_OK, REGISTRATION_NOK, REGISTRATION_INPROGRESS, UNREGISTRATION_OK, UNREGISTRATION_NOK, UNREGISTRATION_INPROGRESS
}
