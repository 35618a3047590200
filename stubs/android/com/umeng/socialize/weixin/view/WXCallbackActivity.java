/*
 * Stand-in for the Umeng social share SDK (com.umeng.socialize): the screen WeChat calls back
 * after a share; with no WeChat here it only closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
