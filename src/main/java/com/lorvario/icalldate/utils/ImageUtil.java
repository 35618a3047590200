/*
 * Finds the file behind a picked picture, decodes it scaled down to spare memory, and writes
 * bitmaps as JPEG. The JPEGs go into the per-user head picture folder, the same folder that
 * ImageDownloadTask writes and Utils.displayLocalImg reads.
 */
package com.lorvario.icalldate.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorvario.icalldate.ICallApplication;

import java.io.File;
import java.io.FileOutputStream;

/** Head pictures: where a picked picture lies, reading it, and saving it where the upload reads it. */
public class ImageUtil {

	/** The file behind a picked picture's Uri (a file Uri or a media row). */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Any other Uri is looked up through the content resolver, asking only for the DATA
		// column, which holds the file path.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null, and the finally block closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The picture at path, shrunk to at most about 480 pixels a side. */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the picture's size, without allocating its pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Halves in powers of two until the longer side fits. For 2000x1500, 2000 becomes 1000,
		// then 500, then 250, so sample is 8 and the picture decodes at about 250x187. An
		// unreadable file leaves the sizes at -1, so the loop stops at once.
		while (Math.max(options.outWidth, options.outHeight) / sample > 480) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void SaveBitmap(Bitmap bitmap, String fileName) {
		// The folder is taken from the signed-in user in ICallApplication.USERNAME.
		SaveHeadPic(bitmap, ICallApplication.USERNAME, fileName);
	}

	/** Writes bitmap as JPEG to &lt;storage&gt;/icalldate/headpic/&lt;username&gt;/&lt;fileName&gt;. */
	public static void SaveHeadPic(Bitmap bitmap, String username, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/icalldate/headpic/" + username);
		dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			// Quality is 90 of 100. A write error is only logged, so the caller can't tell whether
			// the file exists.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
