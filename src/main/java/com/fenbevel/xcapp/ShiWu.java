/*
 * Shows a pull-to-refresh list of news items of type 3, fetched from PubUrl.News twenty at a time.
 * Reflush and LoadMore each fetch on a new worker thread, parse the JSON array into NewsDto
 * objects and report through handler codes, so adapter and list changes happen on the UI thread: 1
 * installs a fresh list, 3 appends a page, 2 alerts on failure, and each then sends 4 to close the
 * loading dialog that 5 shows. Both loaders share pageId: a reload sets it to 1 and a load-more
 * moves it forward. The write button opens ShiWu_Add.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenbevel.adapter.ShiWuListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.NewsDto;
import com.fenbevel.pulldownview.PullToRefreshBase;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShiWu extends Activity {
	static String TAG = "Main";
	ProgressDialog progressDialog;
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Reflush has already replaced newsList with a new list, so a new adapter is built
				// over it instead of notifying the old one, which was built over the previous
				// list.
				adapter = new ShiWuListAdapter(ShiWu.this, newsList);
				mListView.setAdapter(adapter);
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(4);
				break;
			case 2:
				// Any failure from either loader lands here, including a response that is not a
				// JSON array or an item missing one of the keys read.
				util.Alert("数据读取失败，请检查网络连接");
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(4);
				break;
			case 3:
				// The fetched page (msg.obj) joins newsList, the list the adapter built in case 1
				// shows, here on the UI thread; a load-more only starts once that adapter exists.
				newsList.addAll((List<NewsDto>) msg.obj);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(4);
				break;
			case 4:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 5:
				// Relies on progressDialog existing; ShowLoadingDialog creates it before sending
				// this code.
				progressDialog.show();
				break;
			}
		}
	};

	ToolUtil util = null;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ShiWuListAdapter adapter;
	private List<NewsDto> newsList;

	/**
	 * Holds -1 only until the first Reflush sets it to 1; LoadMore raises it from there.
	 */
	private Integer pageId = -1;
	// 加载下页监听事件
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Refresh type 1 reloads from the first page and type 2 appends the next page (or loads
			// the first while none is shown); other values start no load.
			int pullState = mPullRefreshListView.getRefreshType();
			// && binds tighter than ||, so this reads as type 1, or type 2 while no adapter exists
			// yet.
			if (pullState == 1 || pullState == 2 && adapter == null) {
				Reflush();
			}
			if (pullState == 2 && adapter != null) {
				LoadMore();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shiwu);
		util = new ToolUtil(this, this);

		RelativeLayout lay_root = (RelativeLayout) findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(lay_root, this);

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
				Intent localIntent = new Intent(ShiWu.this, ShiWu_Add.class);
				startActivity(localIntent);
			}
		});

		// Shown before the first load so that code 4, sent after the result, has a dialog to
		// close.
		this.ShowLoadingDialog();
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);

		// Both list fields are set before Reflush starts, so they exist when its result arrives
		// through code 1 or 2.
		mListView = mPullRefreshListView.getRefreshableView();
		Reflush();
	}

	private void Reflush() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Set on the worker thread before the request, so the next LoadMore asks for
					// page 2.
					pageId = 1;

					Map<String, String> params = new HashMap<String, String>();
					params.put("new_type", "3");
					params.put("numPerpage", "20"); // 每页20条数据
					params.put("pageNum", pageId.toString());
					String Result = SocketUtil.post(PubUrl.News, params, null);

					JSONArray JsonObj = new JSONArray(Result);
					// The field is replaced before parsing starts, and the handler builds the
					// adapter from it once code 1 arrives.
					newsList = new ArrayList<NewsDto>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						NewsDto news = new NewsDto();
						// getString throws when a key is absent, so one item of twenty missing
						// News_up drops the whole page and sends code 2.
						news.setID(obj.getString("News_id"));
						news.setTitle(obj.getString("News_title"));
						news.setExt_photo(obj.getString("Ext_photo"));
						news.setExt_uid(obj.getString("Ext_uid"));
						news.setCreatedate(obj.getString("Ext_News_date"));
						news.setContent(obj.getString("News_content"));
						news.setZanCcount(obj.getString("News_up"));
						news.setComCount(obj.getString("News_down"));
						news.setUid(obj.getString("News_uid"));
						newsList.add(news);
					}

					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void LoadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// pageId is raised before the request and rolled back when it fails, so a
					// retry after an error asks for the failed page again.
					pageId++;

					Map<String, String> params = new HashMap<String, String>();
					params.put("new_type", "3");
					params.put("numPerpage", "20"); // 每页20条数据
					// After a reload pageId is 1, so the first load-more sends pageNum 2; if it
					// fails pageId returns to 1 and the next try asks for 2 again.
					params.put("pageNum", pageId.toString());
					String Result = SocketUtil.post(PubUrl.News, params, null);

					JSONArray JsonObj = new JSONArray(Result);
					// The page is gathered in a local list and handed over in msg.obj, leaving
					// newsList untouched on the worker thread.
					List<NewsDto> page = new ArrayList<NewsDto>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						NewsDto news = new NewsDto();
						news.setID(obj.getString("News_id"));
						news.setTitle(obj.getString("News_title"));
						news.setExt_photo(obj.getString("Ext_photo"));
						news.setExt_uid(obj.getString("Ext_uid"));
						news.setCreatedate(obj.getString("Ext_News_date"));
						news.setContent(obj.getString("News_content"));
						news.setZanCcount(obj.getString("News_up"));
						news.setComCount(obj.getString("News_down"));
						news.setUid(obj.getString("News_uid"));
						page.add(news);
					}

					handler.obtainMessage(3, page).sendToTarget();
				} catch (Exception e) {
					pageId--;
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	// 显示遮罩层
	private void ShowLoadingDialog() {
		// The dialog is built once and reused; showing it goes through code 5 on the handler
		// rather than a direct call to show.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(5);
	}

	// 关闭遮罩层
	private void DispLoadingDialog() {
		// Closes the dialog through the same code 4 that each load result sends.
		handler.sendEmptyMessage(4);
	}

}
