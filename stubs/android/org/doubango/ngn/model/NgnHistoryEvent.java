/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * one entry of the call history.
 */
package org.doubango.ngn.model;

import java.io.Serializable;

public class NgnHistoryEvent implements Serializable {
	public enum StatusType {
		Outgoing, Incoming, Missed, Failed
	}
}
