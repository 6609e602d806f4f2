/*
 * Checks the local stores without running screen code. The picture database keeps class ids apart,
 * deletes by name, and after deleteAll leaves class 2 empty while class 1 keeps its row. The
 * bookmark database finds and deletes rows by name. Preferences give fixed defaults when nothing
 * is saved.
 */
package com.zaldefen.jichu.szktv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.zaldefen.jichu.szktv.util.bookMarkItem;
import com.zaldefen.jichu.szktv.util.bookmarkDataBase;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreTest extends AppTest {

	/**
	 * Built but never set up, so no screen code runs. It serves only as the Context for the
	 * databases and preferences.
	 */
	private final Activity activity = Robolectric.buildActivity(MainActivity.class).get();

	@Test
	public void picturesStayApartByClassAndOnlyPublicOnesAreDeleted() throws Exception {
		cache(activity, 1, "bg", "bg.png");
		cache(activity, 2, "a", "guide1.png");
		cache(activity, 2, "b", "guide2.png");
		cache(activity, 3, "a", "logo.png");
		assertArrayEquals(new String[] { "a", "b" }, cachedNames(activity, 2));

		picDB db = new picDB(activity);
		// Both class 2 and class 3 hold an "a", yet the next two checks show that only the class-2
		// row is gone.
		db.deleteByName("a");
		assertEquals(1, db.getAll(2).length);
		assertEquals("a", db.getAll(3)[0].getPicname());
		db.deleteAll();
		// An empty class gives null, not an empty array, while class 1 keeps its picture.
		assertNull(db.getAll(2));
		assertEquals(1, db.getAll(1).length);

		picItem item = new picItem();
		item.setPicname("new");
		item.setPicbyte(new byte[] { 1, 2 });
		item.setClassId(2);
		// The same item is inserted twice and both rows are kept. After update, both read "newer",
		// while class 1 still reads "bg".
		db.insert(item);
		db.insert(item);
		item.setPicname("newer");
		db.update(item);
		assertArrayEquals(new String[] { "newer", "newer" }, cachedNames(activity, 2));
		assertEquals("bg", db.getAll(1)[0].getPicname());
		db.dbClose();
	}

	@Test
	public void bookmarksAreFoundAndDeletedByName() {
		bookmarkDataBase db = new bookmarkDataBase(activity);
		// An empty table gives null, as getAll does for pictures.
		assertNull(db.getAll());
		bookMarkItem item = new bookMarkItem();
		item.setMarkName("a");
		item.setMarkLink("http://a/");
		db.insert(item);
		item.setMarkName("b");
		item.setMarkLink("http://b/");
		db.insert(item);
		assertEquals("http://b/", db.getmarkLink("b"));
		// A name with no bookmark gives null instead of throwing.
		assertNull(db.getmarkLink("c"));
		db.deleteItem("a");
		assertEquals(1, db.getAll().length);
		assertEquals("b", db.getAll()[0].getMarkName());
		db.dbClose();
	}

	@Test
	public void preferencesDefaultToNobodyAndTheFirstColour() {
		sharedPreferenceData sd = new sharedPreferenceData();
		// With nothing saved, the user id is -1, the name is null and the colour is 1.
		assertEquals(-1, sd.getUserId(activity));
		assertNull(sd.getUserName(activity));
		assertEquals(1, sd.getColor(activity));
	}
}
