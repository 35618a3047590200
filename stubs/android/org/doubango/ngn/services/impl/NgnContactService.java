/*
 * Stand-in for the doubango SIP stack (org.doubango.ngn), which is native and can't be had here:
 * the phone's contacts, looked up by the number of a SIP address.
 */
package org.doubango.ngn.services.impl;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.utils.NgnUriUtils;

public class NgnContactService {
	public NgnContact getContactByUri(String uri) {
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(NgnUriUtils.getDisplayName(uri)));
		Cursor cursor = NgnApplication.getContext().getContentResolver().query(lookup,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		try {
			return cursor != null && cursor.moveToFirst() ? new NgnContact(cursor.getString(0)) : null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
