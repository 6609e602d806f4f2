/*
 * Builds the app's main screen: a WebView showing server pages for one configured user id, a strip
 * of category entries above it, and a five-button bottom bar laid out in code. Each bottom button
 * clears the strip, stores in barUrl and barUrlAll which server paths the categories lead to,
 * loads a page, and queues a category-list fetch on a single background executor whose result is
 * drawn back on the UI thread. Category clicks read barUrl at click time, so they follow the last
 * bottom button pressed. A separate thread brings the locally stored background, logo and public
 * pictures in line with the server and reports to a handler when it finishes. Back and the menu
 * exit the app, and Back also forgets the logged-in user.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldefen.jichu.szktv.util.BgPicture;
import com.zaldefen.jichu.szktv.util.Constant;
import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.WsPublic;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;
import com.zaldefen.jichu.szktv.util.selfItem;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity {
	private WebView webView;
	/**
	 * Shared by the picture-sync thread for each of its requests in turn; the category-list
	 * fetches use their own locals instead.
	 */
	private HttpGet request;
	private HttpResponse response;
	private LinearLayout menuLinerLayout;
	private HorizontalScrollView hsv;
	private LinearLayout.LayoutParams menuLinerLayoutParames;
	private Bundle bundle;
	/**
	 * barUrl is the prefix a category's id is appended to when its strip entry is tapped; it is
	 * set by the home, news and product handlers and at startup, and read only when an entry is
	 * clicked.
	 */
	private String url,barUrl;
	/**
	 * Page loaded by the leading entry of the news and product strips; the home strip has no such
	 * entry and leaves this value as it was.
	 */
	private String barUrlAll;
	private Handler mHandler;
	private LinearLayout imageBit;
	private Bitmap  bitmap ;
	private Intent intent;
	private RelativeLayout.LayoutParams  p;
	/**
	 * Last response bodies fetched for the background and logo pictures by the sync thread.
	 */
	private String result=null;
	private String logoresult=null;
	private picDB picdb=null;
	/**
	 * Picks the bottom-bar drawable: 1, 2 and 3 map to color1, color2 and color3, and any other
	 * value read from preferences matches no case and keeps the layout's own background.
	 */
	private int colorflag=1;
	/**
	 * Read from string resources. Every request path below is appended directly to server_url, so
	 * it must end with a separator for the URLs to be well formed, and user_id is sent as the id
	 * query parameter.
	 */
	private String server_url,user_id;
	// Fetches the category lists off the UI thread, one at a time, so the strip ends with the
	// list of the last tab tapped.
	private ExecutorService listWorker = Executors.newSingleThreadExecutor();
	
	/**
	 * Builds the whole screen and starts all network work. The initial list fetch is queued only
	 * after hsv, menuLinerLayout and menuLinerLayoutParames are assigned, because its UI callback
	 * uses all three.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		MyApplication.getInstance().addActivity(this);
		
		server_url=getString(R.string.server_url);
		user_id=getString(R.string.user_id);
		
		imageBit = (LinearLayout) findViewById(R.id.linearLayout03);
		
		// Class 3 holds the logo that the sync thread stores; the first entry, if any, is decoded
		// as the header background. The database is opened only for this read and closed right
		// after.
		picdb=new picDB(MainActivity.this);
		picItem[] piclist=picdb.getAll(3);
		if(piclist != null){
			byte[] t=piclist[0].getPicbyte();
			bitmap = BitmapFactory.decodeByteArray(t, 0, t.length);
			imageBit.setBackgroundDrawable(new BitmapDrawable(bitmap));
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The header gets a tenth of the display height, e.g. 128 px when
			// Constant.displayHeight is 1280; both branches set the same size, so only the
			// background differs.
			params.height = (int) (Constant.displayHeight * (0.10f));
			imageBit.setLayoutParams(params);
		}else{
			// Fallback drawable used when no logo has been stored yet, such as on first launch
			// before the sync thread has run.
			imageBit.setBackgroundResource(R.drawable.checked);
			ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.height = (int) (Constant.displayHeight * (0.10f));
			imageBit.setLayoutParams(params);
		}
		picdb.dbClose();
		
	
		
		
		sharedPreferenceData sd=new sharedPreferenceData();
		colorflag=sd.getColor(MainActivity.this);
		bundle=new Bundle();
		webView = (WebView) findViewById(R.id.webView1);
		// JavaScript and script-opened windows are enabled so the server pages' scripts run.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.requestFocus();
		webView.setHorizontalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			// Links whose URL contains any of the four markers open FirmInfoActivity with the URL
			// under the extra "url"; every other link is loaded in this WebView. Returning true in
			// both cases tells the WebView not to load the URL itself, so the else branch's
			// loadUrl is what keeps ordinary navigation working.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("getContentById") || url.contains("app5")
						|| url.contains("showProduct")
						|| url.contains("addMessage")) {
					// The same bundle field is reused for every launch; putString overwrites the
					// previous value under the url key.
					bundle.putString("url", url);
					intent = new Intent(MainActivity.this, FirmInfoActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					view.loadUrl(url);
				}
				return true;
			}

		});
		// Start page; the home button reloads this same URL.
		webView.loadUrl(server_url+"ws/app/home?id="+user_id);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		switch(colorflag){
			case 1:rl.setBackgroundResource(R.drawable.color1);break;
			case 2:rl.setBackgroundResource(R.drawable.color2);break;
			case 3:rl.setBackgroundResource(R.drawable.color3);break;
		}
		// The bottom bar takes a tenth of the display height, pinned to the bottom. Its rows below
		// add up to about that: a 1% spacer, 5% icons and 4% labels; with displayHeight 1280 that
		// is 12 + 64 + 51 = 127 px of the bar's 128.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.height = (int) (Constant.displayHeight * (0.1f));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl.setLayoutParams(params);
		
		p=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.width= (int)(Constant.displayWidth*(0.2f));
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ImageView homeButton = new ImageView(this);
		ImageView newsButton = new ImageView(this);
		ImageView productButton = new ImageView(this);
		ImageView messageButton = new ImageView(this);
		ImageView moreButton = new ImageView(this);
		
		
		homeButton.setImageResource(R.drawable.home);
		newsButton.setImageResource(R.drawable.news);
		productButton.setImageResource(R.drawable.product);
		messageButton.setImageResource(R.drawable.message);
		moreButton.setImageResource(R.drawable.more);
		
		// Fixed ids let the RelativeLayout rules below place each icon right of the previous one
		// and top-aligned with it, and the label row below the home icon; 9520 is the spacer's id.
		homeButton.setId(9521);
		newsButton.setId(9522);
		productButton.setId(9523);
		messageButton.setId(9524);
		moreButton.setId(9525);
		
		// Shows the strip again, since an earlier "null" list may have hidden it, clears it,
		// points barUrl at module content and queues the list fetch. The home page load at the end
		// runs at once, before the list arrives.
		homeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hsv.setVisibility(View.VISIBLE);
				menuLinerLayout.removeAllViews();
				barUrl=server_url+"ws/getModuleContent?id=";
				listWorker.execute(new Runnable() {
					public void run() {
				try{
					// Runs on listWorker so network I/O stays off the UI thread. A non-200 status
					// or any exception leaves the strip empty, only printing the stack trace.
					HttpGet request=new HttpGet(server_url+"ws/getSelflist?id="+user_id);
					HttpResponse response=new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String listStr = EntityUtils.toString(response.getEntity());
						// Views may only be touched on the UI thread, so parsing and building the
						// entries is posted there.
						runOnUiThread(new Runnable() {
							public void run() {
						// A tab tapped earlier may have filled the strip since this tab cleared it.
						menuLinerLayout.removeAllViews();
						// The server answers with the literal text null when there are no
						// categories; the strip is then hidden rather than left as an empty band.
						if(listStr.equals("null")==false){
							Gson gson = new Gson();
							// Gson reads a JSON array of selfItem; each becomes a TextView
							// labelled with its name padded by two spaces on each side.
							List<selfItem> selfitem=gson.fromJson(listStr, new TypeToken<List<selfItem>>(){}.getType());
							
							for(int i=0;i<selfitem.size();i++){
								
								selfItem obj=selfitem.get(i);
								TextView tt=new TextView(MainActivity.this);
								tt.setText("  "+obj.getName()+"  ");
								tt.setPadding(0, 10, 0, 10);
								tt.setTextSize(18);
								// The category id is kept as the view tag and turned back into a
								// number on click.
								tt.setTag(obj.getId());
								tt.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Highlighting: every entry goes black, then the tapped
										// one gray. Each child is cast to TextView, which holds
										// because only TextViews are ever added to the strip.
										int n=menuLinerLayout.getChildCount();
										for(int i=0;i<n;i++){
											((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);//设置未被选中栏目颜色
										}
										((TextView)v).setTextColor(Color.GRAY);//设置选中栏目的颜色
										// E.g. tag 12 on the home strip gives server_url +
										// "ws/getModuleContent?id=12"; barUrl is read at click
										// time, not when the entry was made.
										Long id=Long.parseLong(v.getTag().toString());
										String url=barUrl+id;
										webView.loadUrl(url);
									}
								});
								menuLinerLayout.addView(tt,menuLinerLayoutParames);
							}
						}else{
							hsv.setVisibility(View.GONE);
						}
							}
						});
					}
				}catch(Exception e){e.printStackTrace();}
					}
				});
				webView.loadUrl(server_url+"ws/app/home?id="+user_id);
				
			}
		});
		
		// Same flow as home, except barUrlAll is set and the strip gains a leading entry that
		// loads it; news categories go to newsClass with the category id as classid.
		newsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hsv.setVisibility(View.VISIBLE);
				menuLinerLayout.removeAllViews();
				barUrlAll=server_url+"ws/app/app4?id="+user_id;
				barUrl=server_url+"ws/app/newsClass?classid=";
				listWorker.execute(new Runnable() {
					public void run() {
				try{
					HttpGet request=new HttpGet(server_url+"ws/getNewsList?id="+user_id);
					HttpResponse response=new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String listStr = EntityUtils.toString(response.getEntity());
						runOnUiThread(new Runnable() {
							public void run() {
						// A tab tapped earlier may have filled the strip since this tab cleared it.
						menuLinerLayout.removeAllViews();
						if(listStr.equals("null")==false){
							// The leading entry starts gray, marked as selected, matching the app4
							// page this handler loads at the end. It has no tag, since its click
							// loads barUrlAll instead of parsing an id.
							TextView all=new TextView(MainActivity.this);
							all.setText("全部");
							all.setPadding(0, 10, 0, 10);
							all.setTextSize(18);
							all.setTextColor(Color.GRAY);
							all.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int n=menuLinerLayout.getChildCount();
									for(int i=0;i<n;i++){
										((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);
									}
									((TextView)v).setTextColor(Color.GRAY);
									webView.loadUrl(barUrlAll);
								}
							});
							menuLinerLayout.addView(all,menuLinerLayoutParames);
							Gson gson = new Gson();
							List<selfItem> selfitem=gson.fromJson(listStr, new TypeToken<List<selfItem>>(){}.getType());
							
							for(int i=0;i<selfitem.size();i++){
								
								selfItem obj=selfitem.get(i);
								TextView tt=new TextView(MainActivity.this);
								tt.setText("  "+obj.getName()+"  ");
								tt.setPadding(0, 10, 0, 10);
								tt.setTextSize(18);
								tt.setTag(obj.getId());
								tt.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										int n=menuLinerLayout.getChildCount();
										for(int i=0;i<n;i++){
											((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);
										}
										((TextView)v).setTextColor(Color.GRAY);
										Long id=Long.parseLong(v.getTag().toString());
										String url=barUrl+id;
										webView.loadUrl(url);
									}
								});
								menuLinerLayout.addView(tt,menuLinerLayoutParames);
							}
						}else{
							hsv.setVisibility(View.GONE);
						}
							}
						});
					}
				}catch(Exception e){e.printStackTrace();}
					}
				});
				webView.loadUrl(server_url+"ws/app/app4?id="+user_id);
			}
		});
		
		// Product categories are filtered per user: barUrl already ends in "&classid=", so
		// category 12 for user 7 gives ...getByClass1_ktv?id=7&classid=12.
		productButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hsv.setVisibility(View.VISIBLE);
				menuLinerLayout.removeAllViews();
				barUrlAll=server_url+"ws/app/getall_ktv?id="+user_id;
				barUrl=server_url+"ws/app/getByClass1_ktv?id="+user_id+"&classid=";
				listWorker.execute(new Runnable() {
					public void run() {
				try{
					HttpGet request=new HttpGet(server_url+"ws/getProductList?id="+user_id);
					HttpResponse response=new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String listStr = EntityUtils.toString(response.getEntity());
						runOnUiThread(new Runnable() {
							public void run() {
						// A tab tapped earlier may have filled the strip since this tab cleared it.
						menuLinerLayout.removeAllViews();
						if(listStr.equals("null")==false){
							TextView all=new TextView(MainActivity.this);
							all.setText("全部");
							all.setPadding(0, 10, 0, 10);
							all.setTextSize(18);
							all.setTextColor(Color.GRAY);
							all.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									int n=menuLinerLayout.getChildCount();
									for(int i=0;i<n;i++){
										((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);
									}
									((TextView)v).setTextColor(Color.GRAY);
									webView.loadUrl(barUrlAll);
								}
							});
							menuLinerLayout.addView(all,menuLinerLayoutParames);
							Gson gson = new Gson();
							List<selfItem> selfitem=gson.fromJson(listStr, new TypeToken<List<selfItem>>(){}.getType());
							
							for(int i=0;i<selfitem.size();i++){
								
								selfItem obj=selfitem.get(i);
								TextView tt=new TextView(MainActivity.this);
								tt.setText("  "+obj.getName()+"  ");
								tt.setPadding(0, 10, 0, 10);
								tt.setTextSize(18);
								tt.setTag(obj.getId());
								tt.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										int n=menuLinerLayout.getChildCount();
										for(int i=0;i<n;i++){
											((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);
										}
										((TextView)v).setTextColor(Color.GRAY);
										Long id=Long.parseLong(v.getTag().toString());
										String url=barUrl+id;
										webView.loadUrl(url);
									}
								});
								menuLinerLayout.addView(tt,menuLinerLayoutParames);
							}
						}else{
							hsv.setVisibility(View.GONE);
						}
							}
						});
					}
				}catch(Exception e){e.printStackTrace();}
					}
				});
				// The unfiltered product page is also barUrlAll, so the leading entry's initial
				// gray highlight matches the page shown.
				url=server_url+"ws/app/getall_ktv?id="+user_id;
				webView.loadUrl(url);
			}
		});
		
		messageButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored user id is negative when nobody is logged in (Back stores -1), and a
				// toast then asks the user to log in; otherwise ReplyActivity starts with request
				// code 1.
				sharedPreferenceData sd=new sharedPreferenceData();
				Long id=sd.getUserId(MainActivity.this);
				if(id<0){
					Toast.makeText(MainActivity.this, "请先登录！", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(MainActivity.this,ReplyActivity.class);
					startActivityForResult(intent,1);
				}
			}
		});
		
		moreButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,MoreActivity.class);
				startActivity(intent);
			}
		});
		
		// Empty spacer, 1% of display height, that holds the icon row down from the bar's top
		// edge: the home icon is placed BELOW it and the other icons align to the home icon's top.
		LinearLayout linear0=new LinearLayout(this);
		linear0.setId(9520);
		RelativeLayout.LayoutParams p0=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		p0.height= (int)(Constant.displayHeight*(0.01f));
		
		// Each icon is a fifth of the display width, so the five fill it, e.g. 144 px each on a
		// 720 px wide display.
		RelativeLayout.LayoutParams p1=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.height= (int)(Constant.displayHeight*(0.05f));
		p1.width= (int)(Constant.displayWidth*(0.2f));
		p1.addRule(RelativeLayout.BELOW,9520);
		RelativeLayout.LayoutParams p2=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p2.height= (int)(Constant.displayHeight*(0.05f));
		p2.width= (int)(Constant.displayWidth*(0.2f));
		p2.addRule(RelativeLayout.RIGHT_OF,9521);
		p2.addRule(RelativeLayout.ALIGN_TOP,9521);
		RelativeLayout.LayoutParams p3=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p3.height= (int)(Constant.displayHeight*(0.05f));
		p3.width= (int)(Constant.displayWidth*(0.2f));
		p3.addRule(RelativeLayout.RIGHT_OF,9522);
		p3.addRule(RelativeLayout.ALIGN_TOP,9522);
		RelativeLayout.LayoutParams p4=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p4.height= (int)(Constant.displayHeight*(0.05f));
		p4.width= (int)(Constant.displayWidth*(0.2f));
		p4.addRule(RelativeLayout.RIGHT_OF,9523);
		p4.addRule(RelativeLayout.ALIGN_TOP,9523);
		RelativeLayout.LayoutParams p5=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p5.height= (int)(Constant.displayHeight*(0.05f));
		p5.width= (int)(Constant.displayWidth*(0.2f));
		p5.addRule(RelativeLayout.RIGHT_OF,9524);
		p5.addRule(RelativeLayout.ALIGN_TOP,9524);
		
		TextView tv1=new TextView(this);TextView tv2=new TextView(this);
		TextView tv3=new TextView(this);TextView tv4=new TextView(this);TextView tv5=new TextView(this);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);tv2.setGravity(Gravity.CENTER_HORIZONTAL);
		tv3.setGravity(Gravity.CENTER_HORIZONTAL);tv4.setGravity(Gravity.CENTER_HORIZONTAL);
		tv5.setGravity(Gravity.CENTER_HORIZONTAL);
		
		tv1.setText("首页");
		tv1.setTextColor(Color.WHITE);
		
		tv2.setText("新闻");
		tv2.setTextColor(Color.WHITE);
		
		tv3.setText("产品");
		tv3.setTextColor(Color.WHITE);
		
		tv4.setText("留言");
		tv4.setTextColor(Color.WHITE);
		
		tv5.setText("更多");
		tv5.setTextColor(Color.WHITE);
		
		// Labels sit in a horizontal LinearLayout under the home icon, each a fifth of the width
		// so they line up with the icons above; one LayoutParams object, p7, serves all five
		// addView calls.
		LinearLayout linearl=new LinearLayout(this);
		RelativeLayout.LayoutParams p6=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		p6.height=(int)(Constant.displayHeight*0.04f);
		p6.addRule(RelativeLayout.BELOW,9521);
		RelativeLayout.LayoutParams p7=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p7.width= (int)(Constant.displayWidth*(0.2f));
		linearl.addView(tv1, p7);
		linearl.addView(tv2, p7);
		linearl.addView(tv3, p7);
		linearl.addView(tv4, p7);
		linearl.addView(tv5, p7);
		
		// The RelativeLayout rules name children by id, and every id they use belongs to a child
		// added here.
		rl.addView(linear0, p0);
		rl.addView(homeButton, p1);
		rl.addView(newsButton, p2);
		rl.addView(productButton, p3);
		rl.addView(messageButton, p4);
		rl.addView(moreButton, p5);
		rl.addView(linearl, p6);
		
		// Startup shows the home page, so the strip starts with the home categories under the
		// module-content prefix.
		barUrl=server_url+"ws/getModuleContent?id=";
		hsv = (HorizontalScrollView) findViewById(R.id.scrollView1);
		hsv.setBackgroundResource(R.drawable.bg);
		menuLinerLayout = (LinearLayout) findViewById(R.id.linearLayoutMenu);
		menuLinerLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Every strip entry shares this one params object: wrap-content size, weight 1.0 and
		// centred horizontally.
		menuLinerLayoutParames = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		menuLinerLayoutParames.gravity = Gravity.CENTER_HORIZONTAL;
		
		// Initial fill of the strip. It does not clear first: this is the first job on listWorker,
		// and any tab tapped meanwhile queues its fetch after it, so that tab's callback, which
		// clears the strip, runs after this one.
		listWorker.execute(new Runnable() {
			public void run() {
		try{
			HttpGet request=new HttpGet(server_url+"ws/getSelflist?id="+user_id);
			HttpResponse response=new DefaultHttpClient().execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String listStr = EntityUtils.toString(response.getEntity());
				runOnUiThread(new Runnable() {
					public void run() {
				if(listStr.equals("null")==false){
					Gson gson = new Gson();
					List<selfItem> selfitem=gson.fromJson(listStr, new TypeToken<List<selfItem>>(){}.getType());
					
					for(int i=0;i<selfitem.size();i++){
						
						selfItem obj=selfitem.get(i);
						TextView tt=new TextView(MainActivity.this);
						tt.setText("  "+obj.getName()+"  ");
						tt.setPadding(0, 10, 0, 10);
						tt.setTextSize(18);
						tt.setTag(obj.getId());
						tt.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								int n=menuLinerLayout.getChildCount();
								for(int i=0;i<n;i++){
									((TextView)menuLinerLayout.getChildAt(i)).setTextColor(Color.BLACK);//设置未被选中栏目颜色
								}
								((TextView)v).setTextColor(Color.GRAY);//设置选中栏目的颜色
								Long id=Long.parseLong(v.getTag().toString());
								String url=barUrl+id;
								webView.loadUrl(url);
							}
						});
						
						menuLinerLayout.addView(tt,menuLinerLayoutParames);
					}
				}else{
					hsv.setVisibility(View.GONE);
				}
					}
				});
			}
		}catch(Exception e){e.printStackTrace();}
			}
		});
		
		
		// Created on the UI thread, so handleMessage runs there. what == 1 is sent only after the
		// sync thread finishes all three stages without an exception, and it only logs.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					Log.i("OK", "OK!");
				}
			}
		};
		
		// Sync the background, logo and public pictures with the server
		new Thread() {
			// Three stages run in order: background (class 1), logo (class 3), then public
			// pictures (class 2). Any exception ends the thread in the empty catch, so later
			// stages are skipped and no message is sent.
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// The first request gets only the background's name; the picture itself is
					// downloaded only when none is stored or the stored name differs.
					request=new HttpGet(server_url+"ws/queryBigJsonName?id="+user_id);
					response=new DefaultHttpClient().execute(request);
					picDB upDb=new picDB(MainActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String bgName = EntityUtils.toString(response.getEntity());
						picItem oldItem[]=upDb.getAll(1);
						// A body of the literal text null means the server has no background, and
						// whatever is stored is left as it is.
						if(!bgName.equals("null")){
							if(oldItem ==null || oldItem.length < 1){
								request=new HttpGet(server_url+"ws/queryIdJson?id="+user_id);
								response=new DefaultHttpClient().execute(request);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									result=EntityUtils.toString(response.getEntity());
									Gson gson = new Gson();
									if(result!=null){
										BgPicture item=gson.fromJson(result, BgPicture.class);
										if(item != null && item.getBgpic().length > 0){
											picDB picdb1 = new picDB(MainActivity.this);
											picItem recording = new picItem();
											// The stored name is the picture's byte count in
											// decimal, e.g. "20480" for a 20480-byte image, and
											// the next sync compares the server's name string
											// against it.
											recording.setPicname(item.getBgpic().length+"");
											recording.setPicbyte(item.getBgpic());
											recording.setClassId(1);
											picdb1.insert(recording);
											picdb1.dbClose();
										}
									}
								}
							}else if(!bgName.equals(oldItem[0].getPicname())){
								// A stored background whose name differs is replaced through
								// update, not insert.
								request=new HttpGet(server_url+"ws/queryIdJson?id="+user_id);
								response=new DefaultHttpClient().execute(request);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									result=EntityUtils.toString(response.getEntity());
									Gson gson = new Gson();
									if(result!=null){
										BgPicture item=gson.fromJson(result, BgPicture.class);
										if(item != null && item.getBgpic().length > 0){
											picDB picdb1 = new picDB(MainActivity.this);
											picItem recording = new picItem();
											recording.setPicname(item.getBgpic().length+"");
											recording.setPicbyte(item.getBgpic());
											recording.setClassId(1);
											picdb1.update(recording);
											picdb1.dbClose();
										}
									}
								}
							}
						}
					}
					upDb.dbClose();
					
					// Same flow as the background, stored under class 3. onCreate sets the header
					// before this thread starts, so a new logo shows only the next time onCreate
					// runs.
					request=new HttpGet(server_url+"ws/queryLogoJsonName?id="+user_id);
					response=new DefaultHttpClient().execute(request);
					picDB upDb1=new picDB(MainActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String logoName = EntityUtils.toString(response.getEntity());
						picItem oldItem[]=upDb1.getAll(3);
						if(!logoName.equals("null")){
							if(oldItem ==null || oldItem.length < 1){
								request=new HttpGet(server_url+"ws/queryLogoJson?id="+user_id);
								response=new DefaultHttpClient().execute(request);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									logoresult=EntityUtils.toString(response.getEntity());
									Gson gson = new Gson();
									if(logoresult!=null){
										BgPicture item=gson.fromJson(logoresult, BgPicture.class);
										if(item != null && item.getBgpic().length > 0){
											picDB picdb1 = new picDB(MainActivity.this);
											picItem recording = new picItem();
											recording.setPicname(item.getBgpic().length+"");
											recording.setPicbyte(item.getBgpic());
											recording.setClassId(3);
											picdb1.insert(recording);
											picdb1.dbClose();
										}
									}
								}
							}else if(!logoName.equals(oldItem[0].getPicname())){
								request=new HttpGet(server_url+"ws/queryLogoJson?id="+user_id);
								response=new DefaultHttpClient().execute(request);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									logoresult=EntityUtils.toString(response.getEntity());
									Gson gson = new Gson();
									if(logoresult!=null){
										BgPicture item=gson.fromJson(logoresult, BgPicture.class);
										if(item != null && item.getBgpic().length > 0){
											picDB picdb1 = new picDB(MainActivity.this);
											picItem recording = new picItem();
											recording.setPicname(item.getBgpic().length+"");
											recording.setPicbyte(item.getBgpic());
											recording.setClassId(3);
											picdb1.update(recording);
											picdb1.dbClose();
										}
									}
								}
							}
						}
					}
					upDb1.dbClose();
					
					// Public pictures form a set: the name endpoint returns a JSON list of
					// WsPublic entries, each with a name and an id.
					request=new HttpGet(server_url+"ws/queryPublicJsonName?id="+user_id);
					response=new DefaultHttpClient().execute(request);
					picDB publicDb=new picDB(MainActivity.this);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String publicName = EntityUtils.toString(response.getEntity());
						picItem oldItem[]=publicDb.getAll(2);
						if(!publicName.equals("null")){
							Gson gson = new Gson();
							List<WsPublic> namelist=gson.fromJson(publicName, new TypeToken<List<WsPublic>>(){}.getType());
							// With nothing stored, every picture from queryPublicJson that has a
							// non-empty byte array is inserted in one pass.
							if(oldItem ==null || oldItem.length < 1){
								request=new HttpGet(server_url+"ws/queryPublicJson?id="+user_id);
								response=new DefaultHttpClient().execute(request);
								if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
									String allPublic=EntityUtils.toString(response.getEntity());
									if(!allPublic.equals("null")){
										List<WsPublic> namelist1=gson.fromJson(allPublic, new TypeToken<List<WsPublic>>(){}.getType());
										int i=0;
										picDB picDb=new picDB(MainActivity.this);
										if(namelist1!=null && namelist1.size()>0){
											while(i<namelist1.size()){
												WsPublic obj=namelist1.get(i);
												if(obj.getPublicpic().length > 0){
													picItem recording = new picItem();
													recording.setPicname(obj.getPublicpic().length+"");
													recording.setPicbyte(obj.getPublicpic());
													recording.setClassId(2);
													picDb.insert(recording);
												}
												i++;
											}
										}
										picDb.dbClose();
									}
								}
							}else{
								// Otherwise the two lists are reconciled by name in two nested
								// scans: each server name missing from the stored names is fetched
								// by its id and inserted, then each stored name missing from the
								// server list is deleted. E.g. server [a, b] and stored [b, c]
								// fetches a and deletes c, leaving b untouched; the cost is server
								// count times stored count comparisons.
								int i=0,j=0;
								while(i<namelist.size()){
									String nameString=namelist.get(i).getPublicname();
									String idString=namelist.get(i).getPublicid()+"";
									j=0;
									while(j<oldItem.length){
										String oldString=oldItem[j].getPicname();
										if(nameString.equals(oldString)){
											break;
										}
										j++;
									}
									// j reaching oldItem.length means the inner scan ended without
									// a match.
									if(j >= oldItem.length){
										request=new HttpGet(server_url+"ws/queryPublicJsonById?id="+idString);
										response=new DefaultHttpClient().execute(request);
										if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
											String oneResult=EntityUtils.toString(response.getEntity());
											if(!oneResult.equals("null")){
												WsPublic publicitem=gson.fromJson(oneResult, WsPublic.class);
												if(publicitem != null && publicitem.getPublicpic().length > 0){
													picItem recording = new picItem();
													recording.setPicname(publicitem.getPublicpic().length+"");
													recording.setPicbyte(publicitem.getPublicpic());
													recording.setClassId(2);
													publicDb.insert(recording);
												}
											}
										}
									}
									i++;
								}
								i=0;j=0;
								// oldItem is the snapshot read before the inserts above, so rows
								// just inserted are never considered for deletion.
								while(i<oldItem.length){
									String oldString = oldItem[i].getPicname();
									j=0;
									while(j<namelist.size()){
										String nameString=namelist.get(j).getPublicname();
										if(nameString.equals(oldString)){
											break;
										}
										j++;
									}
									if(j >= namelist.size()){
										publicDb.deleteByName(oldString);
										Log.i("delete","ok");
									}
									i++;
								}
							}
						}
					}
					// Closes the database and reports success; reached only when no stage threw.
					publicDb.dbClose();
					msg.what=1;
					mHandler.sendMessage(msg);
				} catch (Exception e) {}
			}
		}.start();
	}
	
	/**
	 * Adds a single menu item with id 1 and order 1, shown with the system delete icon.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 1, 1,"退出").setIcon(android.R.drawable.ic_menu_delete);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Item id 1 exits the whole app through the application object; any other item goes only to
	 * super.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			MyApplication.getInstance().exit();
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	
	/**
	 * Back first resets the stored login to id -1 and a null name, which the message button treats
	 * as logged out, then exits the app; the key event is still passed to super afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sharedPreferenceData sd=new sharedPreferenceData();
			sd.saveUserId(MainActivity.this, -1L);
			sd.saveUserName(MainActivity.this, null);
			MyApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
