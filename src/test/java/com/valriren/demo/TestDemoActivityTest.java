/*
 * Checks that TestDemoActivity starts NativeService, that registration and each call state show a
 * toast, and that closing the activity stops the service. Robolectric only records the start, so
 * the test creates the service from the recorded intent. After each step it runs the main looper
 * so that posted toasts appear.
 */
package com.valriren.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valriren.smartphone.NativeService;
import com.valriren.smartphone.util.RegisterService;

import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.sip.NgnAVSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestDemoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startsNativeServiceToastsRegistrationAndCallStatesStopsItAtClose() {
		ActivityController<TestDemoActivity> demo = Robolectric.buildActivity(TestDemoActivity.class).setup();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NativeService.class.getName(), started.getComponent().getClassName());
		// the host creates the service Android would start
		ServiceController<NativeService> service = Robolectric.buildService(NativeService.class, started).create();

		new RegisterService().register("8613905100001", "secret", app);
		// Toasts are posted to the main looper, and idling it runs them before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("Register inprogress"));
		assertTrue(ShadowToast.showedToast("Register OK"));

		NgnAVSession call = NgnAVSession.incoming("sip:8613905100002@127.0.0.1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("receiver call"));
		assertTrue(ShadowToast.showedToast("incoming call"));
		call.acceptCall();
		call.hangUpCall();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("call connected"));
		// Only the latest toast is compared exactly, so the terminated toast must come after the
		// connected one.
		assertEquals("call terminated", ShadowToast.getTextOfLatestToast());

		demo.destroy();
		// The activity's destroy stops the service; the test then destroys its own controller to
		// end it.
		assertEquals(NativeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}
}
