/*
 * Loads the given page in a WebView and keeps every link inside it. The first link to a /poi/ page
 * is fetched on a background thread instead of being opened. Its raw text goes through handler
 * back to the main thread, which pulls the title and address out with Utils.getXmlContent and then
 * finishes.
 */
package com.lorvario.icalldate.date;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvario.icalldate.R;
import com.lorvario.icalldate.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Picks the place of a date on the venue site: shows the page given as "meituan" (restaurants,
 * cinemas or KTVs by "type" 1, 2, 3) and, when the user opens a venue (a /poi/ page), returns
 * result 40 with its name ("restaurant", the page title), "address" and "url".
 */
public class LocationChooseActivity extends Activity {
	private static final String[] TITLES = { "选择地点", "选择餐厅", "选择影院", "选择KTV" };
	/**
	 * Set before the fetch starts, so the result carries the address of the page that was read.
	 */
	private String venueUrl;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String page = (String) msg.obj;
			String restaurant = Utils.getXmlContent(page, "title");
			// An empty title counts as a failed load: the toast shows and the activity stays open.
			if (restaurant.equals("")) {
				Toast.makeText(LocationChooseActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("restaurant", restaurant);
			intent.putExtra("address", Utils.getXmlContent(page, "address"));
			intent.putExtra("url", venueUrl);
			setResult(40, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// A missing type reads as 0, and a type of 4 or more falls back to the first title, so no
		// index past the end of TITLES is used.
		int type = getIntent().getIntExtra("type", 0);
		((TextView) findViewById(R.id.title_name)).setText(TITLES[type < TITLES.length ? type : 0]);
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("/poi/")) {
					choose(url);
				} else {
					view.loadUrl(url);
				}
				// Returning true keeps the WebView from handling the link itself; it is either
				// loaded again in this view or passed to choose.
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("meituan"));
	}

	/** Reads the venue's page and returns its name and address. */
	private void choose(final String url) {
		venueUrl = url;
		new Thread() {
			public void run() {
				Message msg = new Message();
				// Starts as "" so that a failed fetch still posts a message and handler always
				// runs.
				msg.obj = "";
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					// The page is decoded as UTF-8, whatever charset it declares.
					msg.obj = out.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
