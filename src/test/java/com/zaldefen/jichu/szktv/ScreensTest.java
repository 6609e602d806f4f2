/*
 * Exercises four screens under Robolectric. The contacts screen lists phones and dials the one
 * confirmed. The favourites screen opens bookmarks by tap and deletes them by long press. An empty
 * favourites list shows a toast. The web page screen loads its url, keeps followed links in its
 * WebView and saves the current page as a bookmark. The bookmark helper writes rows before a
 * screen is set up, so the screen reads them at create. Confirmations go through AppTest's press,
 * and the title of the dialog it returns is checked.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldefen.jichu.szktv.util.bookMarkItem;
import com.zaldefen.jichu.szktv.util.bookmarkDataBase;
import com.zaldefen.jichu.ytkc.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

	@Test
	public void contactsListPhonesAndCallTheTappedOne() throws Exception {
		CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
		LinearLayout list = call.findViewById(R.id.LinearLayout1);
		// Four children for two phones: the phone rows sit at indexes 0 and 2, so the views at 1
		// and 3 are not phone rows.
		assertTrue(waitUntil(() -> list.getChildCount() == 4));
		LinearLayout first = (LinearLayout) list.getChildAt(0), second = (LinearLayout) list.getChildAt(2);
		assertEquals("前台  075512345678", ((TextView) first.getChildAt(2)).getText().toString());
		assertEquals("订房热线  13800138000", ((TextView) second.getChildAt(2)).getText().toString());
		// The first row has no background and the second has back2, so the rows differ in
		// background by position.
		assertNull(first.getBackground());
		assertEquals(R.drawable.back2, shadowOf(second.getBackground()).getCreatedFromResId());

		// Tapping a row asks before calling. Confirming starts ACTION_CALL with a tel: Uri holding
		// that row's number.
		second.performClick();
		assertEquals("拨打电话", shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getTitle().toString());
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13800138000", dial.getDataString());
	}

	/**
	 * Inserts one bookmark and closes its connection, so the screen later reads the row through
	 * its own database instance.
	 */
	private static void bookmark(android.app.Activity activity, String name, String link) {
		bookMarkItem item = new bookMarkItem();
		item.setMarkName(name);
		item.setMarkLink(link);
		bookmarkDataBase db = new bookmarkDataBase(activity);
		db.insert(item);
		db.dbClose();
	}

	@Test
	public void favouritesOpenAndDeleteBookmarks() {
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class);
		// The rows are written after buildActivity but before setup, so the list built at create
		// already holds both. The second link has no scheme.
		bookmark(controller.get(), "新闻", "https://localhost:8787/ws/app/app4?id=1");
		bookmark(controller.get(), "微信", "localhost:8787/ws/app/weixin.jsp?id=1");
		FavoriteActivity favorite = controller.setup().get();
		ListView list = favorite.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("微信", list.getAdapter().getItem(1));

		// Position 1 is the second row, 微信, whose link lacks a scheme.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(favorite).getNextStartedActivity();
		assertEquals(FirmInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://localhost:8787/ws/app/weixin.jsp?id=1", open.getStringExtra("url"));
		list.performItemClick(null, 0, 0);
		assertEquals("https://localhost:8787/ws/app/app4?id=1", shadowOf(favorite).getNextStartedActivity().getStringExtra("url"));

		// A long press on the first row, held past the long-press time, asks to delete and opens nothing.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Idling the main looper for a second lets the long-press timer fire before the finger
		// lifts, so the up event does not also count as a tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(favorite).getNextStartedActivity());
		// Confirming removes the first row, so 微信 moves to position 0.
		assertEquals("删除收藏", shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getTitle().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("微信", list.getAdapter().getItem(0));
		// The long-click listener is called directly here, without touch events, and confirming
		// empties the list.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void noFavouritesSaysSo() {
		Robolectric.buildActivity(FavoriteActivity.class).setup();
		// With no rows in the database, the screen shows this toast instead of a list.
		assertEquals("暂无收藏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPageShowsTitleKeepsLinksAndSavesBookmark() {
		Intent intent = new Intent().putExtra("url", URL + "ws/firminfo?id=1").putExtra("title", "公司简介");
		FirmInfoActivity info = Robolectric.buildActivity(FirmInfoActivity.class, intent).setup().get();
		WebView web = info.findViewById(R.id.webView1);
		assertEquals(URL + "ws/firminfo?id=1", shadowOf(web).getLastLoadedUrl());
		assertEquals("公司简介", ((TextView) info.findViewById(R.id.textView1)).getText().toString());
		// The WebViewClient returns true for a followed link and loads it in the same WebView, so
		// no activity is started.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "ws/showProduct?id=2"));
		assertEquals(URL + "ws/showProduct?id=2", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(info).getNextStartedActivity());

		// The bookmark saved is the page loaded last, showProduct?id=2, not the url the screen
		// opened with. The favourites list then shows it at row 0.
		info.findViewById(R.id.RelativeLayout1).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		FavoriteActivity favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = favorite.findViewById(R.id.listView1);
		assertEquals(URL + "ws/showProduct?id=2", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals(URL + "ws/showProduct?id=2", shadowOf(favorite).getNextStartedActivity().getStringExtra("url"));

		info.findViewById(R.id.back).performClick();
		assertTrue(info.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
