/*
 * Tests the guide screen and its pager, with public pictures placed in the picture cache before
 * the activity is set up. guide(n) caches n class-2 pictures through the controller before setup,
 * so onCreate finds them. swipe sends a down event, four evenly spaced moves and an up event, and
 * the duration decides whether the release counts as a fling. The tests follow the pages, the dots
 * that mark them, the listener calls, and the flag set by swiping onward from the last page.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.zaldefen.jichu.szktv.util.MyScrollLayout;
import com.zaldefen.jichu.szktv.util.OnViewChangeListener;
import com.zaldefen.jichu.ytkc.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GuideTest extends AppTest {

	private GuideActivity guide(int pictures) throws Exception {
		ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class);
		for (int i = 1; i <= pictures; i++) {
			// Class 2 marks public pictures in the cache; the name only has to differ between
			// rows.
			cache(controller.get(), 2, "p" + i, "guide" + i + ".png");
		}
		return controller.setup().get();
	}

	/** A horizontal swipe from fromX to toX over the given time. */
	private static void swipe(MyScrollLayout layout, float fromX, float toX, long millis) {
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 4; i++) {
			// Moves at quarter steps: from 50 to 300 they are 112.5, 175, 237.5 and 300.
			float x = fromX + (toX - fromX) * i / 4;
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 4, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void pagesAndDotsFollowTapsAndSwipesThenOpenMain() throws Exception {
		GuideActivity guide = guide(2);
		MyScrollLayout pages = guide.findViewById(R.id.ScrollLayout);
		LinearLayout dots = guide.findViewById(R.id.llayout);
		assertEquals(2, pages.getChildCount());
		assertEquals(2, dots.getChildCount());
		// The dot of the current page is disabled and the others are enabled.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());

		dots.getChildAt(1).performClick();
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(pages.getChildAt(1).getBackground() != null);

		// Moving 250 pixels in 20 ms is far past the fling threshold, so the pager flings back to
		// page 0 and the guide stays open.
		swipe(pages, 50, 300, 20);
		assertFalse(dots.getChildAt(0).isEnabled());
		assertNull(shadowOf(guide).getNextStartedActivity());

		swipe(pages, 300, 50, 20);
		// The first leftward fling reaches the last page; the second goes past it and opens the
		// main screen.
		swipe(pages, 300, 50, 20);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void skipImageOpensMain() throws Exception {
		GuideActivity guide = guide(2);
		guide.findViewById(R.id.ImageView1).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noPublicPicturesOpensMainAtOnce() throws Exception {
		GuideActivity guide = guide(0);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void scrollLayoutKeepsToItsPagesAndFlagsOnlyPastTheLast() throws Exception {
		MyScrollLayout pages = guide(2).findViewById(R.id.ScrollLayout);
		List<Integer> told = new ArrayList<>();
		pages.SetOnViewChangeListener(new OnViewChangeListener() {
			public void OnViewChange(int view) {
				told.add(view);
			}
		});
		swipe(pages, 50, 300, 20);
		// Snapping to -1 clamps to page 0, which is already current, so the listener hears
		// nothing.
		pages.snapToScreen(-1);
		assertEquals(0, told.size());
		// A slow 100 pixel drag stays under half a page and snaps back without a change.
		swipe(pages, 300, 200, 1000);
		assertEquals(0, told.size());
		// A slow 200 pixel drag passes half a page and settles on page 1.
		swipe(pages, 300, 100, 1000);
		assertEquals(1, (int) told.get(0));
		assertFalse(pages.isScrollflag());
		// A fling onward from the last page sets the flag, and because the flag counts as a
		// change, the listener hears page 1 again.
		swipe(pages, 300, 50, 20);
		assertTrue(pages.isScrollflag());
		assertEquals(1, (int) told.get(1));
	}
}
