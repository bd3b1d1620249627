/*
 * Settings screen that shows the cache size, holds the Wi-Fi preference toggle, and offers cache
 * clearing, logout and an about page. onCreate binds the views, reads the stored toggle state,
 * measures the cache folder, then attaches one ClickListener class that dispatches by view id. It
 * also attaches a change listener that writes each toggle change back at once. It shares state
 * with other screens through PubUrl.IsLogin, PubUrl.user and the "UserInfo" keys "user_wifi" and
 * "Regtion", which Welcome.UserLogin reads at start.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.FileUtil;
import com.fenbevel.util.OnChangedListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SlipButton;
import com.fenbevel.util.ToolUtil;

import java.io.File;

public class UserSetting extends Activity {
	static String TAG = "Main";
	ImageButton GoBackImageButton;
	LinearLayout lay_hc,lay_pf,lay_our;
	TextView hc_txt;
	Button btn_loginout;
	private SlipButton mSlipButton;
	
	/**
	 * Has no cases, so any message sent to it is ignored.
	 */
	final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{		
		   }		
	 }
   };
   
   SharedPreferences share;
   
    ToolUtil util = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usersetting);
		
		util = new ToolUtil(this, this);
		
		RelativeLayout lay_root = (RelativeLayout) this.findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(lay_root, this);
		
		// Same preferences file that Welcome and UserUpdate use, so values written here are the
		// ones read at the next start.
		share = this.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		
		GoBackImageButton = (ImageButton)findViewById(R.id.GoBackImageButton);
		lay_hc = (LinearLayout)findViewById(R.id.lay_hc);
		lay_pf = (LinearLayout)findViewById(R.id.lay_pf);
		lay_our = (LinearLayout)findViewById(R.id.lay_our);
		btn_loginout = (Button)findViewById(R.id.btn_loginout);
		
		mSlipButton = (SlipButton) findViewById(R.id.wifi_btn);
		
		hc_txt = (TextView)findViewById(R.id.hc_txt);
		
		// The logout listener is still attached below, but a GONE view cannot be clicked.
		if(!PubUrl.IsLogin)
		{
			btn_loginout.setVisibility(View.GONE);
		}
		
		// If measuring the cache throws, hc_txt keeps its layout text; the toggle is set first, so
		// a failure here does not affect it.
		try
		{
			// The default is true, so the toggle shows on before it is ever changed, matching the
			// default Welcome.UserLogin uses for PubUrl.IsWiFi.
			mSlipButton.setChecked(share.getBoolean("user_wifi", true));
			
			long f = FileUtil.getFolderSize(new File(PubUrl.CachePath));
			String hc = FileUtil.getFormatSize(f);
			
			hc_txt.setText(hc);
		}
		catch(Exception e){}
		
		GoBackImageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		lay_hc.setOnClickListener(new ClickListener());
		lay_pf.setOnClickListener(new ClickListener());
		lay_our.setOnClickListener(new ClickListener());
		btn_loginout.setOnClickListener(new ClickListener());
		// Each change is committed straight away, and the stored value equals the new state in
		// both branches.
		mSlipButton.SetOnChangedListener(new OnChangedListener()
		{
			
			@Override
			public void OnChanged(boolean CheckState)
			{
				if(CheckState)
				{
					SharedPreferences.Editor edit = share.edit();
					edit.putBoolean("user_wifi", true);
					edit.commit();
				}
				else
				{
					SharedPreferences.Editor edit = share.edit();
					edit.putBoolean("user_wifi", false);
					edit.commit();
				}
			}
		});
	}
	
	/**
	 * A separate instance is created for each view, and the branches compare the clicked view's id
	 * with each field's id.
	 */
	class ClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			if(v.getId() == btn_loginout.getId())
			{	
				// The registration flag is set back too, so the next start does not restore the
				// user (Welcome.UserLogin).
				PubUrl.IsLogin = false;
				PubUrl.user = null;
				share.edit().putBoolean("Regtion", true).commit();
			}
			else if(v.getId() == lay_hc.getId())
			{
				// The folder is measured again after deleting, so the label shows whatever size
				// remains.
				FileUtil.deleteFolderFile(PubUrl.CachePath, false);
				long f = FileUtil.getFolderSize(new File(PubUrl.CachePath));
				String hc = FileUtil.getFormatSize(f);
				
				hc_txt.setText(hc);
			}
			else if(v.getId() == lay_pf.getId())
			{
			}
			else if(v.getId() == lay_our.getId())
			{
				// Opens the Our screen on top of this one; this screen stays on the back stack.
				Intent localIntent = new Intent(UserSetting.this, Our.class);
				startActivity(localIntent);
			}
		}
	}
}
