/*
 * Stores pictures as BLOBs together with a name and a classId in a private SQLite file whose name
 * includes Constant.id. It uses the same test-query-then-create step for its table as the bookmark
 * store. Reads filter by classId, while both delete methods affect only class 2. update changes
 * every row in the item's class.
 */
package com.zaldefen.jichu.szktv.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class picDB {

	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	public picDB(Activity context){
		// If Constant.id were 5, the file would be "picdb5.db", so each value gets its own
		// database.
		String dbName = "picdb"+Constant.id+".db";
		db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		String sql_create = "create table picItem(id integer primary key autoincrement," +
				"picname text,picbyte blob,classId integer)";  
		try{	
			cursor = db.query("picItem",
							new String[]{"id","picname","picbyte","classId"}, 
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
	
	public void insert(picItem item){
		ContentValues values = new ContentValues();
		values.put("picname",item.getPicname());
		values.put("picbyte", item.getPicbyte());
		values.put("classId", item.getClassId());
		db.insert("picItem", null, values);
	}
	
	/**
	 * Returns null when no rows match; the quoted '2' still matches the integer 2 because the
	 * column has integer affinity.
	 */
	public picItem[] getAll(int classId){
		picItem[] items = null;
		cursor = db.query("picItem",
				new String[]{"id","picname","picbyte","classId"}, 
				"classId='"+classId+"'", null, null, null, null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				items = new picItem[cursor.getCount()];
				cursor.moveToFirst();
				for(int i=0;i<cursor.getCount();i++){
					items[i] = new picItem();
					items[i].setPicname(cursor.getString(1));
					items[i].setPicbyte(cursor.getBlob(2));
					items[i].setClassId(cursor.getInt(3));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return items;
	}
	
	/**
	 * Deletes only class-2 rows; pictures in other classes stay.
	 */
	public void deleteAll(){
		db.delete("picItem", "classId=2", null);
	}
	/**
	 * Matches on both the name and class 2, so a picture with the same name in another class is
	 * kept.
	 */
	public void deleteByName(String itemname){
		db.delete("picItem", "picname=? and classId=2", new String[]{String.valueOf(itemname)});
	}
	/**
	 * The WHERE clause matches on classId alone, so every row in that class gets this name and
	 * these bytes.
	 */
	public void update(picItem item){
		ContentValues values = new ContentValues();
		values.put("picname", item.getPicname());
		values.put("picbyte", item.getPicbyte());
		db.update("picItem", values, "classId='"+item.getClassId()+"'", null);
	}
	public void dbClose(){
		if(cursor != null)
			cursor.close();
		if(db != null){
			db.close();
		}
	}
}
