/*
 * Signs a user in by posting the trimmed name and password to PubUrl.UserLogin on a worker thread.
 * The JSON reply is copied into the shared PubUrl.user and PubUrl.IsLogin and saved to the
 * "UserInfo" preferences. The handler then either returns result code 2 to the caller and closes,
 * or shows a failure alert. The register and forgotten-password buttons open UserReg and UserPwd.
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

public class UserLogin extends Activity {

	static String TAG = "Main";
	ImageButton GoBackImageButton;

	EditText NameEditText, PwdEditText;
	Button LoginButton, RegButton, GetPwdButton;

	SharedPreferences share;

	ToolUtil util = null;

	/**
	 * Message 1 is sent only after the preferences are committed, so the profile is already saved
	 * when this screen closes.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:// 登录成功
				try {
					// Hands back the same intent that started this screen, with result code 2.
					Intent intent = getIntent();
					setResult(2, intent);
					finish();
				} catch (Exception ex) {
				}
				break;
			case 2:// 登录失败
				util.Alert("登录失败，用户名或者密码不正确");
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlogin);

		util = new ToolUtil(this, UserLogin.this);

		RelativeLayout Lay_Root = (RelativeLayout) findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(Lay_Root, UserLogin.this);// 显示底部播放器

		GoBackImageButton = (ImageButton) findViewById(R.id.GoBackImageButton);

		GoBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		NameEditText = (EditText) findViewById(R.id.NameEditText);
		PwdEditText = (EditText) findViewById(R.id.PwdEditText);
		LoginButton = (Button) findViewById(R.id.LoginButton);
		RegButton = (Button) findViewById(R.id.RegButton);
		GetPwdButton = (Button) findViewById(R.id.GetPwdButton);

		LoginButton.setOnClickListener(new LoginButtonOnClickListener());
		RegButton.setOnClickListener(new RegButtonOnClickListener());
		GetPwdButton.setOnClickListener(new GetPwdButtonOnClickListener());

		// Opened here because the login thread writes through it.
		share = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

	};

	class LoginButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			final String name = NameEditText.getText().toString().trim();
			final String pwd = PwdEditText.getText().toString().trim();

			// A name or password made only of spaces counts as empty, and no request is made.
			if (!name.equalsIgnoreCase("") && !pwd.equalsIgnoreCase("")) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							SharedPreferences.Editor edit = share.edit();

							String Result = "";
							Map<String, String> params = new HashMap<String, String>();
							params.put("username", name);
							params.put("pwd", pwd);
							Result = SocketUtil.post(PubUrl.UserLogin, params,
									null);

							// The reply must be a JSON object with every key read below; a missing
							// key throws and is reported as a failed login.
							JSONObject obj = new JSONObject(Result);

							// Created only when absent; otherwise the existing object is
							// overwritten field by field.
							if (PubUrl.user == null)
								PubUrl.user = new Users();

							PubUrl.user.setUser_account(obj.getString("u_name"));
							PubUrl.user.setUser_birthday(obj
									.getString("Ext_u_birthday"));
							PubUrl.user.setUser_email(obj.getString("u_email"));
							PubUrl.user.setUser_id(obj.getString("u_id"));
							PubUrl.user.setUser_phone(obj.getString("u_phone"));
							PubUrl.user.setUser_photo(obj.getString("u_photo"));
							// The password is kept neither in memory nor in preferences; both are
							// set to empty strings.
							PubUrl.user.setUser_pwd("");

							edit.putString("user_id", obj.getString("u_id"));
							edit.putString("user_account",
									obj.getString("u_name"));
							edit.putString("user_pwd", "");
							edit.putString("user_photo",
									obj.getString("u_photo"));

							edit.putString("user_birthday",
									obj.getString("Ext_u_birthday"));
							edit.putString("user_phone",
									obj.getString("u_phone"));
							edit.putString("user_email",
									obj.getString("u_email"));

							edit.putBoolean("Regtion", false);

							// Set before commit(). commit() writes synchronously, which is
							// acceptable on this worker thread.
							PubUrl.IsLogin = true;

							edit.commit();

							handler.sendEmptyMessage(1);
						} catch (Exception ex) {
							// Any failure, including a network error or an unparsable reply,
							// clears the login flag and shows the wrong-credentials alert.
							PubUrl.IsLogin = false;
							handler.sendEmptyMessage(2);
						}
					}
				}).start();

			} else {
				util.Alert("用户名或者密码不能为空");
			}

		}
	}

	class RegButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent localIntent = new Intent(UserLogin.this, UserReg.class);
			startActivity(localIntent);
		}
	}

	class GetPwdButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent localIntent = new Intent(UserLogin.this, UserPwd.class);
			startActivity(localIntent);
		}
	}
}
