/*
 * Collects the account, password, security question and answer, phone and QQ number, and submits
 * them to the server's ws/registerHuman endpoint. An empty account or password is rejected locally
 * with a toast. Otherwise a new thread posts the form and passes the server's one-word reply back
 * to the UI thread. "success" closes the screen, "exists" and "fail" each show their own message,
 * and any other reply shows nothing. Any exception during the request is reported as a failure to
 * reach the server.
 */
package com.zaldefen.jichu.szktv;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private RelativeLayout submitButton;
	private ImageView backButton;
	private EditText accountInput;
	private EditText passwordInput;
	private EditText questionInput;
	private EditText answerInput;
	private EditText phoneInput;
	private EditText qqInput;
	private RelativeLayout backgroundLayout;
	private String server_url;
	private String user_id;
	/**
	 * Only the values 1 to 3 change the background; any other value keeps the layout's own.
	 */
	private int colorflag = 1; //1  2   3
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);			
		//获得颜色值
		sharedPreferenceData sd = new sharedPreferenceData();
		colorflag = sd.getColor(this);
		switch(colorflag){
			
		case 1 : 
			backgroundLayout.setBackgroundResource(R.drawable.color1);
			break;
		case 2 : 
			backgroundLayout.setBackgroundResource(R.drawable.color2);
			break;
		case 3 : 	
			backgroundLayout.setBackgroundResource(R.drawable.color3);
			break;
		default:				
			break;	
		}				
		
		submitButton = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		backButton= (ImageView)findViewById(R.id.back);		
		submitButton.setOnClickListener(this);		
		backButton.setOnClickListener(this);
		accountInput = (EditText)findViewById(R.id.editText1);
		passwordInput = (EditText)findViewById(R.id.editText2);
		questionInput = (EditText)findViewById(R.id.editText3);
		answerInput = (EditText)findViewById(R.id.editText4);
		phoneInput = (EditText)findViewById(R.id.editText5);
		qqInput = (EditText)findViewById(R.id.editText6);
		server_url = getString(R.string.server_url);
		user_id = getString(R.string.user_id);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}
	
	@Override
	public void onClick(View arg0) {
		
		switch(arg0.getId()) {
		
		case R.id.back :
			
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.RelativeLayout2 :
			//提交按钮
			if(accountInput.getText().toString().equals("") || passwordInput.getText().toString().equals("")){
				
				Toast.makeText(this, "用户名和密码不能为空！", Toast.LENGTH_LONG).show();
				
			}else{
				
				new Thread() {
					public void run() {
				try {
					
				// The form goes in the body of a POST, so that no URL holds the password.
				String body = "human_account="+ URLEncoder.encode(accountInput.getText().toString(), "UTF-8") 
						    + "&human_password=" +URLEncoder.encode(passwordInput.getText().toString(), "UTF-8")
						    + "&human_question=" + URLEncoder.encode(questionInput.getText().toString(), "UTF-8")
						    + "&human_answer=" + URLEncoder.encode(answerInput.getText().toString(), "UTF-8")
						    + "&human_phone="+URLEncoder.encode(phoneInput.getText().toString(), "UTF-8")
						    + "&human_qq=" + URLEncoder.encode(qqInput.getText().toString(), "UTF-8")+
						    "&id=" + user_id;				
				
				HttpPost request = new HttpPost(server_url + "ws/registerHuman");
				StringEntity form = new StringEntity(body);
				form.setContentType("application/x-www-form-urlencoded");
				request.setEntity(form);
				HttpResponse response = new DefaultHttpClient().execute(request);
				
				// A status other than 200 ends the thread with no message.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
				String result = EntityUtils.toString(response.getEntity());
				// Toasts and finish have to run on the UI thread, hence the hand-off from the
				// worker thread.
				runOnUiThread(new Runnable() {
					public void run() {
				
				if(result.equals("exists")){
					
					Toast.makeText(RegisterActivity.this, "该用户名已存在！", Toast.LENGTH_LONG).show();
					
				}else if(result.equals("fail")){
					
					Toast.makeText(RegisterActivity.this, "注册失败！", Toast.LENGTH_LONG).show();
					
				}else if(result.equals("success")){
					
					Toast.makeText(RegisterActivity.this, "注册成功！", Toast.LENGTH_LONG).show();
					// Closes without calling setResult, so LoginActivity receives the default
					// RESULT_CANCELED.
					finish();

				}
					}
				});
					
				}
					
				}catch(Exception e){
					// One catch covers encoding, network and reading errors alike, and all of them
					// are reported the same way.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(RegisterActivity.this, "无法连接至服务器!", Toast.LENGTH_LONG).show();
						}
					});
				}
					}
				}.start();
				
			}
			
			break;
			
		}
		
	}

}
