package com.lorvario.icalldate;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/** The main screen, opened after sign-in. */
public class MainActivity extends FragmentActivity {
	/** The tab bar; the approach tab hides it while it searches. */
	public static View fragmentTabHost;

	/** Shows or hides the dial pad of the dial tab. */
	public interface ShowKeyboard {
		void show(boolean isShow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		fragmentTabHost = findViewById(android.R.id.tabs);
		ICallApplication.activities.add(this);
	}

	@Override
	protected void onDestroy() {
		ICallApplication.activities.remove(this);
		super.onDestroy();
	}
}
