/*
 * Lets a logged-in user change their phone number and password. onCreate fills the phone field
 * from PubUrl.user. LoginButtonOnClickListener sends the edit from a worker thread, together with
 * the id, account and photo taken from PubUrl.user. The server's JSON reply then overwrites the
 * fields of PubUrl.user and the same keys in the "UserInfo" preferences, so Welcome.UserLogin
 * restores the new values at the next start. The outcome reaches handler as 1, which closes the
 * screen, or 2, which shows an alert. PubUrl.user must be set before this screen opens, since
 * onCreate reads the phone from it.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.Users;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserUpdate extends Activity {
	static String TAG = "Main";
	ImageButton GoBackImageButton;
	
	EditText NameEditText;
	EditText PwdEditText;
	Button LoginButton;
	
	/**
	 * Created on the main thread, so the worker's result messages are handled there.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:/*修改成功*/
				try
				{
					finish();
				}
				catch(Exception e){}
				break;
			case 2:/*修改失败*/
				util.Alert("修改失败，请检查网络");
				break;
		   }		
	 }
   };
   
    ToolUtil util = null; 
    
    /**
     * Assigned at the end of onCreate, before any click can start the worker that reads it.
     */
    SharedPreferences share;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userupdate);
		
		util = new ToolUtil(this, this);
		
		RelativeLayout lay_root = (RelativeLayout) this.findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(lay_root, this);
				
		GoBackImageButton = (ImageButton)findViewById(R.id.GoBackImageButton);
		GoBackImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		NameEditText= (EditText)findViewById(R.id.NameEditText);
		PwdEditText= (EditText)findViewById(R.id.PwdEditText);		
		LoginButton= (Button)findViewById(R.id.LoginButton);
		LoginButton.setOnClickListener(new LoginButtonOnClickListener());
		
		// Pre-fills the field with the current phone, so the user can send it unchanged.
		NameEditText.setText(PubUrl.user.getUser_phone());
		
		share = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
	}
	
	class RegButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Intent localIntent = new Intent(UserUpdate.this, UserReg.class);
    		startActivity(localIntent);
		}
	}
	
	class GetPwdButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			Intent localIntent = new Intent(UserUpdate.this, UserPwd.class);
    		startActivity(localIntent);
		}
	}
	
	class LoginButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Both values are trimmed, so whitespace-only input counts as empty.
			final String phone  = NameEditText.getText().toString().trim();
			final String pwd = PwdEditText.getText().toString().trim();
			if(phone.equalsIgnoreCase("") || pwd.equalsIgnoreCase(""))
			{	
				util.Alert("手机号或者密码不能为空");
			}
			else
			{			
				// No loading dialog is shown; the request runs on a new thread each time the
				// button is pressed.
				new Thread(new Runnable() {
					public void run() {
						try { 
							// The editor is taken before the request, but nothing is stored unless
							// the commit below is reached, so a failed request leaves the saved
							// values as they were.
							SharedPreferences.Editor edit = share.edit();
		            				
							Map<String, String> params = new HashMap<String, String>();
							// The id, account and photo come from the current user, not the form;
							// email, addr and birthday are sent as empty strings.
							params.put("id", PubUrl.user.getUser_id());
							params.put("username", PubUrl.user.getUser_account());
							params.put("pwd", pwd);
							params.put("img", PubUrl.user.getUser_photo());
							params.put("phone", phone);
							params.put("email", "");
							params.put("addr", "");
							params.put("birthday", "");
			            				   				
							String Result = SocketUtil.post(PubUrl.UserUpdate, params, null);
							// Each getString below throws if its key is missing, which jumps to
							// the catch and sends 2. Setters that already ran stay applied: if
							// "u_photo" is missing, the first five fields of PubUrl.user are
							// already changed in memory, while the preferences are not.
							JSONObject JsonObj =  new JSONObject(Result);
			            				
							if(PubUrl.user == null)
							{
								PubUrl.user = new com.fenbevel.model.Users();
							}
							PubUrl.user.setUser_account(JsonObj.getString("u_name"));
							PubUrl.user.setUser_birthday(JsonObj.getString("Ext_u_birthday"));
							PubUrl.user.setUser_email(JsonObj.getString("u_email"));
							PubUrl.user.setUser_id(JsonObj.getString("u_id"));
							PubUrl.user.setUser_phone(JsonObj.getString("u_phone"));
							PubUrl.user.setUser_photo(JsonObj.getString("u_photo"));
			            				
							// The password is not kept in memory or in storage; "" is written in
							// both, matching what Welcome.UserLogin restores.
							PubUrl.user.setUser_pwd("");
													
							// These keys are the ones Welcome.UserLogin reads back.
							edit.putString("user_id",  JsonObj.getString("u_id"));
							edit.putString("user_account", JsonObj.getString("u_name"));
							edit.putString("user_pwd", "");
							edit.putString("user_photo", JsonObj.getString("u_photo"));
							edit.putString("user_birthday", JsonObj.getString("Ext_u_birthday"));
							edit.putString("user_phone", JsonObj.getString("u_phone"));
							edit.putString("user_email", JsonObj.getString("u_email"));			
							edit.commit();
							
							handler.sendEmptyMessage(1);	 
		            			}
		            			catch(Exception localException) 
		            			{
		            				handler.sendEmptyMessage(2);	
		            			}
		            		}
		            }).start();
				}
		}
	}
}
