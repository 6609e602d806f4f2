/*
 * Reads and writes small settings in two private SharedPreferences files: "user" holds the id and
 * name, and "color" holds the background-colour flag. Every save uses commit, which writes the
 * value before returning. When nothing is stored, the getters return -1, null and 1.
 */
package com.zaldefen.jichu.szktv.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class sharedPreferenceData {
	/**
	 * humanId is a boxed Long, so passing null throws NullPointerException when it is unboxed for
	 * putLong.
	 */
	public void saveUserId(Activity activity,Long humanId){
		SharedPreferences.Editor shareddata = activity.getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
		shareddata.putLong("id", humanId);
		shareddata.commit();
	}
	public long getUserId(Activity activity){
		SharedPreferences shareddata = activity.getSharedPreferences("user", Activity.MODE_PRIVATE);
		return shareddata.getLong("id", -1);
	}
	public void saveUserName(Activity activity,String userName){
		SharedPreferences.Editor shareddata = activity.getSharedPreferences("user", Activity.MODE_PRIVATE).edit();
		shareddata.putString("name", userName);
		shareddata.commit();
	}
	public String getUserName(Activity activity){
		SharedPreferences shareddata = activity.getSharedPreferences("user", Activity.MODE_PRIVATE);
		return shareddata.getString("name", null);
	}
	public void saveColor(Activity activity,int flag){
		SharedPreferences.Editor shareddata = activity.getSharedPreferences("color", Activity.MODE_PRIVATE).edit();
		shareddata.putInt("flag", flag);
		shareddata.commit();
	}
	public int getColor(Activity activity){
		SharedPreferences shareddata = activity.getSharedPreferences("color", Activity.MODE_PRIVATE);
		// The default of 1 matches the first colour case in ReplyActivity.
		return shareddata.getInt("flag", 1);
	}
}
