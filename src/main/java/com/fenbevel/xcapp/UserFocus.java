/*
 * Shows the signed-in user's focus list in a pull-to-refresh list, loading pages of 20 from
 * PubUrl.GetUserFocus on worker threads. Reflush fetches page 1 and replaces the whole list, and
 * loadMore fetches the next page and appends it. Worker threads never touch views: they post
 * numbered messages to handler, which builds or updates the adapter, ends the pull animation and
 * then queues message 4 to close the loading dialog. The dialog is shown in onCreate before the
 * first fetch starts.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenbevel.adapter.FocusListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.Focus;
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

public class UserFocus extends Activity {

	static String TAG = "Main";
	ImageButton GoBackImageButton;

	ProgressDialog progressDialog;

	/**
	 * Runs on the UI thread. Message 1 installs a new adapter over focusList, 2 reports a failure,
	 * and 3 appends a page carried in msg.obj; each of these ends the pull animation and then
	 * closes the dialog through 4. Message 5 calls show() directly, so ShowLoadingDialog must
	 * create the dialog before sending it.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:

				adapter = new FocusListAdapter(UserFocus.this,
						focusList);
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
				// Appends to the same list that case 1 passed to the adapter, then notifies it;
				// loadMore is only triggered once adapter is set, so adapter is not null here.
				focusList.addAll((ArrayList<Focus>) msg.obj);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(4);
				break;
			case 4:// 关闭要加载的效果
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 5:// 显示要加载的效果
				progressDialog.show();
				break;
			}

		}
	};

	ToolUtil util = null;

	private FocusListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private ArrayList<Focus> focusList = null;
	/**
	 * Last page requested; stays -1 until the first Reflush sets it to 1.
	 */
	private Integer pageId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userfocus);

		util = new ToolUtil(this, UserFocus.this);

		RelativeLayout Lay_Root = (RelativeLayout) findViewById(R.id.lay_root);
		xMediaPlayer.ShowMiniPlayer(Lay_Root, UserFocus.this);// 显示底部播放器

		GoBackImageButton = (ImageButton) findViewById(R.id.GoBackImageButton);

		GoBackImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示加载中对话框
		ShowLoadingDialog();

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		mListView = mPullRefreshListView.getRefreshableView();

		Reflush();

	};

	/**
	 * Does nothing but stop the pull animation when no user is signed in.
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {

			if (PubUrl.user != null) {
				int pullState = mPullRefreshListView.getRefreshType();
				// && binds tighter than ||, so this reads type 1, or type 2 with no adapter yet; a
				// pull-up after a failed first load therefore falls back to a full reload of page
				// 1.
				if (pullState == 1 || pullState == 2 && adapter == null) {
					// 下拉刷新
					Reflush();
				}
				if (pullState == 2 && adapter != null) {
					// 上拉加载
					loadMore();
				}
			} else
				mPullRefreshListView.onRefreshComplete();
		}
	};

	private void Reflush() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// Resets paging so the next loadMore asks for page 2.
					pageId = 1;

					String Result = "";
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", PubUrl.user.getUser_id());
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());

					Result = SocketUtil.post(PubUrl.GetUserFocus, params, null);

					JSONArray JsonObj = new JSONArray(Result);
					// A fresh list is built on this thread, and message 1 then wraps it in a new
					// adapter that replaces the old one.
					focusList = new ArrayList<Focus>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						Focus news = new Focus();
						news.setExt_uf_uid(obj.getString("Ext_uf_uid"));
						news.setExt_uf_topid(obj.getString("Ext_uf_topid"));
						news.setExt_top_desc(obj.getString("Ext_top_desc"));
						news.setExt_top_logo(obj.getString("Ext_top_logo"));
						news.setExt_uf_createtime(obj
								.getString("Ext_uf_createtime"));
						news.setUf_id(obj.getString("uf_id"));
						news.setUf_uid(obj.getString("uf_uid"));
						news.setUf_topid(obj.getString("uf_topid"));
						focusList.add(news);
					}
					handler.sendEmptyMessage(1);
				} catch (Exception ex) {
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private void loadMore() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Advanced before the request, and the catch below steps it back so a failed
					// page is requested again. For example, page 2 fails, pageId returns to 1, and
					// the next pull asks for page 2 again.
					pageId++;

					String Result = "";
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", PubUrl.user.getUser_id());
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());

					Result = SocketUtil.post(PubUrl.GetUserFocus, params, null);

					JSONArray JsonObj = new JSONArray(Result);
					// The page is handed to the UI thread (message 3), which appends it to the
					// adapter's list.
					ArrayList<Focus> more = new ArrayList<Focus>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						Focus news = new Focus();
						news.setExt_uf_uid(obj.getString("Ext_uf_uid"));
						news.setExt_uf_topid(obj.getString("Ext_uf_topid"));
						news.setExt_top_desc(obj.getString("Ext_top_desc"));
						news.setExt_top_logo(obj.getString("Ext_top_logo"));
						news.setExt_uf_createtime(obj
								.getString("Ext_uf_createtime"));
						news.setUf_id(obj.getString("uf_id"));
						news.setUf_uid(obj.getString("uf_uid"));
						news.setUf_topid(obj.getString("uf_topid"));
						more.add(news);
					}
					handler.obtainMessage(3, more).sendToTarget();
				} catch (Exception ex) {
					pageId--;
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	/**
	 * Builds the dialog once and reuses it afterwards; showing it goes through message 5 so it
	 * happens on the UI thread.
	 */
	private void ShowLoadingDialog() {
		if (progressDialog == null) {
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

}
