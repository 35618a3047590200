/*
 * Fetches an image over HTTP off the main thread and writes it as headpic.jpg in a folder named
 * after a user. execute must get the URL first and the username second. The Boolean result is true
 * only when the whole copy finished.
 */
package com.lorvario.icalldate.utils;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a user's head picture (url, username) to &lt;storage&gt;/icalldate/headpic/&lt;username&gt;/headpic.jpg,
 * where the screens look for it.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Boolean> {
	private final String type;

	public ImageDownloadTask(String type) {
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[1] names the folder. mkdirs also creates the icalldate and headpic folders the
		// first time, and does nothing when they already exist.
		File dir = new File(Environment.getExternalStorageDirectory() + "/icalldate/headpic/" + params[1]);
		dir.mkdirs();
		try {
			InputStream in = new URL(params[0]).openStream();
			FileOutputStream out = new FileOutputStream(new File(dir, "headpic.jpg"));
			byte[] buf = new byte[8192];
			// Copies in 8 KB chunks until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
