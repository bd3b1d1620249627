/*
 * Collects a name, phone number and password for a new account, checks them on the device, then
 * sends them from a background thread and reports the result on the UI thread. The register click
 * listener validates the fields, calls ShowLoadingDialog, and starts a worker. The worker builds
 * the request map, parses the JSON reply and sends message 1 or 4 to handler. Only handler touches
 * the dialog or closes the screen. ShowLoadingDialog runs before the worker starts, so
 * progressDialog is already set, and message 2 is queued, before case 1 or 4 dismisses it.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserReg extends Activity {
	static String TAG = "Main";
	ImageButton GoBackImageButton;
	
	EditText NameEditText;
	EditText PhoneEditText;
	EditText PwdEditText;
	EditText RePwdEditText;
	CheckBox AgreeCheckBox;
	Button RegButton;
	
	ProgressDialog progressDialog;
	
	/**
	 * Built during construction on the main thread without a Looper argument, so handleMessage
	 * runs there; the worker thread reaches the views only by sending message codes to it.
	 */
	final Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case 1:/*注册成功*/
				progressDialog.dismiss();
				util.Alert("注册成功");
				finish();
				break;
			case 2:/*显示对话框*/
				progressDialog.show();
				break;
			case 4:/*注册失败*/
				util.Alert("注册失败,用户名已存在或网络异常");
				progressDialog.dismiss();
				break;
		   }		
	 }
   };
   
    /**
     * Assigned in onCreate; handler cases use it only after a click has started a request, so it
     * is set by then.
     */
    ToolUtil util = null; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userreg);
		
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
		PhoneEditText= (EditText)findViewById(R.id.PhoneEditText);
		PwdEditText= (EditText)findViewById(R.id.PwdEditText);
		RePwdEditText= (EditText)findViewById(R.id.RePwdEditText);
		
		AgreeCheckBox = (CheckBox) findViewById(R.id.AgreeCheckBox);
		
		RegButton= (Button)findViewById(R.id.RegButton);
		RegButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Every field is trimmed, so a field holding only spaces becomes "" and fails the
				// emptiness check below.
				final String name  = NameEditText.getText().toString().trim();
				final String phone  = PhoneEditText.getText().toString().trim();
				final String pwd = PwdEditText.getText().toString().trim();
				final String repwd = RePwdEditText.getText().toString().trim();
				
				// If any field is blank, the user sees the alert and no request is sent.
				if(name.equalsIgnoreCase("") || phone.equalsIgnoreCase("") || pwd.equalsIgnoreCase("") || repwd.equalsIgnoreCase(""))
				{	
					util.Alert("资料填写不完整");
				}
				else
				{					
					 // The comparison is exact and case-sensitive after trimming, so "Abc" and
					 // "abc" differ; only pwd is sent, and repwd is used just for this check.
					 if(!pwd.equals(repwd))
					{
						util.Alert("密码和确认密码不匹配");
					}
					else
					{
						ShowLoadingDialog();
						
						// The request runs off the main thread; the trimmed values are captured
						// through the final locals.
						new Thread(new Runnable() {
							public void run() {
								try { 
		            				
								   Map<String, String> params = new HashMap<String, String>();
								   params.put("username", name);
								   params.put("pwd", pwd);
								   params.put("phone", phone);
									   				
								   String Result = SocketUtil.post(PubUrl.UserReg, params, null);
							   	   JSONObject JsonObj =  new JSONObject(Result);
							   	   
							   	   // getString throws when "u_id" is absent. That lands in the
							   	   // catch below and ends as message 4, the same as an empty id.
							   	   if(JsonObj.getString("u_id") != null && !JsonObj.getString("u_id").equalsIgnoreCase(""))
							   	   {
							   		   handler.sendEmptyMessage(1);	 
							   	   }
							   	   else
							   	   {
							   		   handler.sendEmptyMessage(4);	 
							   	   }
		            			}
		            			catch(Exception localException) 
		            			{
		            				// Network errors, a reply that is not a JSON object and a
		            				// missing key all end here as message 4.
		            				handler.sendEmptyMessage(4);	
		            			}
		            		}
		            	}).start();
					}
				}					
			}
		});
	}
	
	/**
	 * The dialog is built on the first call and reused on later attempts. It is shown through
	 * message 2, not directly. setCanceledOnTouchOutside(false) keeps outside touches from closing
	 * it while a request runs.
	 */
	private void ShowLoadingDialog()
	{
        if(progressDialog == null){
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("提示");
            progressDialog.setMessage("加载中....");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        handler.sendEmptyMessage(2);
    }
}
