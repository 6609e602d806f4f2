/*
 * Splash screen that shows a background picture and then opens GuideActivity. It first saves the
 * display size and configured id into Constant, then looks in picDB for a cached background under
 * class id 1. If one is found it is shown and the guide screen opens after two seconds. Otherwise
 * a placeholder is shown while one worker thread downloads and caches the background and a second
 * thread refreshes the cached logo under class id 3. The second thread then posts message 1 to
 * mHandler, which opens the guide screen one second later.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zaldefen.jichu.szktv.util.BgPicture;
import com.zaldefen.jichu.szktv.util.Constant;
import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.picDB;
import com.zaldefen.jichu.szktv.util.picItem;
import com.zaldefen.jichu.ytkc.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AnimActivity extends Activity  {
	
	/**
	 * Root layout whose background is replaced by the cached or downloaded picture.
	 */
	private RelativeLayout relativeLayout01;

 
    /**
     * Read from string resources in onCreate and appended as the id query parameter of each
     * web-service URL.
     */
    private String user_id;
    /**
     * Base address from string resources; each request URL is this value plus a "ws/..." path.
     */
    private String server_url;
    /**
     * Created on the UI thread in the no-cache branch, so messages that the logo thread sends run
     * handleMessage on the UI thread.
     */
    private Handler mHandler;
	/**
	 * Opened in onCreate; the cached branch closes it right after reading, and the download branch
	 * closes it in the worker's finally block.
	 */
	private picDB picdb=null;
	/**
	 * Raw JSON text of the latest logo download, written by the logo worker thread.
	 */
	private String logoresult=null;
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 将标题栏去掉
		setContentView(R.layout.activity_anim);
		MyApplication.getInstance().addActivity(this);
 
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stored in static fields of Constant so other code can read the screen size without
		// measuring it again.
		Constant.displayWidth = dm.widthPixels;
		Constant.displayHeight = dm.heightPixels;
		Constant.id = this.getString(R.string.user_id);
		server_url = this.getString(R.string.server_url);
		user_id = this.getString(R.string.user_id);

		
		relativeLayout01 = (RelativeLayout) findViewById(R.id.relativeLayout01);
		picdb=new picDB(this);
		// The argument 1 matches the class id given to the background picture that the download
		// thread inserts below; a null result sends control to the download branch.
		picItem[] piclist=picdb.getAll(1);
		if(piclist!=null)
		{
			

			// Only the first stored picture is used, even when several rows share class id 1.
			byte[] picbyte = piclist[0].getPicbyte();
			Bitmap bitmap = BitmapFactory.decodeByteArray(picbyte, 0,
					picbyte.length);
			@SuppressWarnings("deprecation")
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			relativeLayout01.setBackgroundDrawable(bd);
			picdb.dbClose();
		
				
		// In the cached branch this is the only path to the guide screen; the Runnable runs on the
		// main looper after 2000 ms, and finish() removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			public void run() {
			

				
				Intent guideIntent = new Intent(AnimActivity.this,
						GuideActivity.class);
				AnimActivity.this.startActivity(guideIntent);
				AnimActivity.this.finish();
			}
		}, 2000);
		
		}
		else
		{
			// No cached background yet, so a placeholder drawable is shown while the download
			// runs.
			Toast.makeText(this, "加载数据中。。。", Toast.LENGTH_LONG).show();
			relativeLayout01.setBackgroundResource(R.drawable.vcode);
			// The background is fetched on a worker thread and shown on the UI thread.
			new Thread() {
				public void run() {
			try {

				
				
				// Builds a URL such as server_url + "ws/queryIdJson?id=" + user_id; a reply body
				// equal to the text "null" is skipped below.
				HttpGet httpRequest = new HttpGet(server_url
						+ "ws/queryIdJson?id=" + user_id);
				HttpClient client = new DefaultHttpClient();
				HttpResponse result = client.execute(httpRequest);
				if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String resultpic = EntityUtils.toString(result.getEntity());
					
					if(!resultpic.equals("null"))
					{

							Gson gson = new Gson();
							BgPicture bgpicitem = gson.fromJson(resultpic, BgPicture.class);
							// An empty picture array is skipped, so nothing is decoded or cached.
							if(bgpicitem.getBgpic().length>0)
							{

								Bitmap bitmap = BitmapFactory.decodeByteArray(bgpicitem.getBgpic(), 0,
										bgpicitem.getBgpic().length);
								@SuppressWarnings("deprecation")
								BitmapDrawable bd = new BitmapDrawable(bitmap);
								// Views may only be changed on the UI thread, so the decoded
								// drawable is handed back through runOnUiThread.
								runOnUiThread(new Runnable() {
									public void run() {
								relativeLayout01.setBackgroundDrawable(bd);
									}
								});
								
								
								// The picture name is set to its byte length as text, so a
								// 20480-byte picture is stored as "20480"; class id 1 is the value
								// onCreate reads on the next launch.
								picItem pic = new picItem();
								pic.setPicname(bgpicitem.getBgpic().length+"");
								pic.setPicbyte(bgpicitem.getBgpic());
								pic.setClassId(1);
								picdb.insert(pic);
										

							}
					}
					
				}
			}catch (Exception e) {
				}
			finally{
				// Runs whether the request succeeded, was skipped or threw, because exceptions are
				// caught above.
				picdb.dbClose();
			}
				}
			}.start();

				
				
				
				// Only message 1 is handled; it comes from the logo thread on both its normal and
				// its exception path, so the guide screen opens about one second after the logo
				// check ends.
				mHandler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// 匹配消息
						if (msg.what == 1) {
							Log.i("OK", "OK!");
							new Handler().postDelayed(new Runnable() {
								public void run() {
									Intent guideIntent = new Intent(AnimActivity.this,
											GuideActivity.class);
									AnimActivity.this.startActivity(guideIntent);
									AnimActivity.this.finish();
								}
							}, 1000);

						}
					}
				};
				
				
				
				
				// Refreshes the logo cache stored under class id 3; both its normal path and its
				// catch block end by sending message 1 so that the splash moves on.
				new Thread() {
					public void run() {
						super.run();
						Message m = new Message();
						picDB logoDb = null;
						try {
							
							HttpGet bgPictureName = new HttpGet(server_url
									+ "ws/queryBigJsonName?id=" + user_id);
							HttpClient client = new DefaultHttpClient();
							HttpResponse response = client.execute(bgPictureName);
														
							

							HttpGet logopic = new HttpGet(server_url
									+ "ws/queryLogoJsonName?id=" + user_id);
							client = new DefaultHttpClient();
								// response now holds the logo-name reply, and the status check
								// below refers to this request.
								response = client.execute(logopic);
								
								logoDb = new picDB(AnimActivity.this);
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
								String logoName = EntityUtils.toString(response.getEntity());
							
								// Cached logos; the name of the first entry is compared with the
								// name the server returns.
								picItem[] piclist=logoDb.getAll(3);
								
								if(!logoName.equals("null")){
									if(piclist!=null && piclist.length>0){
									// A new logo is downloaded only when the server name differs
									// from the cached one: server "20480" against cached "18000"
									// triggers an update, while equal names skip the download.
									if(!logoName.equals(piclist[0].getPicname())){
										logopic = new HttpGet(server_url
												+ "ws/queryLogoJson?id=" + user_id);
										client = new DefaultHttpClient();
											 response = client.execute(logopic);
											if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
												logoresult=EntityUtils.toString(response.getEntity());
											
												 Gson gson = new Gson();
												 if(logoresult!=null)
												 {

													 	BgPicture bgpic = gson.fromJson(logoresult, BgPicture.class);
													 
														if(bgpic!=null&&bgpic.getBgpic().length>0)
														{

															picDB logopiDB=new picDB(AnimActivity.this);
															picItem pic = new picItem();
															pic.setPicname(bgpic.getBgpic().length+"");
															pic.setPicbyte(bgpic.getBgpic());
															pic.setClassId(3);
															// update is used here because a logo row already
															// exists; the branch without a cached logo inserts a
															// row instead.
															logopiDB.update(pic);
															logopiDB.dbClose();
																					
														}		
												 }
												
											}
									}
									}else{

										// No cached logo yet, so it is downloaded and stored as a
										// new class-id-3 row.
										logopic = new HttpGet(server_url
												+ "ws/queryLogoJson?id=" + user_id);
										client = new DefaultHttpClient();
											 response = client.execute(logopic);
											if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
												logoresult=EntityUtils.toString(response.getEntity());
											
												 Gson gson = new Gson();
												 if(logoresult!=null)
												 {

													 	BgPicture bgpic = gson.fromJson(logoresult, BgPicture.class);
													 
														if(bgpic!=null&&bgpic.getBgpic().length>0)
														{

															picDB logopiDB=new picDB(AnimActivity.this);
															picItem pic = new picItem();
															pic.setPicname(bgpic.getBgpic().length+"");
															pic.setPicbyte(bgpic.getBgpic());
															pic.setClassId(3);
															logopiDB.insert(pic);
															logopiDB.dbClose();
																					
														}
													
												 }
												
											}
										
									}
									
							
								}
								
							}
							
							// Also reached when the name request returns a non-200 status or the
							// text "null", so message 1 is still sent.
							Log.i("Logo", "OK!");
							logoDb.dbClose();
							m.what = 1;
							mHandler.sendMessage(m); 
							
						} catch (Exception e) {
							// On any caught exception the database is closed if it was opened, and
							// message 1 is still sent so the handler opens the guide screen.
							if (logoDb != null)
								logoDb.dbClose();
							m.what = 1;
							mHandler.sendMessage(m);
						}
					};
				}.start();
			
			
		}
		
	}
    
	/**
	 * Inflates the anim menu resource; returning true shows it.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.anim, menu);
		return true;
	}
}
