/*
 * Shows a web page in a WebView under a header painted from the stored colour choice, with a back
 * button and a bookmark button. onCreate does the setup in this order: it registers the screen,
 * paints the header, sets the title, wires both buttons to onClick, installs the link client and
 * only then loads the url extra. onClick either finishes the screen with RESULT_CANCELED or writes
 * the current page into the bookmark database.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.bookMarkItem;
import com.zaldefen.jichu.szktv.util.bookmarkDataBase;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

/**
 * Shows the page of the "url" extra, with the "title" extra in the header when given. Links load
 * in the same view; 收藏 saves the page as a bookmark.
 */
public class FirmInfoActivity extends Activity implements View.OnClickListener {

	private WebView webView;
	private RelativeLayout headerLayout;
	private int colorflag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firm_info);
		// Registering here lets MyApplication.exit() finish this screen together with the others.
		MyApplication.getInstance().addActivity(this);

		headerLayout = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		sharedPreferenceData sd = new sharedPreferenceData();
		colorflag = sd.getColor(this);
		// A stored value outside 1 to 3 matches no case, so the header keeps the layout's own
		// background.
		switch(colorflag){
		case 1:
			headerLayout.setBackgroundResource(R.drawable.color1);
			break;
		case 2:
			headerLayout.setBackgroundResource(R.drawable.color2);
			break;
		case 3:
			headerLayout.setBackgroundResource(R.drawable.color3);
			break;
		}

		String title = getIntent().getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.textView1)).setText(title);
		}
		findViewById(R.id.back).setOnClickListener(this);
		// Both views share this listener, and onClick tells them apart by view id.
		findViewById(R.id.RelativeLayout1).setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link here and returning true keeps every followed link inside this
			// WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// The client is set before this first load, so links on this page already go through the
		// override above.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			// Leaving by back always reports RESULT_CANCELED to the screen that started this one.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.RelativeLayout1:
			// 收藏: the page's title names the bookmark, or its URL when it has none.
			String title = webView.getTitle();
			bookMarkItem item = new bookMarkItem();
			item.setMarkName(title == null || title.equals("") ? webView.getUrl() : title);
			item.setMarkLink(webView.getUrl());
			// The database is opened for this one insert and closed straight after it.
			bookmarkDataBase db = new bookmarkDataBase(this);
			db.insert(item);
			db.dbClose();
			Toast.makeText(this, "收藏成功", Toast.LENGTH_LONG).show();
			break;
		}
	}
}
