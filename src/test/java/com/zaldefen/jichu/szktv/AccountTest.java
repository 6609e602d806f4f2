/*
 * Drives the login, registration and posting screens against the content server the tests start.
 * Each test checks the toast that answers a click, whether the screen finishes, and what is stored
 * in shared preferences. tap records the toast count before clicking and runs the main looper
 * until a newer toast appears, so each step reads the answer to its own click. Tests that stop the
 * server restart it in a finally block, so later tests still find port 8787. assertNoWaitForServer
 * checks that a click returns while the server accepts connections but never answers.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.ContentServer;

public class AccountTest extends AppTest {

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	/** Taps the button and waits for the toast that answers it. */
	private static String tap(Activity activity, int button) throws InterruptedException {
		// Counting before the click means a toast shown by an earlier step can't satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(button).performClick();
		// waitUntil gives up after ten seconds without failing; the assertions on the returned
		// text do the failing.
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String register(String account, String password) throws InterruptedException {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(register, R.id.editText1, account);
		type(register, R.id.editText2, password);
		// A fixed phone number, so only the account and the password vary between calls.
		type(register, R.id.editText5, "13800000000");
		String toast = tap(register, R.id.RelativeLayout2);
		// The form must finish exactly when the toast reports success, and stay open for every
		// other answer.
		assertEquals(toast.equals("注册成功！"), register.isFinishing());
		return toast;
	}

	private static LoginActivity login(String account, String password) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.editText1, account);
		type(login, R.id.editText2, password);
		// The toast text is dropped here; callers read ShadowToast themselves.
		tap(login, R.id.RelativeLayout1);
		return login;
	}

	@Test
	public void registeredAccountLogsInAndIsStored() throws Exception {
		assertEquals("注册成功！", register("amy", "pw1"));
		LoginActivity login = login("amy", "pw1");
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// A successful login returns the account name as the result intent's data.
		assertEquals("amy", shadowOf(login).getResultIntent().getData().toString());
		sharedPreferenceData sd = new sharedPreferenceData();
		assertEquals("amy", sd.getUserName(login));
		assertTrue(sd.getUserId(login) > 0);
		assertTrue(ContentServer.requests.toString().contains("/ws/login"));
		// The password must not appear in any request the server logged.
		assertFalse(ContentServer.requests.toString().contains("pw1"));
	}

	@Test
	public void wrongOrEmptyLoginIsRefused() throws Exception {
		register("bob", "pw2");
		assertFalse(login("bob", "nope").isFinishing());
		assertEquals("用户名或者密码错误！", ShadowToast.getTextOfLatestToast());
		LoginActivity empty = login("", "");
		assertEquals("用户名或者密码错误！", ShadowToast.getTextOfLatestToast());
		// A refused login leaves no user name stored.
		assertEquals(null, new sharedPreferenceData().getUserName(empty));
		empty.findViewById(R.id.RelativeLayout2).performClick();
		// RelativeLayout2 on the login screen opens the registration screen.
		assertEquals(RegisterActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		// With empty fields, a login click must still return without waiting for an answer.
		assertNoWaitForServer(() -> empty.findViewById(R.id.RelativeLayout1).performClick());
	}

	@Test
	public void registrationErrors() throws Exception {
		assertEquals("用户名和密码不能为空！", register("carl", ""));
		assertEquals("注册成功！", register("dora", "pw"));
		// Registering a name that already exists is refused with its own message.
		assertEquals("该用户名已存在！", register("dora", "other"));
		// A blank account name gets the generic failure, not the empty-field message.
		assertEquals("注册失败！", register(" ", "pw"));
		ContentServer.stop();
		try {
			// With the server stopped, registration reports that it can't connect.
			assertEquals("无法连接至服务器!", register("erin", "pw"));
		} finally {
			ContentServer.start(8787);
		}
		RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(form, R.id.editText1, "erin");
		type(form, R.id.editText2, "pw");
		// Here the phone field is left empty, and the click must still return without waiting for
		// the server.
		assertNoWaitForServer(() -> form.findViewById(R.id.RelativeLayout2).performClick());
	}

	@Test
	public void postedMessageShowsOnTheUsersPage() throws Exception {
		// Stores user id 42 through an activity that was never started, so the reply screen opens
		// as that user.
		new sharedPreferenceData().saveUserId(Robolectric.buildActivity(ReplyActivity.class).get(), 42L);
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		type(reply, R.id.editText1, "包厢预订");
		// The ampersand checks that the user's page shows the text escaped, as "&amp;".
		type(reply, R.id.editText2, "周六晚上 & 八位");
		assertEquals("发表成功！", tap(reply, R.id.RelativeLayout1));
		assertTrue(reply.isFinishing());
		reply.findViewById(R.id.RelativeLayout2).performClick();
		Intent page = shadowOf(reply).getNextStartedActivity();
		assertEquals(FirmInfoActivity.class.getName(), page.getComponent().getClassName());
		// The page address carries the stored user id 42 as humanId.
		assertEquals(URL + "ws/app/app2?id=1&humanId=42", page.getStringExtra("url"));
		String html = new String(new URL(page.getStringExtra("url")).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html.contains("包厢预订") && html.contains("周六晚上 &amp; 八位"));
	}

	@Test
	public void postingErrors() throws Exception {
		ReplyActivity reply = Robolectric.buildActivity(ReplyActivity.class).setup().get();
		type(reply, R.id.editText1, "标题");
		// Only the title is filled, so the local empty check answers.
		assertEquals("主题和内容不能为空!", tap(reply, R.id.RelativeLayout1));
		type(reply, R.id.editText2, "  ");
		// Whitespace-only content is not caught by the local empty check; the post itself fails
		// and the screen stays open.
		assertEquals("发表失败！", tap(reply, R.id.RelativeLayout1));
		assertFalse(reply.isFinishing());
		ContentServer.stop();
		try {
			type(reply, R.id.editText2, "内容");
			assertEquals("无法连接至服务器!", tap(reply, R.id.RelativeLayout1));
		} finally {
			ContentServer.start(8787);
		}
		// A failure to connect also leaves the reply screen open for another try.
		assertFalse(reply.isFinishing());
		assertNoWaitForServer(() -> reply.findViewById(R.id.RelativeLayout1).performClick());
	}
}
