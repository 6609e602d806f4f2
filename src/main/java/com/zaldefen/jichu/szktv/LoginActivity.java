/*
 * Lets a user sign in with an account and password, and opens registration. A tap on the login
 * item posts the form to the server's ws/login endpoint on a new thread, then returns to the UI
 * thread to report the outcome. A JSON reply is read as a WsHuman. Its id and account are saved
 * through sharedPreferenceData, and the account goes back to the caller as the result Intent's
 * data Uri with RESULT_OK. The literal reply "null" means the credentials were rejected.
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

import com.google.gson.Gson;
import com.zaldefen.jichu.szktv.util.WsHuman;
import com.zaldefen.jichu.szktv.util.sharedPreferenceData;
import com.zaldefen.jichu.ytkc.R;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class LoginActivity extends Activity implements View.OnClickListener {

	private RelativeLayout registerButton;
	private RelativeLayout loginButton;	
	private ImageView backButton;
	private EditText accountInput;
	private EditText passwordInput;
	private String server_url;
	private String userId;
	private RelativeLayout backgroundLayout;
	/**
	 * Theme choice read from preferences; only the values 1 to 3 change the background, and any
	 * other value keeps the layout's own.
	 */
	private int colorflag = 1; //1  2   3
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		loginButton = (RelativeLayout)findViewById(R.id.RelativeLayout1);
		registerButton = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		loginButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		
		backgroundLayout = (RelativeLayout) findViewById(R.id.RelativeLayout3);		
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
		
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		accountInput = (EditText)findViewById(R.id.editText1);
		passwordInput = (EditText)findViewById(R.id.editText2);	
		server_url = getString(R.string.server_url);
		// server_url is joined directly to "ws/login" later, with no separator added between them.
		userId = getString(R.string.user_id);
		
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, so any activity started from here that returns
		// RESULT_OK brings the registration toast, whatever its request code.
		switch(resultCode) {
			
		case RESULT_OK:
			Toast.makeText(this, "注册成功！", Toast.LENGTH_LONG).show();
			break;			
			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public void onClick(View arg0) {
		
		switch(arg0.getId()) {
			
		case R.id.back :
			// With RESULT_CANCELED no account comes back, and MoreActivity, which acts only on
			// RESULT_OK, leaves its login text unchanged.
			setResult(RESULT_CANCELED);
			finish();
			break;
			
		case R.id.RelativeLayout1 :
			//登录按钮			
			new Thread() {
				public void run() {
			try {
				
				// The account and password go in the body of a POST, so that no URL holds the password.
				String body = "id="+userId+"&username=" + URLEncoder.encode(accountInput.getText().toString(), "UTF-8")+"&password=" + URLEncoder.encode(passwordInput.getText().toString(), "UTF-8");	
				
				HttpPost request = new HttpPost(server_url + "ws/login");
				StringEntity form = new StringEntity(body);
				form.setContentType("application/x-www-form-urlencoded");
				request.setEntity(form);
				HttpResponse response = new DefaultHttpClient().execute(request);
				
				// Any status other than 200 ends the thread with no message to the user.
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String result = EntityUtils.toString(response.getEntity());
					runOnUiThread(new Runnable() {
						public void run() {
					 // The server answers the text "null" for a failed login; any other reply is
					 // parsed as the user's JSON.
					 if(result.equals("null")){
						Toast.makeText(LoginActivity.this, "用户名或者密码错误！", Toast.LENGTH_LONG).show();
					}else{		
						Gson  gson = new Gson();	
						WsHuman obj = gson.fromJson(result, WsHuman.class);
						sharedPreferenceData sd = new sharedPreferenceData();
						sd.saveUserId(LoginActivity.this,obj.getId());
						sd.saveUserName(LoginActivity.this,obj.getHuman_account());
						// The account travels back as the Intent's data Uri; MoreActivity reads it
						// with getData under request code 6 and shows it in its greeting.
						Uri account = Uri.parse(obj.getHuman_account());

						Toast.makeText(LoginActivity.this, "登录成功！", Toast.LENGTH_LONG).show();		
						Intent intent = new Intent(null, account);	
						setResult(RESULT_OK,intent);
						finish();
				}
						}
					});
				}				
			} catch (ClientProtocolException e) {
				// ClientProtocolException extends IOException, so it has to be caught first; it is
				// only logged, with no connection toast.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(LoginActivity.this, "无法连接至服务器!", Toast.LENGTH_LONG).show();
					}
				});
			}
				}
			}.start();
			break;
			
		case R.id.RelativeLayout2 :
			//注册按钮
			Intent intent = new Intent(this, RegisterActivity.class);
			// RESULT_FIRST_USER serves as the request code; the reply arrives in onActivityResult
			// above.
			startActivityForResult(intent, RESULT_FIRST_USER);
			
			break;
			
		}
		
		
	}

}
