/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * a call session. No media or network: the session keeps its state and broadcasts each change as
 * a NgnInviteEventArgs (ACTION_INVITE_EVENT). A session leaves getSession once it has ended, and
 * its call goes into the history then. The far end's part (ringing, answering, hanging up, a call
 * to this phone) is played through incoming() and remote(), as the softswitch would report it.
 */
package org.doubango.ngn.sip;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.model.NgnHistoryAVCallEvent;
import org.doubango.ngn.model.NgnHistoryEvent;

public class NgnAVSession {
	private static final Map<Long, NgnAVSession> SESSIONS = new ConcurrentHashMap<Long, NgnAVSession>();
	private static final AtomicLong LAST_ID = new AtomicLong();

	private final long mId = LAST_ID.incrementAndGet();
	private final boolean mOutgoing;
	private final NgnMediaType mMediaType;
	private String mRemotePartyUri;
	private NgnInviteEventTypes mState;
	private NgnHistoryEvent mHistoryEvent;
	private boolean mMicrophoneMute;
	private final StringBuilder mDtmf = new StringBuilder();

	private NgnAVSession(boolean outgoing, NgnMediaType mediaType) {
		mOutgoing = outgoing;
		mMediaType = mediaType;
		SESSIONS.put(mId, this);
	}

	public static NgnAVSession createOutgoingSession(NgnMediaType mediaType) {
		return new NgnAVSession(true, mediaType);
	}

	/** The live session with this id, or null when there is none or it has ended. */
	public static NgnAVSession getSession(long id) {
		return SESSIONS.get(id);
	}

	public static Collection<NgnAVSession> getSessions() {
		return new ArrayList<NgnAVSession>(SESSIONS.values());
	}

	/** The far end: a call from remoteUri to this phone (INCOMING). */
	public static NgnAVSession incoming(String remoteUri) {
		NgnAVSession session = new NgnAVSession(false, NgnMediaType.Audio);
		session.mRemotePartyUri = remoteUri;
		session.mHistoryEvent = new NgnHistoryAVCallEvent(false, remoteUri);
		session.mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Missed);
		session.changeState(NgnInviteEventTypes.INCOMING, "Incoming call");
		return session;
	}

	/** The far end reports RINGING, CONNECTED (answered) or TERMINATED (hung up, or a failure phrase). */
	public void remote(NgnInviteEventTypes state, String phrase) {
		changeState(state, phrase);
	}

	public long getId() {
		return mId;
	}

	public String getRemotePartyUri() {
		return mRemotePartyUri;
	}

	public NgnInviteEventTypes getState() {
		return mState;
	}

	public boolean makeCall(String remoteUri) {
		mRemotePartyUri = remoteUri;
		mHistoryEvent = new NgnHistoryAVCallEvent(mMediaType != NgnMediaType.Audio, remoteUri);
		mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Outgoing);
		changeState(NgnInviteEventTypes.INPROGRESS, "Call In Progress");
		return true;
	}

	public boolean acceptCall() {
		if (mOutgoing || mState != NgnInviteEventTypes.INCOMING) {
			return false;
		}
		mHistoryEvent.setStatus(NgnHistoryEvent.StatusType.Incoming);
		changeState(NgnInviteEventTypes.CONNECTED, "Call Connected");
		return true;
	}

	public boolean hangUpCall() {
		changeState(NgnInviteEventTypes.TERMINATED, "Call Terminated");
		return true;
	}

	public boolean isMicrophoneMute() {
		return mMicrophoneMute;
	}

	public void setMicrophoneMute(boolean mute) {
		mMicrophoneMute = mute;
	}

	public void setSpeakerphoneOn(boolean on) {
		NgnApplication.getAudioManager().setSpeakerphoneOn(on);
	}

	/** Sends a key: 0-9, 10 for '*', 11 for '#'. */
	public boolean sendDTMF(int digit) {
		mDtmf.append("0123456789*#".charAt(digit));
		return true;
	}

	/** The keys sent in this call. */
	public String getDtmf() {
		return mDtmf.toString();
	}

	private synchronized void changeState(NgnInviteEventTypes state, String phrase) {
		if (mState == NgnInviteEventTypes.TERMINATED) {
			return;
		}
		mState = state;
		if (state == NgnInviteEventTypes.CONNECTED) {
			mHistoryEvent.setStartTime(System.currentTimeMillis());
		} else if (state == NgnInviteEventTypes.TERMINATED) {
			SESSIONS.remove(mId);
			if (mHistoryEvent != null) {
				mHistoryEvent.setEndTime(System.currentTimeMillis());
				NgnEngine.getInstance().getHistoryService().addEvent(mHistoryEvent);
			}
		}
		Context context = NgnApplication.getContext();
		Intent intent = new Intent(NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(mId, state, phrase));
		context.sendBroadcast(intent);
	}
}
