/*
 * Keeps bookmarks, each a name and a link, in the "bookmark" table of the private SQLite file
 * "favorite.db". The constructor opens the database and creates the table if a test query on it
 * fails. Other methods insert, list, delete and look up rows over that same connection, and
 * dbClose releases it. getAll and getmarkLink both store their query in the shared cursor field.
 */
package com.zaldefen.jichu.szktv.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class bookmarkDataBase {

	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	public bookmarkDataBase(Activity context){
		db = context.openOrCreateDatabase("favorite.db", Context.MODE_PRIVATE, null);
		String sql_create = "create table bookmark(id integer primary key autoincrement," +
				"markName text,markLink text)";  
		// A query against a table that does not exist throws SQLiteException, and that exception
		// triggers the create statement; the finally block closes the test cursor either way.
		try{	
			cursor = db.query("bookmark",
							new String[]{"id","markName","markLink"}, 
							null, null, null, null, null);
			cursor.getCount();
		}
		catch(SQLiteException se){
			db.execSQL(sql_create);
		}
		finally{
			if(cursor != null){
				cursor.close();
				cursor = null;
			}
		}
	}
	
	public void insert(bookMarkItem item){
		ContentValues values = new ContentValues();
		values.put("markName",item.getMarkName());
		values.put("markLink", item.getMarkLink());
		db.insert("bookmark", null, values);
	}
	
	/**
	 * Returns null rather than an empty array when the table has no rows; the id column is read
	 * but not copied into the items.
	 */
	public bookMarkItem[] getAll(){
		bookMarkItem[] items = null;
		cursor = db.query("bookmark",
				new String[]{"id","markName","markLink"}, 
				null, null, null, null, null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				items = new bookMarkItem[cursor.getCount()];
				cursor.moveToFirst();
				for(int i=0;i<cursor.getCount();i++){
					items[i] = new bookMarkItem();
					items[i].setMarkName(cursor.getString(1));
					items[i].setMarkLink(cursor.getString(2));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return items;
	}
	
	public void deleteAll(){
		db.delete("bookmark", null, null);
	}
	
	/**
	 * Removes every row with this name, so duplicate names all go together.
	 */
	public void deleteItem(String itemName){
		db.delete("bookmark", "markName=?", new String[]{String.valueOf(itemName)});
	}
	
	public void dbClose(){
		if(cursor != null)
			cursor.close();
		if(db != null){
			db.close();
		}
	}
	
	/**
	 * Returns the link of the first row that matches; with no match, moveToFirst fails, getString
	 * throws, the exception is caught and null is returned.
	 */
	public String getmarkLink(String markName) {
		cursor = db.query("bookmark",
				new String[] { "id", "markName", "markLink" },
				"markName=?", new String[] { String.valueOf(markName) }, null, null, null);
		try {
			if (cursor != null) {
				cursor.moveToFirst();
				return cursor.getString(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}
}
