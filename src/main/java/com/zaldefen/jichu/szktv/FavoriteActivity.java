/*
 * Shows saved bookmarks by name and lets the user open or delete them. onCreate reads every
 * bookmark from bookmarkDataBase into a plain ArrayAdapter of names. A tap looks up the link for
 * that name and starts FirmInfoActivity with the link under the key "url". A long press stores the
 * name in itemName and shows a dialog whose delete button removes that entry and reloads the list.
 * A new database handle is opened for each of these actions.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.bookMarkItem;
import com.zaldefen.jichu.szktv.util.bookmarkDataBase;
import com.zaldefen.jichu.ytkc.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity {

	private ListView listView;
	/**
	 * Reused for every tap, so the "url" key is overwritten each time before the intent starts.
	 */
	private Bundle bundle;
	private Intent intent;
	private AlertDialog alertDialog;
	/**
	 * Name of the bookmark last tapped or long-pressed; the delete button reads it, so the dialog
	 * acts on the row that opened it.
	 */
	private String itemName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		MyApplication.getInstance().addActivity(this);

		intent = new Intent(FavoriteActivity.this, FirmInfoActivity.class);
		bundle = new Bundle();

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("删除收藏");
		alertDialog.setIcon(android.R.drawable.ic_menu_delete);
		alertDialog.setButton("删除", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				bookmarkDataBase markDelete = new bookmarkDataBase(
						FavoriteActivity.this);
				// Deletes by name, so a bookmark is identified by its display name.
				markDelete.deleteItem(itemName);
				//重新加载收藏列表
				bookMarkItem[] all = markDelete.getAll();
				// Rebuilds the adapter from the database after the delete; a null result installs
				// an empty adapter so that the removed name disappears.
				if (all != null) {
					if (all.length > 0) {
						List<String> list = new ArrayList<String>();

						for (int i = 0; i < all.length; i++) {
							list.add(all[i].getMarkName());
						}

						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								FavoriteActivity.this,
								android.R.layout.simple_list_item_1, list);

						listView.setAdapter(adapter);
					}
				} else {
					List<String> list = new ArrayList<String>();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							FavoriteActivity.this,
							android.R.layout.simple_list_item_1, list);

					listView.setAdapter(adapter);
				}
				markDelete.dbClose();
			}
		});
		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
			}
		});

		listView = (ListView) findViewById(R.id.listView1);
		listView.setOnItemClickListener(listViewClickListener);
		listView.setOnItemLongClickListener(listViewLongClickListener);

		// DB
		bookmarkDataBase mySQLite = new bookmarkDataBase(this);
		bookMarkItem[] all = mySQLite.getAll();
		if (all != null) {
			if (all.length > 0) {
				List<String> list = new ArrayList<String>();

				for (int i = 0; i < all.length; i++) {
					list.add(all[i].getMarkName());
				}

				// simple_list_item_1 shows each name as one text row; each item is the name
				// String, which the listeners read back.
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_list_item_1, list);

				listView.setAdapter(adapter);
			} else {
				// An empty array and a null result both just show a toast, so the list keeps no
				// adapter.
				Toast.makeText(FavoriteActivity.this, "暂无收藏", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(FavoriteActivity.this, "暂无收藏", Toast.LENGTH_LONG)
					.show();
		}
		mySQLite.dbClose();
	}

	AdapterView.OnItemClickListener listViewClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The item is the name String, which serves as the key for the link lookup.
			itemName = arg0.getItemAtPosition(arg2).toString();
			bookmarkDataBase markLinkDatabase = new bookmarkDataBase(
					FavoriteActivity.this);
			String link = markLinkDatabase.getmarkLink(itemName);

			if (link != null) {
				
				if (link.startsWith("http://") || link.startsWith("https://")) {
					bundle.putString("url", link);
				} else {
					link = "http://" + link;
					bundle.putString("url", link);
				}

			
				markLinkDatabase.dbClose();
				intent.putExtras(bundle);
				// Request code 2 tags the result that comes back from FirmInfoActivity.
				startActivityForResult(intent, 2);				
			}
		}
	};

	AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			itemName = arg0.getItemAtPosition(position).toString();
			alertDialog.show();
			// Returning true consumes the long press, so the normal click listener does not also
			// fire.
			return true;
		}
	};

	
	/**
	 * Inflates the favorite menu resource; returning true shows it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.favorite, menu);
		return true;
	}
}
