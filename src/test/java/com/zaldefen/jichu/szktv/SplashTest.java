package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.zaldefen.jichu.szktv.util.Constant;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SplashTest extends AppTest {

	@Test
	public void firstStartCachesBackgroundAndLogoThenOpensGuide() throws Exception {
		ActivityController<AnimActivity> splash = Robolectric.buildActivity(AnimActivity.class).setup();
		assertEquals("1", Constant.id);
		assertEquals("加载数据中。。。", ShadowToast.getTextOfLatestToast());
		Intent next = nextStarted(splash.get());
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		picDB db = new picDB(splash.get());
		picItem[] background = db.getAll(1), logo = db.getAll(3);
		db.dbClose();
		assertEquals("126", background[0].getPicname());
		assertEquals("105", logo[0].getPicname());
	}
}
