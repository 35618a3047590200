/*
 * A shared fixture for the call tests. The constructor starts stub servers, adds the signed-in
 * user, resets the ICallApplication static fields the screens read, and registers a contacts
 * provider. Static helpers add phone contacts, open the dial tab, press keypad keys and find
 * ListView rows by their text. Screens opened through open or next are kept, so stop can pause,
 * stop and destroy them before it stops the servers.
 */
package com.lorvario.icalldate.call;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider2;
import com.lorvario.icalldate.ICallApplication;
import com.lorvario.icalldate.MainActivity;
import com.lorvario.icalldate.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServers;

/** What the call tests share: the servers with the signed-in user, the phone's contacts, the dial tab. */
public class CallsHost {
	public static final String ME = "13905100001";
	public final StubServers servers;
	/**
	 * Every controller opened through open, in order, for stop to close.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	public CallsHost() throws Exception {
		servers = StubServers.start();
		servers.state.addUser(ME, "123456", "我", "0", "1990-1-1");
		ICallApplication.USERNAME = ME;
		ICallApplication.PASSWORD = "123456";
		// Set fresh for each host, so these statics start from known values in every test.
		ICallApplication.CONTACTS = new HashMap<String, String>();
		ICallApplication.mCallLoglist = new ArrayList<>();
		ICallApplication.isCalllogResume = true;
		ICallApplication.isFirst = true;
		// Registers the contacts provider under the com.android.contacts authority, so contact()
		// writes through ContactsContract as on a device.
		Robolectric.setupContentProvider(ContactsProvider2.class, "com.android.contacts");
	}

	/** A contact in the phone's address book. */
	public static void contact(String name, String number) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An empty raw contact is inserted first, and its id ties both data rows below to it.
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		// The values object is reused. StructuredName.DISPLAY_NAME and Phone.NUMBER are both the
		// data1 column, so putting the number replaces the name, and RAW_CONTACT_ID carries over.
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, values);
		// the app's contacts observer hears of the change on the main thread
		idle();
	}

	/** The main screen on its dial tab, the call log loaded. */
	public static MainActivity dialTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// showTab(3) selects the fourth of the main screen's tabs, the dial tab.
		main.showTab(3);
		idle();
		return main;
	}

	/**
	 * Indexed by digit value: '7' - '0' is 7, which gives key_7.
	 */
	private static final int[] DIGITS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5,
			R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9 };

	/** Presses the keypad keys of a screen: digits, '*' and '#'. */
	public static void type(Activity screen, String keys) {
		for (char key : keys.toCharArray()) {
			// Only digits, '*' and '#' are allowed. For example, 'a' gives index 49 and an
			// ArrayIndexOutOfBoundsException.
			screen.findViewById(key == '*' ? R.id.key_xin : key == '#' ? R.id.key_jin : DIGITS[key - '0']).performClick();
		}
	}

	/** The screen from opened next, which must be of type. */
	public <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent from the screen's queue, so each started
		// screen is opened once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Opens a screen; stop() closes it, as the system would when it finishes. */
	public <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup takes the activity through create, start, postCreate, resume and visible.
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		screens.add(screen);
		return screen.get();
	}

	/**
	 * The text views a row may hold; the first one found gives the row its text.
	 */
	private static final int[] ROW_TEXTS = { R.id.tv_contact_name, R.id.person_name, R.id.tv_kefu };

	/** The list's rows by their text: a contact's or a call's name, a section's title, the service line. */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(row(list, i)));
		}
		return rows;
	}

	public static View row(ListView list, int position) {
		// Builds the row through the adapter with no view to reuse, so the list need not be laid
		// out or scrolled.
		return list.getAdapter().getView(position, null, list);
	}

	/** The row whose text is name. */
	public static View row(ListView list, String name) {
		// An unknown name gives index -1, which is passed on to the adapter.
		return row(list, rows(list).indexOf(name));
	}

	private static String text(View row) {
		for (int id : ROW_TEXTS) {
			TextView text = (TextView) row.findViewById(id);
			if (text != null) {
				return text.getText().toString();
			}
		}
		// A row with none of these views counts as empty text.
		return "";
	}

	public static void idle() {
		// Runs the main looper over one second of simulated time, so tasks posted with delays of
		// up to a second also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public void stop() {
		for (ActivityController<?> screen : screens) {
			// The screens are closed first, then the servers are stopped.
			screen.pause().stop().destroy();
		}
		servers.stop();
	}
}
