/*
 * Lists contact phone numbers fetched from the server and dials the one the user taps. A worker
 * thread downloads a JSON list into the list field and sends message 1 to mHandler. The handler
 * then builds one clickable row per entry on the UI thread. Each row carries its number as a tag;
 * onClick copies that tag into phoneNumber and shows a dialog whose confirm button starts an
 * ACTION_CALL intent. The background is chosen from a stored colour value of 1 to 3.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.WsPhone;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CallActivity extends Activity implements View.OnClickListener {

	
	private ImageView iv;
	/**
	 * Written by the download thread before it sends message 1 and read by the handler afterwards;
	 * it stays null when the request throws.
	 */
	private List<WsPhone> list = null;
	private Handler mHandler;
	private String user_id;
	private String server_url;
	private LinearLayout linearLayout1 ; 
	private AlertDialog alertDialog;
	private RelativeLayout rl;

	/**
	 * Colour choice read from sharedPreferenceData; the values 1, 2 and 3 select a background, and
	 * any other value keeps the layout's own.
	 */
	private int colorflag = 1;
	/**
	 * Set by onClick just before the dialog is shown, so the confirm button dials the row that was
	 * tapped last.
	 */
	private String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		MyApplication.getInstance().addActivity(this);
		server_url = this.getString(R.string.server_url);
		user_id = this.getString(R.string.user_id);

		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("拨打电话");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		// Confirm places the call directly with ACTION_CALL, using "tel:" followed by the tapped
		// number.
		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
	    		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));  
	    		startActivity(intent);
			}
		});

		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				
			}
		});
		iv = (ImageView) findViewById(R.id.back);
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				// The back icon reports RESULT_CANCELED to the caller before closing.
				setResult(RESULT_CANCELED);

				finish();
			}
		});

	    rl=(RelativeLayout) findViewById(R.id.RelativeLayout3);
		sharedPreferenceData sd=new sharedPreferenceData();
		colorflag=sd.getColor(this);
		switch(colorflag)
		{
		case 1:
			rl.setBackgroundResource(R.drawable.color1);
			break;
		case 2:
			rl.setBackgroundResource(R.drawable.color2);
			break;
		case 3:
			rl.setBackgroundResource(R.drawable.color3);
			break;
		}
		
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 匹配消息
				if (msg.what == 1) {
					// Nothing is built when the parsed list is null; an empty list shows a toast
					// instead of rows.
					if(list != null){
						if(list.size() > 0)
						{
							RelativeLayout.LayoutParams ivLL = null;
							RelativeLayout.LayoutParams relayou = null;
							RelativeLayout.LayoutParams devide = null;
							TextView tv=null;
							ImageView iv=null;
							View v=null;
							LinearLayout.LayoutParams tvH=null;
							LinearLayout ll=null;
							linearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
							// For each entry, a horizontal row of phone icon, 10-pixel-wide spacer
							// and text is built, followed by a 10-pixel-high spacer view below it.
							for (int i = 0; i < list.size(); i++) {
								WsPhone wp = list.get(i);								
								tv=new TextView(CallActivity.this);																
								tv.setTextSize(18);
								tv.setTextColor(Color.rgb(25, 157, 238));
								tv.setText(wp.getPhone_Name()+"  "+wp.getPhone_Number());
							
								ivLL=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
								iv=new ImageView(CallActivity.this);
								iv.setImageResource(R.drawable.phone);
								iv.setLayoutParams(ivLL);
								
								devide=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
								devide.width=10;
								v =new View(CallActivity.this);
								v.setLayoutParams(devide);
								
								tvH=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
								tvH.gravity=Gravity.CENTER_VERTICAL;
								tv.setLayoutParams(tvH);
								//动态生成
								ll=new LinearLayout(CallActivity.this);
								// The activity itself handles row clicks, and the tag holds the
								// number, so onClick needs no index lookup.
								ll.setOnClickListener(CallActivity.this);
								ll.setTag(wp.getPhone_Number());
								ll.setOrientation(LinearLayout.HORIZONTAL);
								// Odd rows (i = 1, 3, ...) get the back2 background, which gives
								// alternating stripes; even rows get none.
								if(i%2==0){}else{
									ll.setBackgroundResource(R.drawable.back2);								
								}
								relayou = new RelativeLayout.LayoutParams(      
										LayoutParams.FILL_PARENT,         
							            LayoutParams.FILL_PARENT       
									);

								ll.setLayoutParams(relayou);
								ll.addView(iv);
								ll.addView(v);
								ll.addView(tv);
								//动态生成结束
								linearLayout1.addView(ll);
								// A fresh LayoutParams is made for the gap between rows because
								// the previous one sized the spacer inside the row.
								devide=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
								devide.height=10;
								v =new View(CallActivity.this);
								v.setLayoutParams(devide);
								linearLayout1.addView(v);
							}
						}else{
							Toast.makeText(CallActivity.this, "暂无联系电话", Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		};

		new Thread() {
			public void run() {
				super.run();
				Message m = new Message();

				try {
					HttpGet httpRequest = new HttpGet(server_url
							+ "ws/allphone?id=" + user_id);
					HttpClient client = new DefaultHttpClient();
					
					HttpResponse result = client.execute(httpRequest);
					// 请求和响应都成功了
					if (result.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String phoneList = EntityUtils.toString(result.getEntity());
						Gson gson = new Gson(); 
						// TypeToken passes the generic List<WsPhone> type to Gson, which type
						// erasure would otherwise hide.
						list = gson.fromJson(phoneList, new TypeToken<List<WsPhone>>() {  
				        	  
				        }.getType());
						// Message 1 is sent only on HTTP 200; any other status ends the thread
						// with no message and no toast.
						m.what = 1;
						mHandler.sendMessage(m);
					}
				} catch (Exception e) {
					// A toast must be shown on the UI thread, so the connection error is posted
					// there.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(CallActivity.this, "无法连接至服务器!", Toast.LENGTH_LONG).show();
						}
					});
				}
			};
		}.start();
		 
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.call, menu);
		return true;
	}


	/**
	 * Called for every generated row; the tag holds the number that was set when the row was
	 * built.
	 */
	public void onClick(View arg0) {
		
		phoneNumber = arg0.getTag().toString();
		alertDialog.show();
	
	} 
	
}
