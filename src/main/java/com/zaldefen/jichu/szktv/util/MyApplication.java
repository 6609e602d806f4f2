package com.zaldefen.jichu.szktv.util;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/** The application: keeps the screens that register, so that exit() can close them all. */
public class MyApplication extends Application {

	private static MyApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
