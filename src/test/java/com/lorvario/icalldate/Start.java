/*
 * A runner rather than a check. It starts the stub servers and registers a real
 * ImMessageControllerService binder so screens can bind to it. It then launches the launcher
 * screen, or the activity named by start.activity, and follows each started activity until one
 * starts no other. Finally it prints the visible texts of that screen and of any showing dialog,
 * and renders the screen's decor view into target/start.png.
 */
package com.lorvario.icalldate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvario.icalldate.login.WelcomeActivity;
import com.valriren.taojinim.service.impl.ImMessageControllerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServers;

/**
 * The host's part of starting the program (README): the replacement servers up, the launcher
 * screen (or the activity named by -Dstart.activity) opened, and each screen it opens followed to
 * the first one that stays; that screen's activity and texts are printed and it is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		// The return value is ignored, so the servers stay up for the whole run.
		StubServers.start();
		// the IM service a screen's ImClient binds, created as Android would
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(),
				ImMessageControllerService.class), Robolectric.buildService(ImMessageControllerService.class).create().get().onBind(null));
		// The property must name an Activity subclass, or asSubclass throws ClassCastException.
		Class<? extends Activity> first = Class.forName(System.getProperty("start.activity", WelcomeActivity.class.getName())).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(first).setup().get();
		for (Intent next; ; ) {
			// Three seconds of main-looper time let delayed work posted by the screen run, such as
			// a timed move to the next screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			next = shadowOf(screen).getNextStartedActivity();
			// Stops at the first screen that starts nothing. It also stops at one that starts only
			// an implicit intent, which names no component and so can't be built.
			if (next == null || next.getComponent() == null) {
				break;
			}
			// The next screen is built with the intent that started it, so its extras reach it.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
		System.out.println("screen: " + screen.getClass().getName());
		print(screen.getWindow().getDecorView());
		// getLatestDialog may return a dialog that was already dismissed, hence the isShowing
		// check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			print(dialog.getWindow().getDecorView());
		}
		View root = screen.getWindow().getDecorView();
		// createBitmap throws if the decor view has zero width or height. NATIVE graphics mode
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist relative to the working directory.
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved: target/start.png");
	}

	private static void print(View view) {
		// Only shown, non-empty TextViews are printed. Buttons and EditTexts are TextViews too, so
		// their labels and contents appear as well.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		// A depth-first walk of the view tree, so texts come out in child order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
