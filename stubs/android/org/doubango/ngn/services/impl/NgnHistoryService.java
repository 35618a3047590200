/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the call history, kept in a file of the app.
 */
package org.doubango.ngn.services.impl;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.model.NgnHistoryEvent;

public class NgnHistoryService {
	private static final String FILE = "history.out";
	private Context mContext;
	private List<NgnHistoryEvent> mEvents;

	/** The calls, oldest first. */
	public synchronized List<NgnHistoryEvent> getEvents() {
		return new ArrayList<NgnHistoryEvent>(events());
	}

	/** The history of the running app, read from its file the first time. */
	@SuppressWarnings("unchecked")
	private List<NgnHistoryEvent> events() {
		Context context = NgnApplication.getContext();
		if (mContext != context) {
			mContext = context;
			mEvents = new ArrayList<NgnHistoryEvent>();
			try {
				ObjectInputStream in = new ObjectInputStream(context.openFileInput(FILE));
				mEvents.addAll((List<NgnHistoryEvent>) in.readObject());
				in.close();
			} catch (Exception e) {
				// no history yet
			}
		}
		return mEvents;
	}

	public synchronized void addEvent(NgnHistoryEvent event) {
		events().add(event);
		save();
	}

	public synchronized void deleteEvent(NgnHistoryEvent event) {
		events().remove(event);
		save();
	}

	public synchronized void clear() {
		events().clear();
		save();
	}

	private void save() {
		try {
			ObjectOutputStream out = new ObjectOutputStream(mContext.openFileOutput(FILE, Context.MODE_PRIVATE));
			out.writeObject(new ArrayList<NgnHistoryEvent>(mEvents));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
