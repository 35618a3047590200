/*
 * Drives the SIP stack's voice calls, looking each audio session up by id on every call.
 * mSessionid holds the last call placed, and getmSessionid raises it to the newest live session.
 * setSMute and sendDTMF do nothing for an unknown id, while the other per-call methods use the
 * throwing lookup.
 */
package com.valriren.smartphone.util;

import com.valriren.smartphone.Engine;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;

/**
 * Voice calls by session id. Answering, hanging up and reading the mute state throw for an id
 * that has no live session (an ended call, or -1); getmSessionid gives the current one.
 */
public class PhoneCallService {
	private long mSessionid = -1;

	/** Calls number at the softswitch and returns the new session's id. */
	public long makeVoiceCall(String number) {
		NgnAVSession session = NgnAVSession.createOutgoingSession(NgnMediaType.Audio);
		// The id is stored before dialing, so it is kept even if makeCall fails.
		mSessionid = session.getId();
		String host = Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, "");
		// Example: number 1001 with host h dials sip:1001@h.
		session.makeCall("sip:" + number + "@" + host);
		return mSessionid;
	}

	public boolean acceptCall(long sessionid) {
		return session(sessionid).acceptCall();
	}

	public boolean hangUpCall(long sessionid) {
		return session(sessionid).hangUpCall();
	}

	public boolean isMicrophoneMute(long sessionid) {
		return session(sessionid).isMicrophoneMute();
	}

	public void setSMute(long sessionid, boolean mute) {
		NgnAVSession session = NgnAVSession.getSession(sessionid);
		if (session != null) {
			session.setMicrophoneMute(mute);
		}
	}

	public void setSpeakerPhone(long sessionid, boolean on) {
		session(sessionid).setSpeakerphoneOn(on);
	}

	/** Sends a key of the keypad: 0-9, 10 for '*', 11 for '#'. */
	public void sendDTMF(long sessionid, int code) {
		NgnAVSession session = NgnAVSession.getSession(sessionid);
		if (session != null) {
			session.sendDTMF(code);
		}
	}

	/** The newest live session (a call placed or one coming in), else the last call placed. */
	public long getmSessionid() {
		for (NgnAVSession session : NgnAVSession.getSessions()) {
			// A higher id counts as newer; the remembered id only ever grows here.
			if (session.getId() > mSessionid) {
				mSessionid = session.getId();
			}
		}
		return mSessionid;
	}

	/**
	 * Turns a missing session into an exception that names the id, instead of returning null.
	 */
	private static NgnAVSession session(long sessionid) {
		NgnAVSession session = NgnAVSession.getSession(sessionid);
		if (session == null) {
			throw new IllegalStateException("no call session " + sessionid);
		}
		return session;
	}
}
