/*
 * Shows the signed-in user's profile screen: the avatar and account name from PubUrl.user, four
 * menu rows that highlight on touch and open other screens, and clickable photo, name and code
 * rows. Photo picking and login are started through the parent activity, and their results come
 * back through onTabActivityResult. A picked image is saved as a JPEG in the cache directory,
 * shown at once, and its path posted to the handler as message 1. The handler then calls
 * SendImage, whose worker thread reports back with message 4 or 5. Both of those alert the user
 * and post 3 to hide the progress dialog that message 2 showed.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.util.OnTabActivityResultListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.TaskImageLoader;
import com.fenbevel.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class User extends Activity implements OnTabActivityResultListener
{
	static String TAG = "Main";
	ImageView iv_photo;
	TextView tv_nickname;
	LinearLayout lay_myfocus;
	LinearLayout lay_myemail;
	LinearLayout lay_mysetting;
	LinearLayout lay_loading;
	ProgressDialog progressDialog;
	/**
	 * Avatar loader built in onCreate; a new instance is created for the reload after login rather
	 * than reusing this one.
	 */
	TaskImageLoader task; 
	
	/**
	 * Analytics session tracking; each onResume call here is paired with the onPause call below.
	 */
	public void onResume(){
		super.onResume();		
		MobclickAgent.onResume(this);
	}
	
	public void onPause(){
		super.onPause();	
		MobclickAgent.onPause(this);		
	}
	
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
		 // Key events go to ToolUtil first, and default handling runs only when it returns false.
		 // This relies on util having been set in onCreate.
		 if(util.onKeyDown(keyCode, event))
			 return true;
		 else
			 return super.onKeyDown(keyCode, event);
	    }

	/**
	 * Created in onCreate and also used by the handler to show upload alerts.
	 */
	ToolUtil util = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user);
		util = new ToolUtil(this,this);
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root),this);
		iv_photo = (ImageView)findViewById(R.id.iv_photo);
		tv_nickname = (TextView)findViewById(R.id.tv_nickname);
		lay_myfocus= (LinearLayout)findViewById(R.id.lay_myfocus);
		lay_myemail = (LinearLayout)findViewById(R.id.lay_myemail);
		lay_mysetting = (LinearLayout)findViewById(R.id.lay_mysetting);
		lay_loading = (LinearLayout)findViewById(R.id.lay_loading);
		// The loader is created before the login check, so it exists even when no avatar is
		// requested.
		task = new TaskImageLoader(PubUrl.CachePath, User.this); 
		if(PubUrl.IsLogin)
		{
			// Any exception in this block is discarded, leaving the layout's default photo and
			// name in place.
			try
			{
				// An avatar is requested only for a non-blank photo name; for example, "a.jpg"
				// becomes BaseUrl + "/File/a.jpg".
				if(PubUrl.user != null && !PubUrl.user.getUser_photo().trim().equalsIgnoreCase("") )
				{
					String user_pic = PubUrl.BaseUrl+"/File/"+PubUrl.user.getUser_photo().trim();
					task.execute(iv_photo, user_pic);		
				}
				tv_nickname.setText(PubUrl.user.getUser_account());
			}
			catch(Exception ex){
				
			}
		}		
		// Each row gets its own listener instance, but all four run the same logic, which branches
		// on the view id.
		lay_myfocus.setOnTouchListener(new MyTouchListener());
		lay_myemail.setOnTouchListener(new MyTouchListener());
		lay_mysetting.setOnTouchListener(new MyTouchListener());
		lay_loading.setOnTouchListener(new MyTouchListener());
		
		iv_photo.setOnClickListener(new MyPhotoListener());
		tv_nickname.setOnClickListener(new MyNameListener());
		findViewById(R.id.lay_myewm).setOnClickListener(new MyEWmListener());
	}
	
	/**
	 * Gives a pressed row the highlighted background, resets the other three to border_bg, and
	 * opens the screen for that row.
	 */
	@SuppressLint({"ResourceAsColor", "NewApi"})
	private class MyTouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN )
        	{
	            // Only ACTION_DOWN sets the highlight; later events for the same touch leave the
	            // background as it is.
	            v.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg1));
        	}
			if (v.getId() == R.id.lay_myfocus)
			{
				lay_myemail.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				lay_mysetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				lay_loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 // The focus and mail rows open only when logged in, while the loading and
				 // settings rows below open regardless of login.
				 if(PubUrl.IsLogin)
				 {
					 Intent localIntent = new Intent(User.this,UserFocus.class);
					 startActivity(localIntent);
				 }
			}
			if (v.getId() == R.id.lay_myemail)
			{
				 lay_myfocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 lay_mysetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 lay_loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 if(PubUrl.IsLogin)
				 {
					 Intent localIntent = new Intent(User.this,UserEmail.class);
					 startActivity(localIntent);
				 }
			}
			if (v.getId() == R.id.lay_loading)
			{
				lay_myemail.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				lay_myfocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				lay_mysetting.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 Intent localIntent = new Intent(User.this,LoadList.class);
				 startActivity(localIntent);
			}
			if (v.getId() == R.id.lay_mysetting)
			{
				 lay_myemail.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 lay_myfocus.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				 lay_loading.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg));
				
				 Intent localIntent = new Intent(User.this,UserSetting.class);
				 startActivity(localIntent);
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
		
	}
	
	private class MyPhotoListener implements View.OnClickListener{
		public void onClick(View v) {
			if(PubUrl.IsLogin)
			{
				// Started from the parent activity with request code 1, which onTabActivityResult
				// handles as a picked picture. Nothing happens when logged out.
				User.this.getParent().startActivityForResult(new Intent(User.this,SelectPicPopupWindow.class),1);
			}
		}
	}
	
	private class MyNameListener implements View.OnClickListener{
		public void onClick(View v)
		{
			if (!PubUrl.IsLogin) {
				// Code 2 marks the login request, so onTabActivityResult reloads the avatar and
				// name when it returns.
				User.this.getParent().startActivityForResult(new Intent(User.this, UserLogin.class), 2);
			} else {
				Intent localIntent = new Intent(User.this,UserUpdate.class);
				startActivity(localIntent);
			}
		}
	}

	private class MyEWmListener implements View.OnClickListener{
		public void onClick(View v)
		{
			Intent localIntent = new Intent(User.this,ErWeiMa.class);
			startActivity(localIntent);
		}
	}
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so a login result counts only if PubUrl.IsLogin is now
		// true. Unlike onCreate, the photo name here is neither trimmed nor checked for blank.
		if(requestCode==2)
		{
			if(PubUrl.IsLogin)
			{
				String user_pic = PubUrl.BaseUrl + "/File/"+ PubUrl.user.getUser_photo();
				task = new TaskImageLoader(PubUrl.CachePath, this); 
				task.execute(iv_photo, user_pic);
				tv_nickname.setText(PubUrl.user.getUser_account());
			}
		}
		//选取的照片
		if (requestCode == 1&&data != null) {						
			Bitmap image = null;
			// The picture is read from the returned content URI first; when there is no URI, the
			// bitmap stored under the "data" extra is used instead.
			Uri mImageCaptureUri = data.getData();

			if (mImageCaptureUri != null) {
				try {
					// A failed load is discarded, leaving image null, so nothing is saved or
					// uploaded.
					image = MediaStore.Images.Media.getBitmap(getContentResolver() ,mImageCaptureUri);
				} catch (Exception e) {

				}
			} else {									
				Bundle extras = data.getExtras();
				if (extras != null) {
					image = extras.getParcelable("data");
				}
			}

			if (image != null) {
				FileOutputStream fos = null;
			    try {
					String saveDir = PubUrl.CachePath;
					File dir = new File(saveDir);
					// mkdir creates only the last directory of the path, not any missing parents.
					if (!dir.exists()) dir.mkdir();
					// 图片文件名
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					// The name is "AD", a 17-digit timestamp down to milliseconds, and ".jpg", so
					// two saves within the same millisecond would share a file.
					String fileName = "AD" + sdf.format(new Date()) + ".jpg";	// 图像名称
					File file = new File(saveDir , fileName);						
					fos = new FileOutputStream(file);						
					// Saved at quality 100; the same bitmap is shown in the avatar view before the
					// upload finishes.
					image.compress(Bitmap.CompressFormat.JPEG, 100, fos);						
					iv_photo.setImageBitmap(image);
					
					// sendMessage only queues the path; the handler starts the upload later by
					// calling SendImage from case 1.
					Message msg = new Message();
					msg.obj = file.getPath();
					msg.what=1;
					handler.sendMessage(msg);
				} catch (Exception e) {				
					e.printStackTrace();
				}finally{
					if (fos != null){
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}							
	   }
	}
	
	/**
	 * Uploads the saved photo file on a worker thread. The user id and account come from the
	 * "UserInfo" preferences, not from PubUrl.user, and if either is empty the thread posts 5
	 * (failure) and returns.
	 */
	private void SendImage(Object obj)
	{
		// The dialog is shown through message 2 before the worker starts, and hidden through
		// message 3 after the result arrives.
		ShowLoadingDialog();
		final SharedPreferences share = getSharedPreferences("UserInfo", MODE_PRIVATE);
		new Thread(new Runnable() {
			public void run() {  
				String Result = "";
		        try {  
		        	String id = share.getString("user_id", "");
		        	String name = share.getString("user_account", "");		        	
		        	File f = new File(obj.toString());
		        	if(id.equalsIgnoreCase("") || name.equalsIgnoreCase(""))
		        	{
		        		handler.sendEmptyMessage(5);
		        		return;
		        	}
		        	
		        	// The picture goes up as the multipart part "files". The profile fields that
		        	// are not being changed are sent as empty strings.
		        	Map<String, File> files = new HashMap<String, File>();
		    		files.put("files", f);
		    		
		    		Map<String, String> params = new HashMap<String, String>();
		    		params.put("id",id);
		    		params.put("img", f.getName());		    		
		    		params.put("name", name);
		    		params.put("pwd", "");
		    		params.put("birthday","");
		    		params.put("phone", "");
		    		params.put("email", "");
		    		params.put("addr", "");
		        	Result = SocketUtil.post(PubUrl.UserUpdate, params,files);
		        	
		        	JSONObject JsonObj = new JSONObject(Result);
		    		// Success counts only when the returned u_id matches the stored id. The new
		    		// photo name is then written to both the preferences and PubUrl.user.
		    		if(JsonObj.getString("u_id").equalsIgnoreCase(id))
		    		{
		    			SharedPreferences.Editor edit = share.edit();
		    			edit.putString("user_photo",JsonObj.getString("u_photo"));
		    			PubUrl.user.setUser_photo(JsonObj.getString("u_photo"));
		    			edit.commit();
		    			handler.sendEmptyMessage(4);
		    		}
		        } catch (Exception e) {  
		        	// Network, JSON and missing-field errors all end up here and are reported as
		        	// message 5.
		        	handler.sendEmptyMessage(5);
		        }
			}
		}).start();
	}
	
	/**
	 * The dialog is built once and then reused; showing it is done through message 2 so it happens
	 * on the handler's thread.
	 */
	private void ShowLoadingDialog() { 
		if(progressDialog == null){  
			progressDialog = new ProgressDialog(this); 
			progressDialog.setTitle("提示"); 
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			progressDialog.setCanceledOnTouchOutside(false); 
		}
		handler.sendEmptyMessage(2); 
	}
	
	/**
	 * Message codes: 1 starts the upload with a file path, 2 shows the dialog, 3 hides it, 4
	 * reports success, and 5 reports failure.
	 */
	final Handler handler = new Handler(){
		 public void handleMessage(Message msg)
		 {
			 switch (msg.what)
			 {
			 	case 1:
			 		SendImage(msg.obj);
			 		break;
			 	case 2:
				      progressDialog.show(); 
				break;
			 	case 3:
			 		progressDialog.dismiss(); 
			 		break;
			 	case 4:
			 		util.Alert("上传成功");
					handler.sendEmptyMessage(3);
			 		break;
			 	case 5:
			 		util.Alert("上传失败");
			 		// After a failed upload the avatar falls back to the placeholder, replacing
			 		// the picture shown after the pick.
			 		iv_photo.setImageResource(R.drawable.unknown);
					handler.sendEmptyMessage(3);
			 		break;
			 }
		 }
		 };
		 

}
