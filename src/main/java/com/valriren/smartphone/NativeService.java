/*
 * Relays the SIP stack's invite events as the app's own call-state broadcast for as long as the
 * service lives. The receiver is registered in onCreate and unregistered in onDestroy. The service
 * cannot be bound.
 */
package com.valriren.smartphone;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;

/**
 * The smartphone SDK's background service, which keeps the SIP engine running and reports each
 * call's state as "EVNET_SEND_CALL_BROADCAST" with "call_state" 64 incoming, 65 ringing, 66
 * connected, 67 terminated.
 */
public class NativeService extends Service {
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The stack's event details travel as the embedded parcelable extra.
			NgnInviteEventArgs args = intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
			int state;
			switch (args.getEventType()) {
			case INCOMING:
				state = 64;
				break;
			case RINGING:
				state = 65;
				break;
			case CONNECTED:
				state = 66;
				break;
			case TERMINATED:
				state = 67;
				break;
			// Other invite event types are dropped without a broadcast.
			default:
				return;
			}
			Intent call = new Intent("EVNET_SEND_CALL_BROADCAST");
			call.putExtra("call_state", state);
			sendBroadcast(call);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(receiver, new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Null, so clients can start the service but not bind to it.
		return null;
	}
}
