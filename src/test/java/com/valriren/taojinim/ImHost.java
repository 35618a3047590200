/*
 * Construct it before any call to ImClient.getInstance in a test, because the constructor resets
 * the singleton and the IM globals. startICallService then creates both services in the order they
 * depend on each other. loginCode reads what the login broadcasts, and stop ends both services at
 * most once.
 */
package com.valriren.taojinim;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorvario.icalldate.ICallService;
import com.valriren.taojinim.service.impl.ImMessageControllerService;
import com.valriren.taojinim.util.IMGlobalEnv;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for IM under Robolectric, which records started and bound services but creates
 * none: creates the ICallService the app started after sign-in and the IM service ImClient binds,
 * and hands the binding over as Android would. Also clears what a process keeps between tests
 * (the ImClient of an earlier test's application, the IM state).
 */
public class ImHost {
	/**
	 * Every login broadcast since construction, in arrival order; loginCode reads the last one.
	 */
	public final List<Intent> logins = new ArrayList<Intent>();
	private ServiceController<ImMessageControllerService> im;
	private ServiceController<ICallService> service;

	public ImHost() throws Exception {
		// Without this, the static singleton would keep the client of an earlier test's
		// application.
		java.lang.reflect.Field client = ImClient.class.getDeclaredField("mIMClient");
		client.setAccessible(true);
		client.set(null, null);
		IMGlobalEnv.IMClientState = 0;
		IMGlobalEnv.FromUid = "";
		IMGlobalEnv.ChatID = 0;
		IMGlobalEnv.onlineFriendsUid.clear();
		Application app = RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				logins.add(intent);
			}
		}, new IntentFilter("com.valriren.taojinim.loginmessage"));
	}

	/** Creates ICallService (started by the sign-in) and the IM service it binds. */
	public ICallService startICallService() {
		Application app = RuntimeEnvironment.getApplication();
		// The binder is mapped before ICallService is created, because ICallService binds the IM
		// service when it starts.
		im = Robolectric.buildService(ImMessageControllerService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ImMessageControllerService.class),
				im.get().onBind(null));
		service = Robolectric.buildService(ICallService.class).create();
		return service.get();
	}

	/** The last login broadcast's code (200 signed in, -1 failed), or 0 before any. */
	public int loginCode() {
		return logins.isEmpty() ? 0 : logins.get(logins.size() - 1).getIntExtra("im_logincode", 0);
	}

	/** Stops ICallService (at exit) and the IM service it stopped. */
	public void stop() {
		// service is null before startICallService and after a stop, so a test that never signed
		// in, or a second stop, destroys nothing.
		if (service != null) {
			// what the IM service posted is handled while ICallService still runs, as in the app
			shadowOf(android.os.Looper.getMainLooper()).idle();
			service.destroy();
			im.destroy();
			service = null;
		}
	}
}
