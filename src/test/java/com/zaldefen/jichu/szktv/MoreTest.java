/*
 * Drives the more screen under Robolectric. Each row click is checked by the activity it starts
 * and the extras it passes. A login result and a saved user name are checked against the greeting
 * they produce. The update offer is followed through cancel, a failed download, and a download
 * that starts the installer. The helpers open and screen turn a row id into the class name of the
 * started activity, and every update test calls awaitOffer before it touches the dialog. The last
 * test reads the update descriptor through XmlParser directly, with no screen.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.zaldefen.jichu.szktv.util.XmlParser;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class MoreTest extends AppTest {

	/**
	 * Set afresh by each test that uses open, since open clicks views on whatever activity this
	 * holds.
	 */
	private MoreActivity more;

	/**
	 * Clicks the view with the given id and returns the next activity the screen started. It
	 * returns null when the click started none, and the login test relies on that.
	 */
	private Intent open(int row) {
		more.findViewById(row).performClick();
		return shadowOf(more).getNextStartedActivity();
	}

	/** Waits for the update offer, which shows once the screen has read the descriptor. */
	private static void awaitOffer() throws InterruptedException {
		// Both calls fetch the latest dialog, so an earlier dialog that is no longer showing does
		// not satisfy the wait.
		assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void itemsOpenTheirScreens() {
		// Robolectric's setup runs create, start and resume, so the rows have their click
		// listeners before the test clicks them.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), screen(open(R.id.RelativeLayout1)));
		assertEquals(FavoriteActivity.class.getName(), screen(open(R.id.RelativeLayout2)));
		// The company info row and the weixin row both open FirmInfoActivity, so only the url and
		// title extras tell them apart.
		Intent info = open(R.id.RelativeLayout3);
		assertEquals(FirmInfoActivity.class.getName(), screen(info));
		assertEquals(URL + "ws/firminfo?id=1", info.getStringExtra("url"));
		assertEquals("公司简介", info.getStringExtra("title"));
		assertEquals(MapLayerActivity.class.getName(), screen(open(R.id.RelativeLayout4)));
		assertEquals(CallActivity.class.getName(), screen(open(R.id.RelativeLayout5)));
		assertEquals(ReplyActivity.class.getName(), screen(open(R.id.RelativeLayout6)));
		Intent weixin = open(R.id.RelativeLayout7);
		assertEquals(FirmInfoActivity.class.getName(), screen(weixin));
		assertEquals(URL + "ws/app/weixin.jsp?id=1", weixin.getStringExtra("url"));
		// The back view finishes this screen instead of starting another.
		more.findViewById(R.id.back).performClick();
		assertTrue(more.isFinishing());
	}

	@Test
	public void loginGreetsTheUserAndHidesTheLoginItem() {
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.RelativeLayout1).performClick();
		Intent login = shadowOf(more).getNextStartedActivity();
		// The user name comes back as the result's data Uri, and the greeting checked next shows
		// that the screen reads it from there.
		shadowOf(more).receiveResult(login, Activity.RESULT_OK, new Intent(null, Uri.parse("amy")));
		assertEquals("欢迎您  amy", ((TextView) more.findViewById(R.id.textView1)).getText().toString());
		// Once a user is known, the login row starts nothing, so open returns null.
		assertNull(open(R.id.RelativeLayout1));

		// A name saved in preferences, with no login result at all, is enough for a freshly built
		// screen to greet that user and hide the login row.
		new sharedPreferenceData().saveUserName(more, "bob");
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("欢迎您  bob", ((TextView) more.findViewById(R.id.textView1)).getText().toString());
		assertNull(open(R.id.RelativeLayout1));
	}

	@Test
	public void mapScreenShowsTheMapView() {
		MapLayerActivity map = Robolectric.buildActivity(MapLayerActivity.class).setup().get();
		assertTrue(map.findViewById(R.id.bmapView) instanceof MapView);
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
		// The download is written to external storage, so the state is marked mounted here. The
		// apk checked below is taken from Environment.getExternalStorageDirectory().
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		awaitOffer();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
		assertEquals("是否更新版本？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted(more);
		// The installer intent must point at zj.apk in external storage with the package-archive
		// type. Its length must equal that of stubs/server/zj.apk, which shows the whole download
		// was written.
		File apk = new File(Environment.getExternalStorageDirectory(), "zj.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(new File("stubs/server/zj.apk").length(), apk.length());
	}

	@Test
	public void updateCheckDoesNotWaitForServer() throws Exception {
		assertNoWaitForServer(() -> Robolectric.buildActivity(MoreActivity.class).setup());
	}

	@Test
	public void cancelClosesTheUpdateDialog() throws Exception {
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		awaitOffer();
		// press comes from AppTest and returns the dialog. After cancel, that dialog must be
		// closed and no activity started.
		assertFalse(press(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void failedDownloadClosesTheProgress() throws Exception {
		// Unlike the install test, this one does not mark external storage mounted before setup.
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		awaitOffer();
		press(AlertDialog.BUTTON_POSITIVE);
		// Fetched right after the positive press, the latest dialog is the progress the screen
		// shows during the download. It must show first and then close, with no installer started.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertTrue(waitUntil(() -> !progress.isShowing()));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void xmlParserReadsTheUpdateDescriptor() throws Exception {
		// A fresh parser is built for each value. The url must sit under the same URL base that
		// the other tests use.
		assertEquals(2, new XmlParser().getVersion());
		assertEquals(URL + "zj.apk", new XmlParser().getUrl());
	}
}
