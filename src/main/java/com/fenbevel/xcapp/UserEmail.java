/*
 * Lists the signed-in user's messages in a pull-to-refresh list, fetched 20 per page from
 * PubUrl.EmailList on worker threads. Reflush resets to page 1, builds a fresh emailList and posts
 * message 1, which creates a new adapter. loadMore asks for the next page and posts it as message
 * 3, which appends it to the same list. Every outcome ends the refresh animation and posts 4 to
 * hide the loading dialog that message 5 showed. pageId, emailList and adapter are shared between
 * the worker threads and the UI thread.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenbevel.adapter.EmailListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.EmailDto;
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

public class UserEmail extends Activity {
	static String TAG = "Main";
	ImageButton GoBackImageButton;
	
	private EmailListAdapter adapter;
	private ListView mListView;
	private PullToRefreshListView mPullRefreshListView;
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useremail);
		util = new ToolUtil(this,this);
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root),this);
		GoBackImageButton = ((ImageButton) this.findViewById(R.id.GoBackImageButton));
		GoBackImageButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
			}
		});
		// The dialog is shown before the first load and hidden by message 4 once that load ends,
		// whether it succeeded or failed.
		ShowLoadingDialog();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		// The adapter is set on the inner list view, not on the pull-to-refresh wrapper.
		mListView = mPullRefreshListView.getRefreshableView();
		Reflush();
	}
	
	
	final Handler handler = new Handler(){
		 public void handleMessage(Message msg)
		 {
			 switch (msg.what)
			 {
			 	case 1:
			 		// A full refresh replaces the adapter with a new one over the freshly built
			 		// emailList.
			 		adapter = new EmailListAdapter(UserEmail.this, emailList);
					mListView.setAdapter(adapter);
					mPullRefreshListView.onRefreshComplete();
					handler.sendEmptyMessage(4);			 		
			 		break;
			 	case 2:
			 		util.Alert("数据读取失败，请检查网络连接");
			 		mPullRefreshListView.onRefreshComplete();
					handler.sendEmptyMessage(4);
			 		break;
			 	case 3:
					// Appends to the same list the adapter holds, so notifyDataSetChanged is
					// enough to show the new rows.
					emailList.addAll((ArrayList<EmailDto>) msg.obj);
					adapter.notifyDataSetChanged();
					mPullRefreshListView.onRefreshComplete();
					handler.sendEmptyMessage(4);
			 		break;
			 	case 4:
			 		// The check lets message 4 arrive safely when the dialog is already hidden.
			 		if (progressDialog != null && progressDialog.isShowing())
					{
						progressDialog.dismiss(); 
					}
					break;
			 	case 5:
			 		progressDialog.show(); 
			 		break;
			 }
		 }
		 };
	
		ToolUtil util = null;
		private ArrayList<EmailDto> emailList = null;
		/**
		 * Stays -1 until Reflush sets it to 1; loadMore increments it from there.
		 */
		private Integer pageId = -1;
		
		PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
				// Without a signed-in user, the pull gesture ends at once and no request is made.
				if (PubUrl.user != null) {
					int pullState = mPullRefreshListView.getRefreshType();
					// 1: 下拉刷新
					if (pullState == 1 || pullState == 2 && adapter == null) {
						Reflush();
					}

					// 2: 上拉加载更多
					if (pullState == 2 && adapter != null) {
						loadMore();
					}
				} else {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};
		
		// 刷新
		private void Reflush() {
			new Thread(new Runnable() {
				public void run() {  
					try {  												
						pageId = 1;
						Map<String, String> params = new HashMap<String, String>();
						Log.i(TAG,PubUrl.user.getUser_id());
						params.put("uid", PubUrl.user.getUser_id());
						params.put("numPerpage", "20");
						// The first request always asks for page 1 with 20 rows per page.
						params.put("pageNum", pageId.toString());															
						String Result = SocketUtil.post(PubUrl.EmailList, params,null);
						emailList = new ArrayList<EmailDto>();
						// An empty response skips parsing, so message 1 shows an empty list
						// instead of reporting failure.
						if (!Result.equalsIgnoreCase("")) {
							JSONArray JsonObj = new JSONArray(Result);
							for (int i = 0; i < JsonObj.length(); i++) {
								JSONObject obj = JsonObj.getJSONObject(i);
								EmailDto news = new EmailDto();
								news.setId(obj.getString("id"));
								news.setCreatetime(obj.getString("createtime"));
								news.setReceiveid(obj.getString("receiveid"));
								news.setContent(obj.getString("content"));
								news.setFlag(obj.getString("flag"));
								emailList.add(news);
							}
						}			
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						// Any error, including a missing JSON field, shows the network alert and
						// keeps the old adapter.
						handler.sendEmptyMessage(2);						
					}
				}
			}).start();
		}

		// 加载更多
		private void loadMore() {
			new Thread(new Runnable() {
				public void run() {  
					try {  												
						// The page number advances before the request and is rolled back on
						// failure, so the next attempt asks for the failed page again.
						pageId++;
						
						Map<String, String> params = new HashMap<String, String>();						
						params.put("uid", PubUrl.user.getUser_id());
						params.put("numPerpage", "20");
						params.put("pageNum", pageId.toString());															
						String Result = SocketUtil.post(PubUrl.EmailList,params,null);						
						
						// Unlike Reflush, an empty response is not special-cased: parsing ""
						// throws, so it is handled as a failure and rolled back.
						JSONArray JsonObj = new JSONArray(Result);						
						// The page is handed to the UI thread (message 3), which appends it to the
						// adapter's list.
						ArrayList<EmailDto> more = new ArrayList<EmailDto>();
						for (int i = 0; i < JsonObj.length(); i++) {
							JSONObject obj = JsonObj.getJSONObject(i);
							EmailDto news = new EmailDto();
							news.setId(obj.getString("id"));
							news.setCreatetime(obj.getString("createtime"));
							news.setReceiveid(obj.getString("receiveid"));
							news.setContent(obj.getString("content"));
							news.setFlag(obj.getString("flag"));
							more.add(news);
						}		
						// The page travels as the message object, so emailList is changed only on
						// the handler's thread.
						handler.obtainMessage(3, more).sendToTarget();
					}catch(Exception e){
						pageId--;
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	
		private void ShowLoadingDialog() { 
			if(progressDialog == null){  
				progressDialog = new ProgressDialog(this); 
				progressDialog.setTitle("提示"); 
				progressDialog.setMessage("加载中....");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				progressDialog.setCanceledOnTouchOutside(false); 
			}
			// Showing the dialog goes through message 5, so the show call runs on the handler's
			// thread.
			handler.sendEmptyMessage(5); 
		}

}
