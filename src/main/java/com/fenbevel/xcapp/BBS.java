/*
 * Shows a pull-to-refresh list of forum posts fetched from the server 20 at a time. Reflush and
 * loadMore each run one request on a background thread, parse the JSON array into NewsDto rows,
 * store them in bbsList and post a message code to the handler. The handler then builds or
 * refreshes the adapter on the UI thread, ends the pull animation and dismisses the progress
 * dialog. bbsList, pageId and adapter are shared between those threads and the handler. loadMore
 * is only reached once a Reflush has set an adapter.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.fenbevel.adapter.NewsListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.NewsDto;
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

public class BBS extends Activity {
	static String TAG = "Main";
	//进度条
	ProgressDialog progressDialog;
	
	//帖子数据
	private ArrayList<NewsDto> bbsList = null;
	//刷新列表控件
	private PullToRefreshListView mPullRefreshListView;
	//列表视图
	private ListView mListView;
	//自定义适配器	
	private NewsListAdapter adapter;
	
	/**
	 * Message codes: 1 means page one arrived, 2 means a request failed, 3 means a further page
	 * arrived, 4 dismisses the dialog and 5 shows it. Cases 1, 2 and 3 each end the pull refresh
	 * and then chain to 4.
	 */
	final Handler handler = new Handler() {  
        public void handleMessage(Message msg) {    
        	switch(msg.what){
        	case 1://更新适配器数据
        		
		    	 // A fresh adapter is built on each successful Reflush, so any pages appended
		    	 // earlier are dropped and the list starts again from page one.
		    	 adapter = new NewsListAdapter(BBS.this,bbsList);
		    	 mListView.setAdapter(adapter);
		    	 mPullRefreshListView.onRefreshComplete();	    	 
		    	 
		    	 handler.sendEmptyMessage(4);
        	  break;
        	case 2:
        		// Both Reflush and loadMore report failures here, and the pull header is reset so
        		// the user can try again.
        		util.Alert("数据读取失败，请检查网络连接");
        		mPullRefreshListView.onRefreshComplete();
        		handler.sendEmptyMessage(4);
        	  break;	  
        	case 3:
        		// adapter exists: loadMore only starts once the first Reflush has succeeded.
        		adapter.refreshAdapter(bbsList);
        		mPullRefreshListView.onRefreshComplete();  
        		handler.sendEmptyMessage(4);
        	  break;
        	case 4:
        		//加载对话框
        		if(progressDialog != null && progressDialog.isShowing()){
        			progressDialog.dismiss();
        		}
        	  break;
        	case 5:
        		// progressDialog is not null here, because ShowLoadingDialog creates it before
        		// posting this code.
        		progressDialog.show();
          	  break;
        	}
        }  
    }; 
    
    //基本工具对象
	ToolUtil util = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs);
		util = new ToolUtil(BBS.this, BBS.this);	

	      //界面顶部播放器
		  xMediaPlayer.ShowMiniPlayer((RelativeLayout)findViewById(R.id.lay_root), this);
		  ImageButton iv_reflush = (ImageButton) findViewById(R.id.iv_reflush);
	      ImageButton iv_write = (ImageButton) findViewById(R.id.iv_write);
	     
	      iv_reflush.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {	
				 Reflush();
				}
			});
	      
	      iv_write.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent localIntent = new Intent(BBS.this,BBS_Add.class);
			        startActivity(localIntent);
				}
			});
	      
	      // The dialog opened here is closed by the code 4 that follows message 1 or 2 from the
	      // first Reflush.
	      ShowLoadingDialog();
	      
	      mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pullrefresh);  
	      mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);  
	      // mListView must be set before Reflush, because message 1 puts the adapter on it.
	      mListView = mPullRefreshListView.getRefreshableView();					      
		  
		  Reflush();	
	}
	
	
	@Override
	public void onResume() {
	    super.onResume();	    
	    // Umeng analytics session tracking needs onResume and onPause to be called in pairs.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	

	//上拉刷新、下拉刷新事件监听
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		
        public void onRefresh() {
        	// Refresh type 1 reloads from page one and type 2 appends the next page (or loads page
        	// one while none is shown). Any other value does nothing, and the pull view is left in
        	// its refreshing state.
        	int pullState = mPullRefreshListView.getRefreshType();
        	
        	// && binds tighter than ||, so this reads pullState == 1 || (pullState == 2 && adapter
        	// == null). With pullState 2 and no adapter, Reflush runs, and the next test stays
        	// false because the adapter is only set later on the UI thread.
        	if(pullState == 1 || pullState == 2 && adapter == null){
        		//刷新
        		Reflush();        		
        	}
        	if(pullState == 2 && adapter != null){
        		//加载新数据
        		loadMore();        		
        	}
        }
    };
    
    
    /**
     * Creates the dialog once and reuses it, and shows it through the handler with code 5.
     */
    private void ShowLoadingDialog() {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		
		handler.sendEmptyMessage(5);  				
	}
	
	private void DispLoadingDialog() {
		handler.sendEmptyMessage(4);  
	}
	
	/////////////////////////////////////////////////////////////////////////////

	  //分页索引
    private Integer pageId = -1;	
    //刷新
    private void Reflush(){
		new Thread(new Runnable(){
	    	public void run() {
				    try  {	
				    	// The page number is reset to 1 before the request, so after this load
				    	// each loadMore asks for page 2, then 3, and so on.
				    	pageId = 1;
				    	Map<String,String> params = new HashMap<String,String>();
				    	// The server gets type "1", a page size of 20 and the page number, all
				    	// sent as strings.
				    	params.put("new_type", "1");
					    params.put("numPerpage", "20");
					    params.put("pageNum", pageId.toString());
					    String Result= SocketUtil.post(PubUrl.News, params,null);
				        // A response that is not a JSON array throws here, and the catch turns
				        // that into message 2.
				        JSONArray JsonObj = new JSONArray(Result);
			        
				        // bbsList is replaced before parsing begins, and each row is appended as
				        // soon as it is read. A missing key in any element throws and sends
				        // message 2.
				        bbsList = new ArrayList<NewsDto>();
				        for(int i=0; i<JsonObj.length();i++){
			        	 JSONObject obj = JsonObj.getJSONObject(i);
			        	 NewsDto news= new NewsDto();
			        	 news.setID(obj.getString("News_id"));
			        	 news.setTitle(obj.getString("News_title"));
			        	 news.setNews_img(obj.getString("News_img"));
			        	 // JSONObject.getBoolean also accepts the strings "true" and "false" and
			        	 // throws on any other value.
			        	 news.setIsFovous(obj.getBoolean("IsFovous"));
			        	 news.setExt_photo(obj.getString("Ext_photo"));	//头像
			        	 news.setExt_uid(obj.getString("Ext_uid"));		//用户名
			        	 news.setCreatedate(obj.getString("Ext_News_date"));	//发表时间
			        	 news.setContent(obj.getString("News_content"));	//文本
			        	 news.setZanCcount(obj.getString("News_up"));		//点赞数
			        	 news.setComCount(obj.getString("News_down"));		//评论数
			        	 news.setUid(obj.getString("News_uid"));		//新闻发布者ID
			        	 bbsList.add(news);
				       }
				    
			         handler.sendEmptyMessage(1);	//第一页   	
			    	 } catch (Exception e) {
			    		 handler.sendEmptyMessage(2);
			         } 
	    	}
		 }).start();
	}
	
    //下一页
	private void loadMore(){
		new Thread(new Runnable(){
	    	public void run() {
				    try  {	
				    	// The page number is advanced before the request is sent. If the request
				    	// fails it is rolled back, so the next loadMore asks for that page again.
				    	pageId = pageId +1;
				    	Map<String,String> params = new HashMap<String,String>();
				    	params.put("new_type", "1");
					    params.put("numPerpage", "20");
					    params.put("pageNum", pageId.toString());
					    String Result= SocketUtil.post(PubUrl.News, params,null);
				        JSONArray JsonObj = new JSONArray(Result);					   
				        ArrayList<NewsDto> more = new ArrayList<NewsDto>(bbsList);
				        for(int i=0; i<JsonObj.length();i++){
			        	 JSONObject obj = JsonObj.getJSONObject(i);
			        	 NewsDto news= new NewsDto();
			        	 news.setID(obj.getString("News_id"));
			        	 news.setTitle(obj.getString("News_title"));
			        	 news.setNews_img(obj.getString("News_img"));
			        	 news.setIsFovous(obj.getBoolean("IsFovous"));
			        	 news.setExt_photo(obj.getString("Ext_photo"));	//头像
			        	 news.setExt_uid(obj.getString("Ext_uid"));		//用户名
			        	 news.setCreatedate(obj.getString("Ext_News_date"));	//发表时间
			        	 news.setContent(obj.getString("News_content"));	//文本
			        	 news.setZanCcount(obj.getString("News_up"));		//点赞数
			        	 news.setComCount(obj.getString("News_down"));		//评论数
			        	 news.setUid(obj.getString("News_uid"));		//新闻发布者ID
			        	 // New rows go into a copy, so the adapter's list only changes on the UI
			        	 // thread (message 3).
			        	 more.add(news);
				       }
				        // The reference is swapped only after every row has been parsed. On a
				        // parse failure bbsList keeps its earlier rows.
				        bbsList = more;
				    
			         handler.sendEmptyMessage(3);
			    	 } catch (Exception e) {
			    		 pageId = pageId -1;
			    		 handler.sendEmptyMessage(2);
			         } 
	    	}
		 }).start();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {
		// ToolUtil gets the key event first. When it returns true the event is consumed and the
		// Activity's default handling, such as back, is skipped.
		if(util.onKeyDown(keyCode, event)){
			return true;
		}
		return super.onKeyDown(keyCode, event);
    }
}
