/*
 * Saves a contact list into a private app file by Java serialization and reads it back. fileSave
 * and getContact must be given the same file name. Neither method throws: failures are swallowed,
 * and a failed read comes back as null.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;

import com.lorvario.icalldate.utils.bean.ContactBean;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Contact lists kept in the app's own files. */
public class FileUtils {

	/** The list saved under fileName, or null when there is none. */
	@SuppressWarnings("unchecked")
	public static List<ContactBean> getContact(Context context, String fileName) {
		try {
			ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName));
			try {
				return (List<ContactBean>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure ends here as null, including a file that was never saved and an object
			// that is not a list.
			return null;
		}
	}

	public static void fileSave(Context context, List<ContactBean> list, String fileName) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
			// Copying into an ArrayList means the written object is always an ArrayList, which is
			// Serializable, whatever List type the caller passed.
			out.writeObject(new ArrayList<ContactBean>(list));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
