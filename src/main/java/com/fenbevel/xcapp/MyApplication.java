/*
 * Sets up push messaging for the whole app. onCreate registers the device with the push agent and
 * installs a handler that tracks custom messages and shows them as toasts. It also installs a
 * click handler that routes notifications to screens. The click handler reads a datatype and an id
 * from the message extras and opens TopicDetail, BBS_Detail or ChannelDetail. For "Live" it first
 * fetches the channel on a worker thread, and the handler field then starts ChannelDetail using
 * the context saved in con.
 */
package com.fenbevel.xcapp;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.PushContent;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;

import io.vov.vitamio.Vitamio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends Application{
	private PushAgent mPushAgent;
	private static final String TAG = "Main";
	@Override
	public void onCreate() {
		 mPushAgent = PushAgent.getInstance(this);
		 Vitamio.isInitialized(getApplicationContext());
		 mPushAgent.setDebugMode(false);
		    // The device token is only logged; a failed registration is ignored.
		    mPushAgent.register(new IUmengRegisterCallback() {
		    	@Override
		        public void onSuccess(String deviceToken) {
		        Log.d("device token", deviceToken);
		    }
		    @Override
		    public void onFailure(String s, String s1) {

		    }
		});
       
		    UmengMessageHandler messageHandler = new UmengMessageHandler() {
		 @Override
		 public void dealWithCustomMessage(final Context context, final UMessage msg) {
		 	// Posts the tracking call and the toast as a Runnable to a Handler on the calling
		 	// thread's looper.
		 	new Handler().post(new Runnable() {
		 		@Override
		 		public void run() {
		 			boolean isClickOrDismissed = true;
		 			if(isClickOrDismissed) {
		 				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		 			} else {
		 				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
		 			}
		 			Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
		 		}
		 	});
		 }
		  
		 @Override
		 public Notification getNotification(Context context, UMessage msg) {
		 	return super.getNotification(context, msg);
		 }
		};
		    
		    
		    
		    mPushAgent.setMessageHandler(messageHandler);
		    UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
		    @Override
		    public void launchApp(Context context, UMessage msg) {
		    	super.launchApp(context, msg);
		      }
		    
		    @Override
	        public void dealWithCustomAction(Context context, UMessage msg) {
		    	// Saved for the handler field, which starts ChannelDetail after the channel fetch;
		    	// it must be set before that thread starts.
		    	con = context;
	        	PushContent pContent = new PushContent();
	        	// The key "datatype" sets the type and any other key is taken as the data id, so
	        	// with several other keys the last one iterated wins.
	        	Iterator<Map.Entry<String, String>> it = msg.extra.entrySet().iterator();
	 		    while (it.hasNext()) {
	 		        Map.Entry<String, String> entry = it.next();
	 		        String key = entry.getKey();
	 		        if(key.equals("datatype"))
	 		        	pContent.setDatatype(entry.getValue());
	 		        else
	 		         	pContent.setDataid(entry.getValue());
	 		    }
	        	Log.e("umeng", msg.custom);
	            // Types are matched ignoring case; "Nothing" and any type not listed below open
	            // nothing.
	            if(pContent.getDatatype().equalsIgnoreCase("Nothing")){
	            	
	            }else{
	            	if(pContent.getDatatype().equalsIgnoreCase("Alubum")){
	            		Intent intent =new Intent(context,TopicDetail.class);
	            		// Needed because this context is not necessarily an Activity, and starting
	            		// an activity from a non-activity context requires a new task.
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		Bundle bundle =new Bundle();
	    				bundle.putString("id", pContent.getDataid());
	    				intent.putExtras(bundle);
	            		context.startActivity(intent);
	            	}else{
	            		if(pContent.getDatatype().equalsIgnoreCase("Live")){
	            			// The channel record is fetched off the main thread and delivered to
	            			// the handler as message 1.
	            			final String channelId = pContent.getDataid();
	            			new Thread(new Runnable(){
	       	        		 public void run(){
	       	        			 // Any network or JSON failure is swallowed, so the notification
	       	        			 // click then opens nothing.
	       	        			 try {
	       	        				Map<String, String> params = new HashMap<String, String>();
	       	        	            params.put("chid", channelId);
	       	        	    	    String Result= SocketUtil.post(PubUrl.GetChannel, params, null);
	       	        	    	    JSONObject obj =new JSONObject(Result);
	       	        	    		ChannelDto act =new ChannelDto();
	       	        	    		// Image names are made absolute under /File/; for example
	       	        	    		// ch_logo "c.png" becomes BaseUrl + "/File/c.png".
	       	        	    		String logoImg = PubUrl.BaseUrl+"/File/"+obj.getString("ch_logo");
	       	        	    		String bgImg = PubUrl.BaseUrl+"/File/"+obj.getString("ch_logo1");
	       	        	    		act.setId(obj.getString("ch_id"));
	       	        	    		act.setName(obj.getString("ch_name"));
	       	        	    		act.setBg(bgImg);
	       	        	    		act.setLogo(logoImg);
	       	        	    		act.setAndoridurl(obj.getString("ch_liveurl"));
	       	        	    		act.setIosurl(obj.getString("ch_liveurl1"));
	       	        	    		act.setNote(obj.getString("ch_note"));
	       	        	    		Message msg = new Message();
	       	        	        	msg.what = 1;
	       	        	        	msg.obj = act;
	       	        	    		handler.sendMessage(msg);
	       	        			 }catch(Exception e) {
	       	        				
	       	        			 }
	       	        		 }
	       	            }).start();
			            }else{
			            	if(pContent.getDatatype().equalsIgnoreCase("News")){
			            		// Opens the article screen with the "id" extra that BBS_Detail
			            		// reads in onCreate.
			            		Intent intent =new Intent(context,BBS_Detail.class);
			            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            		Bundle bundle =new Bundle();
			    				bundle.putString("id", pContent.getDataid());
			    				intent.putExtras(bundle);
			            		context.startActivity(intent);
			            	}
			            }
	            	}
	            }
	        }
	    };
	    
	    mPushAgent.setNotificationClickHandler(notificationClickHandler);
	    
	}
	
	private Context con;
	/**
	 * Created while the application object is constructed, so it runs its messages on the main
	 * thread, where it starts ChannelDetail with con.
	 */
	final Handler handler = new Handler() {
		@Override   
		public void handleMessage(Message msg) {   
			switch (msg.what) {
			
			case 1:
				ChannelDto ch=(ChannelDto) msg.obj;
				Intent intent=new Intent(con,ChannelDetail.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", ch);
				intent.putExtras(bundle);
				con.startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
}
