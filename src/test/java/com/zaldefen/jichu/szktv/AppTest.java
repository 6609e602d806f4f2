package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zaldefen.jichu.szktv.util.Constant;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;
import com.zaldefen.jichu.ytkc.R;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ContentServer;

/**
 * Starts the stub content server on the port of server_url, sets Constant as the splash does for
 * the later screens, and waits for the app's workers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final String URL = "http://localhost:8787/";

	@BeforeClass
	public static void startServer() throws Exception {
		ContentServer.start(8787);
	}

	@Before
	public void splashValues() {
		Constant.id = RuntimeEnvironment.getApplication().getString(R.string.user_id);
		Constant.displayWidth = 320;
		Constant.displayHeight = 480;
	}

	/** Runs the main looper, letting workers go on, until done holds or ten seconds pass. */
	static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		return false;
	}

	/**
	 * Runs the action while the server takes connections and answers none, until the action
	 * returns or five seconds pass, then drops them: the action must return first.
	 */
	static void assertNoWaitForServer(Runnable action) throws Exception {
		ContentServer.stop();
		ServerSocket silent = new ServerSocket(8787, 50, InetAddress.getLoopbackAddress());
		CountDownLatch returned = new CountDownLatch(1);
		AtomicBoolean dropped = new AtomicBoolean();
		Thread dropper = new Thread(() -> {
			try {
				dropped.set(!returned.await(5, TimeUnit.SECONDS));
				silent.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		dropper.start();
		try {
			action.run();
		} finally {
			returned.countDown();
			dropper.join();
			ContentServer.start(8787);
		}
		assertFalse("the UI thread waited for the server", dropped.get());
	}

	/** The next screen the activity starts, waiting for it. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Presses a button of the latest dialog, and returns the dialog. */
	static AlertDialog press(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static void cache(Activity activity, int classId, String name, String file) throws Exception {
		picItem item = new picItem();
		item.setPicname(name);
		item.setPicbyte(Files.readAllBytes(Paths.get("stubs/server/" + file)));
		item.setClassId(classId);
		picDB db = new picDB(activity);
		db.insert(item);
		db.dbClose();
	}

	static String[] cachedNames(Activity activity, int classId) {
		picDB db = new picDB(activity);
		picItem[] items = db.getAll(classId);
		db.dbClose();
		if (items == null) {
			return new String[0];
		}
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			names[i] = items[i].getPicname();
		}
		return names;
	}
}
