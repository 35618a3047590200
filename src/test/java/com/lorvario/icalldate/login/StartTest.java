package com.lorvario.icalldate.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent launch() {
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return shadowOf(welcome.get()).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuideThenSignIn_laterLaunchGoesToSignIn() {
		Intent guide = launch();
		assertEquals(InstructionActivity.class.getName(), guide.getComponent().getClassName());
		InstructionActivity instruction = Robolectric.buildActivity(InstructionActivity.class, guide).setup().get();
		instruction.findViewById(com.lorvario.icalldate.R.id.btn_start).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());

		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}
}
