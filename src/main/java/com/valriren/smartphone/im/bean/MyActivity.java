/*
 * Base screen that receives IM messages only while it is in the foreground: it registers with the
 * shared ImClient in onResume and leaves in onPause. Each message map is rebuilt into one command
 * line for the subclass.
 */
package com.valriren.smartphone.im.bean;

import android.app.Activity;

import com.valriren.taojinim.ImClient;
import com.valriren.taojinim.service.IMessageListener;
import com.valriren.taojinim.util.CommandParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 跟随IM消息的界面: 在前台时收到IM服务转来的每条消息, 以协议行 "&lt;cmd=NAME&gt;&lt;key=value&gt;..." 交给 getMessage
 */
public abstract class MyActivity extends Activity implements IMessageListener, ImClient.OnIMstartListener {
	@Override
	protected void onResume() {
		super.onResume();
		ImClient client = ImClient.getInstance(getApplicationContext());
		// Lets onIMstart repeat the message registration when the IM starts after this screen has
		// resumed.
		client.registerIMstartListener(this);
		client.registerMessageListener(this);
	}

	@Override
	protected void onPause() {
		ImClient client = ImClient.getInstance(getApplicationContext());
		// Both registrations are undone before pausing (the start listener by setting null), so a
		// paused screen gets no messages.
		client.registerIMstartListener(null);
		client.unRegisterMessageListener(this);
		super.onPause();
	}

	/** IM在界面打开后才启动 */
	@Override
	public void onIMstart() {
		ImClient.getInstance(getApplicationContext()).registerMessageListener(this);
	}

	@Override
	public void onMessage(Map<String, String> messageMap) {
		// Keys and values alternate as key1, value1, key2 and so on, in the map's iteration order.
		List<String> keyValues = new ArrayList<String>();
		for (Map.Entry<String, String> entry : messageMap.entrySet()) {
			keyValues.add(entry.getKey());
			keyValues.add(entry.getValue());
		}
		getMessage(CommandParser.build(keyValues.toArray(new String[keyValues.size()])));
	}

	public abstract void getMessage(String msg);
}
