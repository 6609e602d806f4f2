/*
 * Checks the splash screen. On a first start it sets the site id, shows a loading toast, starts
 * the guide and fills picture classes 1 and 3. Built with a class-1 picture already cached, it
 * waits two seconds before the guide, caches nothing in class 3 and shows no toast.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldefen.jichu.szktv.util.Constant;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

	@Test
	public void firstStartCachesBackgroundAndLogoThenOpensGuide() throws Exception {
		// Clearing the id means the "1" asserted next must be set by this splash, not left over
		// from an earlier test.
		Constant.id = null;
		AnimActivity splash = Robolectric.buildActivity(AnimActivity.class).setup().get();
		assertEquals("1", Constant.id);
		assertEquals(320, Constant.displayWidth);
		assertEquals("加载数据中。。。", ShadowToast.getTextOfLatestToast());
		assertEquals(GuideActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		// The pictures are cached after the guide starts, so the test waits for class 1 to fill
		// before comparing names.
		assertTrue(waitUntil(() -> cachedNames(splash, 1).length > 0));
		assertArrayEquals(new String[] { "126" }, cachedNames(splash, 1));
		assertArrayEquals(new String[] { "105" }, cachedNames(splash, 3));
	}

	@Test
	public void splashDoesNotWaitForServerAndStillOpensGuide() throws Exception {
		ActivityController<AnimActivity> controller = Robolectric.buildActivity(AnimActivity.class);
		assertNoWaitForServer(controller::setup);
		assertEquals(GuideActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
	}

	@Test
	public void cachedBackgroundOpensGuideAfterTwoSecondsWithoutNetwork() throws Exception {
		ActivityController<AnimActivity> controller = Robolectric.buildActivity(AnimActivity.class);
		cache(controller.get(), 1, "126", "bg.png");
		AnimActivity splash = controller.setup().get();
		// 1900 ms is short of the two seconds, so nothing has started yet. 200 ms more passes the
		// delay and the guide starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, cachedNames(splash, 3).length);
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
