/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which is part of
 * the device and not of the SDK: contacts kept in memory, each a raw contact with a name and phone
 * numbers. It answers the phone list (data/phones), the lookup by number (phone_lookup) and the
 * inserts of ContactsContract's raw_contacts and data (name and phone rows). A host registers it
 * for the authority (under Robolectric: Robolectric.setupContentProvider).
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ContactsProvider2 extends ContentProvider {
	/** Raw contact id to its name (index 0) and numbers. */
	private final Map<Long, List<String>> contacts = new TreeMap<Long, List<String>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("raw_contacts")) {
			long id = contacts.size() + 1;
			List<String> contact = new ArrayList<String>();
			contact.add("");
			contacts.put(id, contact);
			return ContentUris.withAppendedId(uri, id);
		}
		List<String> contact = contacts.get(values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
		String type = values.getAsString(ContactsContract.Data.MIMETYPE);
		if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
			contact.set(0, values.getAsString(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
		} else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
			contact.add(values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
		}
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// Returns the passed uri, not the new data row's uri as the platform provider does.
		return uri;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		boolean lookup = path.get(0).equals("phone_lookup");
		MatrixCursor cursor = new MatrixCursor(lookup ? new String[] { "display_name" }
				: new String[] { "_id", "raw_contact_id", "display_name", "data1" });
		long row = 0;
		for (Map.Entry<Long, List<String>> contact : contacts.entrySet()) {
			List<String> fields = contact.getValue();
			for (String number : fields.subList(1, fields.size())) {
				row++;
				if (!lookup) {
					cursor.addRow(new Object[] { row, contact.getKey(), fields.get(0), number });
				} else if (number.replaceAll("[ -]", "").equals(path.get(1))) {
					cursor.addRow(new Object[] { fields.get(0) });
				}
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing, unlike the platform provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates nothing, unlike the platform provider.
		return 0;
	}
}
