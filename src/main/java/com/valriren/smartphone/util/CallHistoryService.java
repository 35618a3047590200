/*
 * Forwards every history call to the shared Engine's history service, so the list and its changes
 * belong to the SIP stack; this class holds no state.
 */
package com.valriren.smartphone.util;

import com.valriren.smartphone.Engine;

import java.util.List;

import org.doubango.ngn.model.NgnHistoryEvent;

/** The call history: the SIP calls, which the stack records, and the calls the app adds. */
public class CallHistoryService {

	public void addCallHistory(NgnHistoryEvent event) {
		Engine.getInstance().getHistoryService().addEvent(event);
	}

	public List<NgnHistoryEvent> getAllCallHistory() {
		return Engine.getInstance().getHistoryService().getEvents();
	}

	public void deleteCallHistory(NgnHistoryEvent event) {
		Engine.getInstance().getHistoryService().deleteEvent(event);
	}

	public void deleteAllCallHistory() {
		Engine.getInstance().getHistoryService().clear();
	}
}
