/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * one entry of the call history.
 */
package org.doubango.ngn.model;

import java.io.Serializable;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.utils.NgnUriUtils;

public abstract class NgnHistoryEvent implements Serializable {
	public enum StatusType {
		Outgoing, Incoming, Missed, Failed
	}

	private final NgnMediaType mMediaType;
	private final String mRemoteParty;
	private String mDisplayName;
	private StatusType mStatus;
	private long mStartTime;
	private long mEndTime;

	protected NgnHistoryEvent(NgnMediaType mediaType, String remoteParty) {
		mMediaType = mediaType;
		mRemoteParty = remoteParty;
		mDisplayName = NgnUriUtils.getDisplayName(remoteParty);
		mStartTime = mEndTime = System.currentTimeMillis();
	}

	public NgnMediaType getMediaType() {
		return mMediaType;
	}

	public String getRemoteParty() {
		return mRemoteParty;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public StatusType getStatus() {
		return mStatus;
	}

	public void setStatus(StatusType status) {
		mStatus = status;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		mStartTime = startTime;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
	}
}
