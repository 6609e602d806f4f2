/*
 * A menu screen that shows the signed-in user, opens the other screens and offers an app update.
 * onCreate applies the saved color theme, reads the saved user name and builds the progress and
 * alert dialogs. It then starts a thread that compares XmlParser's version with this package's
 * versionCode and shows the alert on the UI thread when the server's is higher. Confirming the
 * alert runs getUpdateFile and installApk on another thread, with the progress dialog tracking the
 * bytes written. loginFlag is set either from preferences or from LoginActivity's result under
 * request code 6, and while it is true the login item does nothing.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldefen.jichu.szktv.util.MyApplication;
import com.zaldefen.jichu.szktv.util.XmlParser;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoreActivity extends Activity implements View.OnClickListener{

	private RelativeLayout loginItem, favoriteItem, firmInfoItem, mapItem,
			callItem, messageItem, weixinItem, headerLayout;
	private ImageView backButton;
	private Intent intent;
	private Bundle bundle;
	private String server_url;
	private String user_id;

	private TextView login;

	// 声明ProgressDialog对象
	private ProgressDialog progressDialog;

	// 声明AlertDialog构造器
	private AlertDialog alertDialog;

	/**
	 * 记录进度条数量
	 */
	private int total = 0;

	/**
	 * 已登录用户名
	 */
	private String username = null;

	/**
	 * Becomes true once a user name is known; it keeps the login item from opening LoginActivity
	 * again.
	 */
	private boolean loginFlag = false;
	private int colorflag = 1; //1  2   3

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		MyApplication.getInstance().addActivity(this);

		server_url = getString(R.string.server_url);
		user_id = getString(R.string.user_id);

		bundle = new Bundle();

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		headerLayout = (RelativeLayout) findViewById(R.id.RelativeLayout0);

		loginItem = (RelativeLayout) findViewById(R.id.RelativeLayout1);
		favoriteItem = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		firmInfoItem = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		mapItem = (RelativeLayout) findViewById(R.id.RelativeLayout4);
		callItem = (RelativeLayout) findViewById(R.id.RelativeLayout5);
		messageItem = (RelativeLayout) findViewById(R.id.RelativeLayout6);
		weixinItem = (RelativeLayout) findViewById(R.id.RelativeLayout7);

		login = (TextView) findViewById(R.id.textView1);

		loginItem.setOnClickListener(this);
		favoriteItem.setOnClickListener(this);
		firmInfoItem.setOnClickListener(this);
		mapItem.setOnClickListener(this);
		callItem.setOnClickListener(this);
		messageItem.setOnClickListener(this);
		weixinItem.setOnClickListener(this);

		//获得颜色值
		sharedPreferenceData sd1 = new sharedPreferenceData();
		colorflag = sd1.getColor(this);
		switch(colorflag){
			
		case 1 : 
			headerLayout.setBackgroundResource(R.drawable.color1);
			break;
		case 2 : 
			headerLayout.setBackgroundResource(R.drawable.color2);
			break;
		case 3 : 	
			headerLayout.setBackgroundResource(R.drawable.color3);
			break;
		default:				
			break;	
		}		
		
		sharedPreferenceData sd = new sharedPreferenceData();
		// A non-null saved name counts as signed in; this is the name LoginActivity stores after a
		// successful login.
		username = sd.getUserName(MoreActivity.this);
		
		// 判断是否登录
		if (username != null) {

			login.setText("欢迎您  " + username);
			login.setTextSize(20);
			loginFlag = true;

		}

		// 第一步：创建ProgressDialog对象
		progressDialog = new ProgressDialog(MoreActivity.this);

		// 第二步：设置进度条样式为水平进度条
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		progressDialog.setMessage("正在下载更新");

		// The alert is built now but shown only if the version check below finds a newer version.
		alertDialog = new AlertDialog.Builder(MoreActivity.this)
				.create();

		alertDialog.setTitle("发现新版本");

		alertDialog.setMessage("是否更新版本？");

		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

		alertDialog.setButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {

				// The progress dialog appears before the download thread starts, so it is visible
				// while getUpdateFile connects.
				progressDialog.show();

				new Thread() {

					@Override
					public void run() {

						try {

							// Download, a three-second pause and the install request run in that
							// order on this thread. Any exception stops the chain, and finally
							// dismisses the progress dialog either way.
							File file = getUpdateFile();

							sleep(3000);

							installApk(file);

						} catch (Exception e) {

							e.printStackTrace();
						} finally {

							progressDialog.dismiss();
						}
					}

				}.start();

			}

		});

		alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
			}

		});

		// The update descriptor is read off the UI thread; the offer shows on it.
		new Thread() {

			@Override
			public void run() {

				try {
					// Only a strictly greater server version offers the update; an equal one shows
					// nothing.
					if (new XmlParser().getVersion() > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
						runOnUiThread(new Runnable() {
							public void run() {
								// The check can finish after the screen was closed; isFinishing
								// keeps the alert from being shown on a finishing activity.
								if (!isFinishing())
									alertDialog.show();
							}
						});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.more, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		case R.id.RelativeLayout1:
			// 登录项
	        if(!loginFlag){
	        	
	    		intent = new Intent(this, LoginActivity.class);
	    		// Request code 6 is the only one onActivityResult handles; the other codes used
	    		// below get no result handling.
	    		startActivityForResult(intent, 6);
	    		
	        }
 
			break;

		case R.id.RelativeLayout2:
			// 收藏项
			intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
			break;

		case R.id.RelativeLayout3:
			// 公司简介项
			Bundle bb = new Bundle();
			// The firm info URL carries the user_id resource as its id query parameter and is
			// passed, with a title, as the "url" and "title" extras.
			bb.putString("url", server_url + "ws/firminfo?"+"id="+user_id);
			bb.putString("title", "公司简介");
			Intent it = new Intent(MoreActivity.this,
					FirmInfoActivity.class);
			it.putExtras(bb);
			startActivityForResult(it, 1);

			break;

		case R.id.RelativeLayout4:
			// 地图项
			intent = new Intent(this, MapLayerActivity.class);
			startActivity(intent);
			break;

		case R.id.RelativeLayout5:
			// 联系我们项
			intent = new Intent(this, CallActivity.class);
			startActivityForResult(intent, 99);
			break;

		case R.id.RelativeLayout6:
			// 咨询建议
			intent = new Intent(this, ReplyActivity.class);
			startActivityForResult(intent, 5);
			break;

		case R.id.RelativeLayout7:
			// 微信项目
			bundle.putString("url", server_url + "ws/app/weixin.jsp?"+"id="+user_id);
			intent = new Intent(this, FirmInfoActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 7);
			break;
			
		case R.id.back:
			setResult(RESULT_CANCELED);
			finish();
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 6:
			switch (resultCode) {
			case RESULT_OK:
				// LoginActivity puts the account in the result's data Uri; its string form is the
				// account text shown in the greeting.
				Uri account = data.getData();
				login.setText("欢迎您  " + account);
				login.setTextSize(20);
				loginFlag = true;
				break;
			}
			break;

		}

	}

	public File getUpdateFile() {

		try {

			// The download happens only when external storage is mounted; otherwise null is
			// returned without any network access.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				URL url = new URL(new XmlParser().getUrl());

				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.setConnectTimeout(5000);

				// The progress maximum is the server's Content-Length, which HttpURLConnection
				// reports as -1 when the server sends none.
				progressDialog.setMax(conn.getContentLength());

				progressDialog.show();

				InputStream is = conn.getInputStream();

				// The package is written under the fixed name zj.apk at the root of external
				// storage, replacing any earlier file of that name.
				File file = new File(Environment.getExternalStorageDirectory(),
						"zj.apk");

				FileOutputStream fos = new FileOutputStream(file);

				BufferedInputStream bis = new BufferedInputStream(is);

				byte[] buffer = new byte[1024];

				int len;

				while ((len = bis.read(buffer)) != -1) {

					fos.write(buffer, 0, len);

					// total sums the bytes written; for example, after three full 1024-byte reads
					// and one read of 200 it is 3272, and the bar shows that against the maximum.
					total += len;

					progressDialog.setProgress(total);

				}

				fos.close();

				bis.close();

				is.close();

				return file;

			} else {

				return null;

			}

		} catch (Exception e) {

			// A failure anywhere in the download is logged and null is returned.
			e.printStackTrace();

		}

		return null;

	}

	protected void installApk(File file) {

		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		// Opening the file with the package-archive MIME type hands it to the system installer.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");

		startActivity(intent);

	}

}
