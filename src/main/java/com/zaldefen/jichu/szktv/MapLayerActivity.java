package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.os.Bundle;

import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.ytkc.R;

/** The map screen: the map SDK's view, bmapView, fills it. */
public class MapLayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		MyApplication.getInstance().addActivity(this);
	}
}
