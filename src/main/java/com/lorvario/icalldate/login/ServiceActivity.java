/*
 * Shows the terms of service text, read from a raw resource, under a title bar whose back button
 * closes the screen.
 */
package com.lorvario.icalldate.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvario.icalldate.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** The terms of service, opened from the registration screen. */
public class ServiceActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		((TextView) findViewById(R.id.title_name)).setText(R.string.register_terms);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			InputStream in = getResources().openRawResource(R.raw.terms);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// All bytes are gathered before decoding, so a multi-byte UTF-8 character split across
			// two 4096-byte reads is still decoded whole; the loop ends when read returns -1 at
			// the end of the resource.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			((TextView) findViewById(R.id.tv_terms)).setText(out.toString("UTF-8"));
		} catch (Exception e) {
			// On any failure the text view keeps whatever text the layout gave it.
			e.printStackTrace();
		}
	}
}
