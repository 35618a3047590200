/*
 * Tests the welcome screen's routing and the size limit of the image disc cache. launch builds the
 * welcome screen, advances the main looper two seconds and returns whatever activity it started.
 * The first launch shows the guide, whose start button leads to login; a second launch in the same
 * test goes straight to login.
 */
package com.lorvario.icalldate.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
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

		// State left by the first launch changes where the second one goes.
		assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void theImageCacheKeepsWithinItsFiftyMegabytes() throws Exception {
		// The cache is the image loader's disc cache, reached through ImageLoader's singleton.
		DiscCacheAware cache = ImageLoader.getInstance().getDiscCache();
		for (String image : new String[] { "a.jpg", "b.jpg" }) {
			RandomAccessFile file = new RandomAccessFile(cache.get(image), "rw");
			// Each file is set to 30 MB, so the two together make 60 MB, over the 50 MB limit.
			file.setLength(30 * 1024 * 1024);
			file.close();
			// Putting the file registers it with the cache, which may then remove older entries.
			cache.put(image, cache.get(image));
		}
		long size = 0;
		for (File image : cache.get("a.jpg").getParentFile().listFiles()) {
			size += image.length();
		}
		// Summing the cache directory, at most 50 MB must be left, so at least one 30 MB file was
		// removed.
		assertTrue(size <= 50 * 1024 * 1024);
	}
}
