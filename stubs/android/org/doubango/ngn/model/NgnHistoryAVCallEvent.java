/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * a voice or video call in the call history.
 */
package org.doubango.ngn.model;

import org.doubango.ngn.media.NgnMediaType;

public class NgnHistoryAVCallEvent extends NgnHistoryEvent {
	public NgnHistoryAVCallEvent(boolean isVideo, String remoteParty) {
		super(isVideo ? NgnMediaType.AudioVideo : NgnMediaType.Audio, remoteParty);
	}
}
