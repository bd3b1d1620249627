/*
 * Resets a forgotten password across three panels shown one at a time: name-and-phone check, code
 * entry, then the new password. The check posts to PubUrl.GetPwd and keeps the returned user id
 * and the phone. Btn_GetCode generates a random five-digit code on the device, texts it through
 * PubUrl.SendMsg and starts a 60-second countdown. Btn_OK compares the typed code with the stored
 * one locally, and Btn_Submit posts the new password with the stored id to PubUrl.UpdatePwd.
 * Worker threads report through numbered messages, which the handler turns into alerts or panel
 * switches.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UserPwd extends Activity {

	static String TAG = "Main";
	ImageButton GoBackImageButton;

	LinearLayout lay_getpwd;
	EditText Et_Name, Et_Phone;
	Button Btn_Back;

	LinearLayout lay_inputcode;
	EditText Et_Code;
	Button Btn_OK;

	LinearLayout lay_updatepwd;
	EditText Et_Pwd, Et_Repwd;
	Button Btn_Submit;
	
	Button Btn_GetCode;

	ProgressDialog progressDialog;

	/**
	 * Each worker starts with a failure code (1, 4 or 6), and 3 replaces it on any exception.
	 * Codes 2, 5 and 7 mean the server answered status "success".
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				util.Alert("验证失败,不存在用户名或者手机号");
				break;
			case 2:
				// Moves to the code-entry panel and clears the first panel's fields. The worker
				// set UID and Phone before sending this message.
				lay_getpwd.setVisibility(View.GONE);
				lay_inputcode.setVisibility(View.VISIBLE);
				lay_updatepwd.setVisibility(View.GONE);

				Et_Name.setText("");
				Et_Phone.setText("");

				break;
			case 3:
				util.Alert("网络连接失败");
				break;
			case 4:
				util.Alert("发送失败，请重试。");
				break;
			case 5:
				util.Alert("发送成功。");
				Btn_GetCode.setEnabled(false);
				// Starts the countdown that later re-enables the button.
				handler.postDelayed(runnable, 1000);
				break;
			case 6:
				util.Alert("修改失败，请重试。");
				break;
			case 7:
				util.Alert("修改成功。");
				finish();
				break;
			}

		}
	};

	ToolUtil util = null;

	/**
	 * These three fields carry state from one panel to the next; worker threads write them and the
	 * UI thread reads them.
	 */
	String UID = "";// 输入用户名和手机号验证通过获取UID
	String  Phone="";//根据手机号验证码
	/**
	 * 0 means no code has been generated yet, and Btn_OK treats that as a mismatch.
	 */
	Integer Code = 0;//随机生成的验证码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userpwd);

		util = new ToolUtil(this, UserPwd.this);

		RelativeLayout Lay_Root = (RelativeLayout) findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(Lay_Root, UserPwd.this);// 显示底部播放器

		GoBackImageButton = (ImageButton) findViewById(R.id.GoBackImageButton);

		GoBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Init();

	};

	private void Init() {

		lay_getpwd = (LinearLayout) findViewById(R.id.lay_getpwd);
		Et_Name = (EditText) findViewById(R.id.Et_Name);
		Et_Phone = (EditText) findViewById(R.id.Et_Phone);
		Btn_Back = (Button) findViewById(R.id.Btn_Back);

		lay_inputcode = (LinearLayout) findViewById(R.id.lay_inputcode);
		Et_Code = (EditText) findViewById(R.id.Et_Code);
		Btn_OK = (Button) findViewById(R.id.Btn_OK);

		lay_updatepwd = (LinearLayout) findViewById(R.id.lay_updatepwd);
		Et_Pwd = (EditText) findViewById(R.id.Et_Pwd);
		Et_Repwd = (EditText) findViewById(R.id.Et_Repwd);
		Btn_Submit = (Button) findViewById(R.id.Btn_Submit);
		
		Btn_GetCode=(Button)findViewById(R.id.Btn_GetCode);

		Btn_Back.setOnClickListener(new ClickListener());
		Btn_OK.setOnClickListener(new ClickListener());
		Btn_Submit.setOnClickListener(new ClickListener());
		Btn_GetCode.setOnClickListener(new ClickListener());

	}

	/**
	 * One listener serves all four buttons and dispatches on the view id. A failed validation
	 * alerts and breaks out of the switch before any thread starts.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.Btn_Back:

				final String name = Et_Name.getText().toString();
				final String phone = Et_Phone.getText().toString();

				// Trimmed only to test for emptiness; the untrimmed text is what gets posted.
				if (name.trim().equalsIgnoreCase("")) {
					util.Alert("请输入用户名");
					break;
				}
				if (phone.trim().equalsIgnoreCase("")) {
					util.Alert("请输入手机号");
					break;
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						// what starts as the failure code and is overwritten on success or on an
						// exception, so exactly one message is sent per attempt.
						Message msg = new Message();
						msg.what = 1;
						msg.obj = "";

						try {

							String Result = "";
							Map<String, String> params = new HashMap<String, String>();
							params.put("name", name);
							params.put("phone", phone);

							Result = SocketUtil.post(PubUrl.GetPwd, params,
									null);

							JSONObject obj = new JSONObject(Result);

							if (obj.getString("status").equalsIgnoreCase(
									"success")) {
								msg.what = 2;
								// Kept for the code message and for the final password update.
								UID = obj.getString("id");
								Phone=phone;
							}

						} catch (Exception ex) {
							msg.what = 3;
						}

						handler.sendMessage(msg);
					}
				}).start();
				break;
				
			case R.id.Btn_GetCode:

				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = "";

						try {
							
							// nextInt(89999) returns 0 to 89998, so adding 10000 gives 10000 to
							// 99998, always five digits.
							Random rand = new SecureRandom();
							Code=rand.nextInt(89999)+10000;
							// Code is set before the request, so Btn_OK always compares against
							// the most recently generated value.
							String context="您的听许昌密码重置验证码是："+Code;

							String Result = "";
							Map<String, String> params = new HashMap<String, String>();
							params.put("context", context);
							// Phone is the number saved by the last successful name-and-phone
							// check.
							params.put("phone", Phone);

							Result = SocketUtil.post(PubUrl.SendMsg, params,
									null);

							JSONObject obj = new JSONObject(Result);

							if (obj.getString("status").equalsIgnoreCase(
									"success")) {
								msg.what = 5;
							}

						} catch (Exception ex) {
							msg.what = 3;
						}

						handler.sendMessage(msg);
					}
				}).start();

				break;

			case R.id.Btn_OK:

				String code = Et_Code.getText().toString();

				if (code.trim().equalsIgnoreCase("")) {
					util.Alert("请输入验证码");
					break;
				}
				
				// Compared against the untrimmed input, so "12345 " with a trailing space does not
				// match 12345.
				if (Code == 0 || !code.equalsIgnoreCase(Code.toString())) {
					util.Alert("验证码输入不正确");
					break;
				}

				lay_getpwd.setVisibility(View.GONE);
				lay_inputcode.setVisibility(View.GONE);
				lay_updatepwd.setVisibility(View.VISIBLE);
				break;
			case R.id.Btn_Submit:

				final String pwd = Et_Pwd.getText().toString();
				String repwd = Et_Repwd.getText().toString();

				if (pwd.trim().equalsIgnoreCase("")) {
					util.Alert("请输入密码");
					break;
				}

				// Length counts the untrimmed text. For example, "  abcd" is six characters and
				// passes.
				if (pwd.length() < 6) {
					util.Alert("密码不能小于6位");
					break;
				}

				// An exact, case-sensitive comparison, unlike the code check above.
				if (!pwd.equals(repwd)) {
					util.Alert("确认密码输入不正确");
					break;
				}

				new Thread(new Runnable() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = "";

						try {

							String Result = "";
							Map<String, String> params = new HashMap<String, String>();
							// UID comes from the successful check on the first panel.
							params.put("id", UID);
							params.put("pwd", pwd);

							Result = SocketUtil.post(PubUrl.UpdatePwd, params,
									null);

							JSONObject obj = new JSONObject(Result);

							if (obj.getString("status").equalsIgnoreCase(
									"success")) {
								msg.what = 7;
							}

						} catch (Exception ex) {
							msg.what = 3;
						}

						handler.sendMessage(msg);
					}
				}).start();
				break;
			}

		}
	}

	private void ShowLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(2);
	}

	// 设置倒计时
	Integer Seconds = 60;
	/**
	 * Runs once a second on the UI thread: it shows the remaining seconds and then counts down. At
	 * 0 it re-enables the button, restores the label and resets Seconds to 60 for the next send.
	 * Message 5 posts it with a 1000 ms delay, so the label shows 60 after one second and reaches
	 * 0 about 61 seconds after sending.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			Btn_GetCode.setText("获取验证码(" + Seconds + ")");

			if (Seconds == 0) {
				// This branch does not re-post the runnable; the call also drops any copy still
				// queued.
				handler.removeCallbacks(runnable);
				Btn_GetCode.setEnabled(true);// 否则会变成灰色，无法再点击
				Btn_GetCode.setText("获取验证码");
				Seconds = 60;
			} else {
				Seconds--;
				handler.postDelayed(this, 1000);
			}

		}
	};

}
