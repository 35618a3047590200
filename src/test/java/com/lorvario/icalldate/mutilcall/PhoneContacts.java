package com.lorvario.icalldate.mutilcall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/** The phone's contacts for a test: the phone rows QueryContacts reads (name, number). */
public class PhoneContacts extends ContentProvider {
	private static String[][] rows;

	/** Puts these name, number pairs in the phone's contacts. */
	public static void set(String[]... contacts) {
		rows = contacts;
		Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "display_name", "data1", "raw_contact_id" });
		for (int i = 0; i < rows.length; i++) {
			cursor.addRow(new Object[] { i + 1, rows[i][0], rows[i][1], String.valueOf(i + 1) });
		}
		return cursor;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
