/*
 * Launch screen. It checks the Vitamio libraries, creates an xMediaPlayer, starts the push agent
 * and restores the saved user. It then shows a cached welcome image, downloads ad images in the
 * background and moves to Loading after three seconds. UserLogin copies the "UserInfo" preferences
 * into PubUrl (IsWiFi, IsLogin, user, WiFiStatus). GetApp assigns saveDir before starting its
 * worker, which posts message 3 only after its delay, so handler case 3 always sees it set. If the
 * library check returns false, onCreate returns early and none of the later steps run.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.Update;
import com.fenbevel.model.Users;
import com.fenbevel.util.ImageService;
import com.fenbevel.util.NetworkProber;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;
import com.fenbevel.util.UpdateManager;

import io.vov.vitamio.LibsChecker;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Welcome extends Activity {
	static String TAG = "Main";
	RelativeLayout lay_welcome;
	/**
	 * Created on the main thread, so every case runs there and may touch views.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{		
			case 1:
               		try
               		{
               			Intent localIntent = new Intent(Welcome.this, Loading.class);
                   		startActivity(localIntent);
                   		finish();
						finish();
               		}
               		catch(Exception e){}
               		break;
			case 2://升级
				// Case 2 needs msg.obj to be an Update; the APK URL is "/File/" plus its url, so
				// "a.apk" gives "/File/a.apk".
				Update u = (Update)msg.obj;
				
				UpdateManager mUpdateManager = new UpdateManager(Welcome.this);
				mUpdateManager.setApkUrl("/File/" + u.getUrl());
				mUpdateManager.checkUpdateInfo(u.getVersion());
				break;
			case 3:/*显示欢迎页*/
				 // If welcome.jpg is missing from saveDir, the layout's own background stays.
				 File file = new File(saveDir + "/welcome.jpg");                 
                 if(file.exists())
                 {
                	 lay_welcome.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(saveDir + "/welcome.jpg")));
                 }   
                 break;
		   }       
	 }
    };
    
    private File saveDir;
    
    @Override
	 public void onResume() {
	    super.onResume();
	    // The analytics agent is told about every resume and pause, so the two calls stay paired.
	    MobclickAgent.onResume(this);
	 }
    @Override
	 public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	 }
    
    ToolUtil util = null;  
    @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		lay_welcome = (RelativeLayout)this.findViewById(R.id.lay_welcome);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		util = new ToolUtil(this, this);
		
		// A false result stops onCreate; an exception from the check is swallowed, and startup
		// continues.
		try
		{
			boolean init = LibsChecker.checkVitamioLibs(this);
			if(!init)
			{
				return;
			}
		}
		catch(Exception e){}
		
		new xMediaPlayer(this);		 
		
		// A push-agent failure is swallowed, so startup continues without it.
		try
		{
			PushAgent mPushAgent;
            mPushAgent = PushAgent.getInstance(this);
            mPushAgent.onAppStart();
		}
		catch(Exception e)
		{}
		
		// The user state is restored before GetApp starts the timers, so PubUrl is filled before
		// Loading opens.
		UserLogin();
	        
		GetApp();
	}
	
	private void GetApp()
	{							
		// Created if missing, so the welcome image path and the ad downloads have a folder.
		saveDir = new File(PubUrl.AppPath);
     	if(!saveDir.exists())
     	{
     		saveDir.mkdirs();
     	}
     		     
		new Thread(new Runnable() {
			public void run() {
				try { 
					// Waits 500 ms, then asks handler to show the cached welcome image.
					Thread.sleep(500);
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "";
					handler.sendMessage(msg);
					
					Map<String, String> params = new HashMap<String, String>();
					// The request sends an empty parameter map, and the reply must be a JSON
					// array. Each entry's "ad_url" becomes BaseUrl + "/File/" + ad_url, so "x.jpg"
					// gives BaseUrl/File/x.jpg. Any failure stops the loop silently, and images
					// already fetched stay.
					String Result = SocketUtil.post(PubUrl.GetAdvs, params, null);
					JSONArray JsonObj =  new JSONArray(Result);
					for(int i=0;i<JsonObj.length();i++)
					{
						JSONObject ad = JsonObj.getJSONObject(i);
						String url = PubUrl.BaseUrl + "/File/" + ad.getString("ad_url");							
						
						ImageService.loadImage(url, PubUrl.AppPath);
					}
            	}
            	catch(Exception localException) 
            	{
            		
            	}
            }
		}).start();

		//延迟3秒进入首页
		 new Handler().postDelayed(new Runnable() {  
			 
			  @Override  
			  public void run() {  
				  // Runs on the main thread 3000 ms after onCreate, whether or not the downloads
				  // have finished; the download thread is not stopped when this screen finishes.
				  Intent localIntent = new Intent(Welcome.this, Loading.class);
		          startActivity(localIntent);
		          finish();
		          finish();
			  }  
			   
		  }, 3000);
	}
	
	/**
	 * "Regtion" defaults to true, so on a first start, or after logout in UserSetting sets it to
	 * true, no user is restored. Only a stored false builds a Users object, using "" for any
	 * missing field.
	 */
	private void UserLogin()
	{
		/*初始化用户登录信息*/
		SharedPreferences share = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		
		Boolean Regtion = share.getBoolean("Regtion", true);

		// Read on every start, whether or not a user is restored, with the same default of true
		// that the UserSetting toggle shows.
		PubUrl.IsWiFi = share.getBoolean("user_wifi", true);
		if(!Regtion)
        {
			try
			{
				PubUrl.IsLogin = true;
				
				Users u = new Users();
				u.setUser_id(share.getString("user_id", ""));
				u.setUser_account(share.getString("user_account", ""));
				u.setUser_pwd("");
				u.setUser_photo(share.getString("user_photo", ""));
				u.setUser_birthday(share.getString("user_birthday", ""));
				u.setUser_phone(share.getString("user_phone", ""));
				u.setUser_email(share.getString("user_email", ""));
				
				PubUrl.user = u;
			}
			catch(Exception e)
			{
				// If building the user fails, every stored field is blanked and "Regtion" is set
				// to true, so the next start does not try to restore the user again.
				editor.putString("user_id", "");
				editor.putString("user_account", "");
				editor.putString("user_pwd", "");
				editor.putString("user_photo", "");
				editor.putString("user_birthday", "");
				editor.putString("user_phone", "");
				editor.putString("user_email", "");
				
				editor.putBoolean("Regtion", true);
			}
			
			 // Commits only inside this branch; on the success path nothing was put, so only the
			 // catch path changes storage.
			 editor.commit();
        }
		
		// Records the current connection type, kept apart from the stored Wi-Fi preference in
		// PubUrl.IsWiFi.
		PubUrl.WiFiStatus = NetworkProber.isWifi(this);
	}
	
	@Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
      	// util.onKeyDown gets the key first; when it returns true, the event is consumed here and
      	// the default handling is skipped.
      	if(util.onKeyDown(keyCode, event))
      	{
      		return true;
      	}
          return super.onKeyDown(keyCode, event);
  	}
}
