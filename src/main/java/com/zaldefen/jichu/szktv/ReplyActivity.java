/*
 * Lets the user write a message title and body and post them to the server, with buttons to go
 * back or open a message-list page. onCreate binds the views, applies the saved background colour
 * choice and reads the server URL, the user_id string and the stored humanId, which onClick then
 * puts into request URLs. Submitting sends an HTTP GET on a background thread and hands the result
 * back to the UI thread through runOnUiThread, where a toast is shown. The activity closes itself
 * only when the server's reply is not "fail".
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ReplyActivity extends Activity implements View.OnClickListener{
	private EditText titleInput, contentInput;
	private RelativeLayout submitButton;
	private RelativeLayout messagesButton;
	private ImageView backImage;
	private String title=null;
	private String content=null;
	private String server_url;
	private String user_id;
	/**
	 * Stays -1 when no id has been saved, because getUserId falls back to -1, so the URL would
	 * then carry humanId=-1.
	 */
	private long humanId=-1;
	private int colorflag = 1;
	private RelativeLayout backgroundLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		titleInput = (EditText) findViewById(R.id.editText1);
		contentInput = (EditText) findViewById(R.id.editText2);
		submitButton=(RelativeLayout) findViewById(R.id.RelativeLayout1);
		messagesButton = (RelativeLayout) findViewById(R.id.RelativeLayout2);
		backgroundLayout = (RelativeLayout) findViewById(R.id.RelativeLayout3);
		backImage = (ImageView) findViewById(R.id.back);
		backImage.setOnClickListener(this);
		sharedPreferenceData sd1 = new sharedPreferenceData();
		colorflag= sd1.getColor(this);
		// Flags 1 to 3 each pick a drawable; any other value leaves the layout's own background in
		// place.
		switch(colorflag){
		case 1:
			backgroundLayout.setBackgroundResource(R.drawable.color1);
			break;
		case 2:
			backgroundLayout.setBackgroundResource(R.drawable.color2);
			break;
		case 3:
			backgroundLayout.setBackgroundResource(R.drawable.color3);
			break;
		}
		submitButton.setOnClickListener(this);
		messagesButton.setOnClickListener(this);
		// server_url is joined directly to "ws/...", so the resource string needs to end with a
		// slash.
		server_url = getString(R.string.server_url);
		user_id = getString(R.string.user_id);
		sharedPreferenceData sd = new sharedPreferenceData();
		humanId = sd.getUserId(ReplyActivity.this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.reply, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.back:
			// RESULT_CANCELED tells the calling activity that nothing was posted.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.RelativeLayout1:
			title = titleInput.getText().toString();
			content = contentInput.getText().toString();
			// A field left blank stops the request, but text made only of spaces still passes this
			// check.
			if (title.equals("") || content.equals("")) {
				Toast.makeText(ReplyActivity.this, "主题和内容不能为空!",
						Toast.LENGTH_LONG).show();
			}
			else {
				// Only title and content go through Uri.encode, so a title of "a b" is sent as
				// "a%20b"; user_id and humanId are added as they are.
				String url = server_url + "ws/addMessages?" + "id=" + user_id
						+ "&humanId=" + humanId + "&title=" + Uri.encode(title) + "&content="
						+ Uri.encode(content);
				
				// The request runs off the main thread because Android rejects network calls made
				// on the UI thread.
				new Thread() {
					public void run() {
				try {
					HttpGet request = new HttpGet(url);
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(request);
					// Only an HTTP 200 response is read; any other status ends the thread without
					// a toast.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity());
						// Toasts and finish() have to run on the UI thread, so the result is
						// handed back from the worker thread here.
						runOnUiThread(new Runnable() {
							public void run() {
						// Any body other than exactly "fail" counts as a success.
						if (result.equals("fail")) {
							Toast.makeText(ReplyActivity.this, "发表失败！",
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(ReplyActivity.this, "发表成功！",
									Toast.LENGTH_LONG).show();
							finish();
						}
							}
						});
					}
				} catch (Exception e) {
					// Any exception, from connecting or from reading the body, gives the same
					// cannot-connect toast.
					runOnUiThread(new Runnable() {
						public void run() {
					Toast.makeText(ReplyActivity.this, "无法连接至服务器!",
							Toast.LENGTH_LONG).show();
						}
					});
				}
					}
				}.start();
			}
			break;
		case R.id.RelativeLayout2:
			Bundle bundle = new Bundle();
			// The target activity receives the page address under the "url" key and is started
			// with request code 1.
			bundle.putString("url",
					server_url + "ws/app/app2?" + "id=" + user_id
							+"&humanId=" + humanId);
			Intent intent = new Intent(ReplyActivity.this, FirmInfoActivity.class);
			intent.putExtras(bundle);
			// 使用带有返回的调用方法
			startActivityForResult(intent, 1);
			break;
		}
	}
}
