/*
 * Tests the main screen against the content server the tests start. It covers the page each tab
 * loads, the category strip filled by the list fetches, the sync of the picture cache, and the
 * actions of the tabs, the menu and the back key. The tab buttons are found by the ids 9521 to
 * 9525, and the strip is read as the trimmed texts of the children of linearLayoutMenu. Strip
 * contents arrive from a worker, so assertStrip runs the main looper until they match, while the
 * loaded url is read directly from the WebView shadow.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTest {

	private MainActivity main;

	private MainActivity start() {
		return main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private String loaded() {
		// The last url passed to loadUrl, whether by a tab, a strip entry or a followed link.
		return shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private TextView strip(int i) {
		return (TextView) ((LinearLayout) main.findViewById(R.id.linearLayoutMenu)).getChildAt(i);
	}

	/** Waits for the strip to show these texts, as the list fetch answers. */
	private void assertStrip(String... texts) throws InterruptedException {
		waitUntil(() -> Arrays.equals(texts, stripTexts()));
		// Asserting after the wait makes a timeout report both arrays instead of passing silently.
		assertArrayEquals(texts, stripTexts());
	}

	private String[] stripTexts() {
		LinearLayout strip = main.findViewById(R.id.linearLayoutMenu);
		String[] texts = new String[strip.getChildCount()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = strip(i).getText().toString().trim();
		}
		return texts;
	}

	@Test
	public void homeLoadsPageAndStripAndOpensDetailLinks() throws Exception {
		start();
		// The home tab starts out with the checked background.
		assertEquals(R.drawable.checked, shadowOf(main.findViewById(R.id.linearLayout03).getBackground()).getCreatedFromResId());
		assertEquals(URL + "ws/app/home?id=1", loaded());
		assertStrip("关于我们", "营业时间");
		strip(1).performClick();
		assertEquals(Color.GRAY, strip(1).getCurrentTextColor());
		// The tapped entry turns gray and the others return to black.
		assertEquals(Color.BLACK, strip(0).getCurrentTextColor());
		assertEquals(URL + "ws/getModuleContent?id=2", loaded());

		WebView web = main.findViewById(R.id.webView1);
		// A product link is taken away from the WebView (the override returns true) and opened in
		// FirmInfoActivity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "ws/showProduct?id=1"));
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(FirmInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(URL + "ws/showProduct?id=1", detail.getStringExtra("url"));
		// A home-page link instead loads in place and starts no screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "ws/app/home?id=1&page=2");
		assertEquals(URL + "ws/app/home?id=1&page=2", loaded());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void syncInsertsMissingUpdatesRenamedAndDeletesDroppedPictures() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		cache(controller.get(), 1, "5", "logo.png");
		cache(controller.get(), 2, "108", "guide1.png");
		// The cache starts with class 1 named "5", class 2 named "108" and "999", and no class 3;
		// names are the pictures' byte counts.
		cache(controller.get(), 2, "999", "logo.png");
		main = controller.setup().get();
		// A log entry under the tag OK is taken as the sign that the sync has finished.
		assertTrue(waitUntil(() -> !ShadowLog.getLogsForTag("OK").isEmpty()));
		assertArrayEquals(new String[] { "126" }, cachedNames(main, 1));
		// "108" is kept, "999" is dropped, "122" is added, and class 1's "5" is replaced by "126".
		assertArrayEquals(new String[] { "108", "122" }, cachedNames(main, 2));
		assertArrayEquals(new String[] { "105" }, cachedNames(main, 3));
	}

	@Test
	public void headerShowsCachedLogo() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		cache(controller.get(), 3, "105", "logo.png");
		main = controller.setup().get();
		// With a cached logo, the header gets a fixed height and shows the logo decoded as a
		// bitmap.
		assertEquals(48, main.findViewById(R.id.linearLayout03).getLayoutParams().height);
		assertEquals(64, ((BitmapDrawable) main.findViewById(R.id.linearLayout03).getBackground()).getBitmap().getWidth());
	}

	@Test
	public void newsTabFillsStripWithAllAndClasses() throws Exception {
		start().findViewById(9522).performClick();
		assertEquals(URL + "ws/app/app4?id=1", loaded());
		// The news strip starts with 全部, which reloads the tab's whole list.
		assertStrip("全部", "店内活动", "行业资讯");
		strip(2).performClick();
		// A news class entry loads that class's page by its classid.
		assertEquals(URL + "ws/app/newsClass?classid=2", loaded());
		strip(0).performClick();
		assertEquals(URL + "ws/app/app4?id=1", loaded());
	}

	@Test
	public void productsTabFillsStripAndLoadsClassPages() throws Exception {
		start().findViewById(9523).performClick();
		assertEquals(URL + "ws/app/getall_ktv?id=1", loaded());
		assertStrip("全部", "包厢", "酒水");
		strip(1).performClick();
		assertEquals(URL + "ws/app/getByClass1_ktv?id=1&classid=1", loaded());
		// A fresh screen's home tab fills the strip with the home modules again.
		start().findViewById(9521).performClick();
		assertEquals(URL + "ws/app/home?id=1", loaded());
		assertStrip("关于我们", "营业时间");
	}

	@Test
	public void listFetchesDoNotWaitForServer() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
		// Neither setup nor any of the three list tabs may block the UI thread on the server.
		assertNoWaitForServer(controller::setup);
		main = controller.get();
		for (int tab = 9521; tab <= 9523; tab++) {
			View button = main.findViewById(tab);
			assertNoWaitForServer(button::performClick);
		}
	}

	@Test
	public void messageTabAsksForLoginThenOpensReply() {
		start().findViewById(9524).performClick();
		// Without a stored user id, the message tab only asks the user to log in.
		assertEquals("请先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
		// Once an id is stored, the same tab opens the reply screen.
		new sharedPreferenceData().saveUserId(main, 3L);
		main.findViewById(9524).performClick();
		assertEquals(ReplyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(9525).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitMenuFinishesEveryRegisteredScreen() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		start();
		// Menu item 1 runs exit, which also finishes a separate MoreActivity that registered
		// earlier.
		shadowOf(main).clickMenuItem(1);
		assertTrue(main.isFinishing());
		assertTrue(more.isFinishing());
	}

	@Test
	public void backKeyForgetsLoginAndExits() {
		start();
		sharedPreferenceData sd = new sharedPreferenceData();
		sd.saveUserId(main, 3L);
		sd.saveUserName(main, "amy");
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key resets the stored id to -1 and the name to null before finishing.
		assertEquals(-1, sd.getUserId(main));
		assertNull(sd.getUserName(main));
		assertTrue(main.isFinishing());
	}

	@Test
	public void storedColourPaintsTheBars() {
		// The colour is stored before setup through an activity that was never started, and both
		// screens paint their bars from it.
		new sharedPreferenceData().saveColor(Robolectric.buildActivity(MainActivity.class).get(), 3);
		start();
		View bar = main.findViewById(R.id.RelativeLayout1);
		assertEquals(R.drawable.color3, shadowOf(bar.getBackground()).getCreatedFromResId());
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(R.drawable.color3, shadowOf(more.findViewById(R.id.RelativeLayout0).getBackground()).getCreatedFromResId());
	}
}
