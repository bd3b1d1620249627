/*
 * Shows a pull-to-refresh list of items for the category named in the launching intent, fetched
 * from the server. onCreate reads the intent extras, wires the views and starts a worker thread
 * that posts the ID list and type, parses the JSON array into ZLDto items and reports back to the
 * main thread through the handler by message code. The handler builds or refreshes the adapter,
 * sizes the list to fit its rows, ends the refresh animation and closes the loading dialog. The
 * zlList field is filled on the worker thread and read on the main thread only after message 1
 * arrives.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenbevel.adapter.ZLListAdapter;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.ZLDto;
import com.fenbevel.pulldownview.PullToRefreshBase;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZLList extends Activity{
	static String TAG="Main";
	ImageButton GoBackButton;
	ProgressDialog progressDialog; 
	private ListView zlListView;
	private PullToRefreshListView zlPullRefreshListView; 
	private ZLListAdapter zladapter;
	/**
	 * Message codes: 1 is a finished load, 2 is a failure, 3 is load-more, 6 closes the dialog and
	 * 7 opens it. Codes 1, 2 and 3 each queue 6 at the end, so the dialog closes whatever the
	 * outcome.
	 */
	final Handler handler = new Handler(){
		@SuppressLint("ResourceAsColor") 
		public void handleMessage(Message msg) {
			 switch (msg.what) {
				case 1:
					try{
						// A new adapter is built on each full reload because zlReflush replaces
						// zlList with a new list object.
						zladapter =new ZLListAdapter(ZLList.this,zlList);
						zlListView.setAdapter(zladapter);
						setListViewHeightBasedOnChildren(zlListView);
						zlPullRefreshListView.onRefreshComplete();
					}catch(Exception ex){}
					// Sent even when the block above threw, so the dialog never stays open after a
					// load.
					handler.sendEmptyMessage(6);
					break;
				case 2:
					util.Alert("数据读取失败，请检查网络连接");
					zlPullRefreshListView.onRefreshComplete();
					handler.sendEmptyMessage(6);
					break;
				case 3:  
					// zladapter is null until the first successful load.
					if (zladapter != null)
						zladapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(zlListView);
					zlPullRefreshListView.onRefreshComplete();
					handler.sendEmptyMessage(6);
					break;
				case 6: 
					if (progressDialog!=null&&progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break; 
				case 7: 
					// ShowLoadingDialog creates the dialog before it queues this message, so
					// progressDialog is set by the time this runs.
					progressDialog.show(); 
				break; 
			}
		}
	};
	ToolUtil util = null;  
	private ArrayList<ZLDto> zlList=null; 
	private Integer zlPageId = -1;
	private String types="";
	private String ctype="";
	private String idlist="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.zllist);
	    util =  new ToolUtil(this, this);
	    // Only queues the show, so the dialog appears after onCreate returns.
	    ShowLoadingDialog();
	    Intent intent=getIntent();
    	types=intent.getExtras().getString("types");
    	ctype=intent.getExtras().getString("ctype");
    	idlist=intent.getExtras().getString("idlist");
    	// Must run before zlReflush, because the handler cases use zlListView and
    	// zlPullRefreshListView.
    	ControlInit();
	    zlReflush();
	}  
	private void ShowLoadingDialog() {
		if (progressDialog==null) {
			progressDialog = new ProgressDialog(this); 
			progressDialog.setTitle("提示");  
			progressDialog.setMessage("加载中...."); 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
			progressDialog.setCanceledOnTouchOutside(false);  
		}
		handler.sendEmptyMessage(7); 
	}
	
	private void ControlInit() {
		GoBackButton = (ImageButton)findViewById(R.id.GoBackButton);
		zlPullRefreshListView = (PullToRefreshListView) findViewById(R.id.zl_pullrefresh);
		zlPullRefreshListView.setOnRefreshListener(zlOnrefreshListener);
		zlListView = zlPullRefreshListView.getRefreshableView();
		GoBackButton.setOnClickListener(new ClickListenter());
	}
	
	PullToRefreshBase.OnRefreshListener zlOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Type 1 reloads from the server and type 2 loads more; any other value does nothing.
			int pullState=zlPullRefreshListView.getRefreshType();
			if(pullState==1)
				zlReflush();
			if(pullState==2)
				zlLoadMore();
		}
	};
	
	private void zlReflush(){
		new Thread(new Runnable() { 
	        public void run() {
	        	Message msg = new Message();
	        	msg.obj = "zl"; 
	        	try {
	        		zlPageId = 1;
	        		Map<String,String> params=new HashMap<String,String>(); 
					params.put("IDList",idlist);
					params.put("CType", ctype);
	        		// A network error or a response that is not a JSON array throws into the
	        		// catch, which sends message 2.
	        		String Result=SocketUtil.post(PubUrl.GetAppTypeList,params,null);
	        		JSONArray JsonObj = new JSONArray(Result);
	        		zlList =new ArrayList<ZLDto>();
	        		for (int i = 0; i < JsonObj.length(); i++) {
	        			JSONObject obj=JsonObj.getJSONObject(i);
	        			ZLDto zl=new ZLDto();   
	        			// Every item starts with ctype as its type; only the live branch overrides
	        			// it.
	        			zl.setTypes(ctype);
	        			// The JSON field names depend on ctype; any other ctype adds items that
	        			// carry only their type.
	        			if(ctype.equalsIgnoreCase("新闻")){
	        				zl.setId(obj.getString("News_id"));
	        				zl.setName(obj.getString("News_title"));
		        			// Image URLs are the base URL plus "/File/" plus the file name from
		        			// the response.
		        			zl.setImg(PubUrl.BaseUrl+"/File/"+obj.getString("Ext_photo"));
	        			}
	        			else if(ctype.equalsIgnoreCase("专辑")){
	        				zl.setId(obj.getString("top_id"));
	        				zl.setName(obj.getString("top_title"));
	        				zl.setImg(PubUrl.BaseUrl+"/File/"+obj.getString("top_logo"));
	        			}
	        			else if(ctype.equalsIgnoreCase("直播")){
	        				// ch_logo is used both for the list image and for the channel logo,
	        				// and ch_logo1 becomes the channel background.
	        				String logoImg=PubUrl.BaseUrl+"/File/"+obj.getString("ch_logo");
	        				String bgImg=PubUrl.BaseUrl+"/File/"+obj.getString("ch_logo1");
	        				zl.setId(obj.getString("ch_id"));
	        				zl.setName(obj.getString("ch_name"));
	        				zl.setImg(logoImg);
	    					ChannelDto act=new ChannelDto();
	    					act.setId(obj.getString("ch_id"));
	    					act.setName(obj.getString("ch_name"));
	    					act.setBg(bgImg);
	    					act.setLogo(logoImg);
	    					act.setAndoridurl(obj.getString("ch_liveurl"));
	    					act.setIosurl(obj.getString("ch_liveurl1"));
	    					act.setNote(obj.getString("ch_note"));
	    					zl.setCh(act);
	    					// ZLListAdapter routes live items by the type "频道".
	    					zl.setTypes("频道");
	        			}
	        			zlList.add(zl);   
	        		}
	        		msg.what =1;
					handler.sendMessage(msg);
				}catch(Exception ex){
					msg.what = 2;
					handler.sendMessage(msg);
				}
	        }   
        }).start();
	}
	
	private void zlLoadMore(){
		new Thread(new Runnable() { 
	        public void run() {
	        	Message msg = new Message();
	        	msg.obj = "zl"; 
	        	try { 
					// No request is made; message 3 only redraws the current data and stops the
					// refresh spinner.
					msg.what =3;
					handler.sendMessage(msg);
				}catch(Exception ex){
					msg.what = 2;
					handler.sendMessage(msg);
				}
	        }   
        }).start();
	}
	
	/**
	 * Sums the measured height of every row and adds one divider between each pair. For example, 3
	 * rows of 100 px with a 2 px divider give 300 + 2 × 2 = 304 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView){   
        ListAdapter listAdapter = listView.getAdapter();    
        if(listAdapter !=null){
	        int totalHeight=0;   
	        int len=listAdapter.getCount();       
	        for(int i=0; i<len; i++){
	            View listItem=listAdapter.getView(i, null, listView);    
	            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height.
	            listItem.measure(0, 0);            
	            totalHeight+=listItem.getMeasuredHeight();   
	        }       
	        ViewGroup.LayoutParams params = listView.getLayoutParams();      
	        params.height = totalHeight+(listView.getDividerHeight()*(listAdapter.getCount()-1));   
	        listView.setLayoutParams(params);   
        }
    }   
	/**
	 * Only the back button is handled; it closes this activity.
	 */
	class ClickListenter implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.GoBackButton:
					finish();
				break;
			}
		}
		

	}
	
	
	class imageLoadingListener implements ImageLoadingListener{ 
		@Override 
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override 
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Sets the loaded bitmap as the background of the lay_top layout; the other callbacks
			// do nothing.
			RelativeLayout lay_top = (RelativeLayout)findViewById(R.id.lay_top);
			Drawable drawable = new BitmapDrawable(loadedImage);
			lay_top.setBackgroundDrawable(drawable);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
	
}
