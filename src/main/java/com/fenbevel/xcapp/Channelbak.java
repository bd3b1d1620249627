/*
 * Lists live channels in a horizontal strip, with a pull-to-refresh list of topics below it.
 * onCreate starts a thread that fetches the channels; message 1 binds them and then calls refresh,
 * so the topic list loads only after the channel request ends, even a failed one. Pulling down
 * reloads page 1 and pulling up appends the next page, each on its own thread reporting through
 * handler. Tapping a channel opens ChannelDetail through the parent activity with request 5, and
 * when that result arrives the mini player is shown again.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.fenbevel.adapter.HorizontalListViewAdapter;
import com.fenbevel.adapter.TopicListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.TopicDto;
import com.fenbevel.pulldownview.PullToRefreshBase;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.HorizontalListView;
import com.fenbevel.util.OnTabActivityResultListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channelbak extends Activity implements OnTabActivityResultListener {
	static String TAG = "Main";
	ProgressDialog progressDialog;
	HorizontalListViewAdapter hListViewAdapter;
	List<ChannelDto> data;
	HorizontalListView hListView;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private TopicListAdapter adapter;
	/**
	 * Handles on the main thread the codes the workers post: 1 channels ready, 3 first page ready,
	 * 4 failure, 5 page appended, 6 close dialog, 7 show dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// msg.obj is null when GetChannelList failed; the strip is then left without an
				// adapter, but refresh still runs.
				data = (List<ChannelDto>) msg.obj;
				if (data != null) {
					hListViewAdapter = new HorizontalListViewAdapter(getApplicationContext(), data);
					hListView.setAdapter(hListViewAdapter);
				}
				refresh();
				break;
			case 3:
				// Rebinds the list to the adapter now holding the new first page;
				// onRefreshComplete ends the pull gesture's indicator.
				adapter.setList(tjList);
				listView.setAdapter(adapter);
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(6);
				break;
			case 4:
				util.Alert("数据读取失败，请检查网络连接");
				// The pull indicator is reset on failure too, so the user can pull again.
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(6);
				break;
			// The load-more path hands the adapter tjList, a copy holding the appended rows, so the
			// list the adapter shows only changes here on the UI thread.
			case 5:
				adapter.setList(tjList);
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(6);
				break;
			case 6:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case 7:
				progressDialog.show();
				break;
			}
		}
	};

	ToolUtil util = null;

	private ArrayList<TopicDto> tjList = null;
	/**
	 * Holds -1 until the first refresh sets it to 1; loadMore increments from whatever value it
	 * holds.
	 */
	private Integer pageId = -1;
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are paired so the analytics library can time
		// each visit to this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		util = new ToolUtil(this, this);
		
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		
		// The dialog stays up until the first topic load ends with message 3 or 4, both of which
		// post 6.
		ShowLoadingDialog();
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		listView = mPullRefreshListView.getRefreshableView();
		// The adapter starts empty; messages 3 and 5 give it its list.
		adapter = new TopicListAdapter(this,this);
		
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent intent = new Intent(Channelbak.this, ChannelDetail.class);
				Bundle bundle = new Bundle();
				// data is the same list bound to the strip, so position maps straight to the
				// tapped channel.
				bundle.putSerializable("channel", data.get(position));
				intent.putExtras(bundle);
				// Started through getParent(), so the result arrives at the parent activity rather
				// than here; onTabActivityResult below handles request 5.
				getParent().startActivityForResult(intent, 5);
			}
		});

		new Thread(new Runnable() {
			public void run() {
				GetChannelList();
			}
		}).start();
	}

	private void ShowLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(7);
	}
	
	private void GetChannelList(){
		// what is set to 1 before the try, so message 1 is sent whether the request succeeds or
		// not.
		Message msg = new Message();
		msg.what = 1;
		try {
			Map<String, String> params = new HashMap<String, String>();	
			String Result = SocketUtil.post(PubUrl.Live,params,null);
			List<ChannelDto> data = new ArrayList<ChannelDto>();
			JSONArray JsonObj = new JSONArray(Result);			
			for (Integer i=0;i<JsonObj.length();i++){
				ChannelDto act = new ChannelDto();
				JSONObject obj = JsonObj.getJSONObject(i);
				
				// Image names become full URLs under BaseUrl's File folder: a ch_logo of a.png
				// becomes BaseUrl/File/a.png.
				String logoImg = PubUrl.BaseUrl + "/" + "File/"+obj.getString("ch_logo");
				String bgImg = PubUrl.BaseUrl + "/" + "File/"+obj.getString("ch_logo1");
				
				act.setId(obj.getString("ch_id"));
				act.setName(obj.getString("ch_name"));
				act.setBg(bgImg);
				act.setLogo(logoImg);
				act.setAndoridurl(obj.getString("ch_liveurl"));
				act.setIosurl(obj.getString("ch_liveurl1"));
				act.setNote(obj.getString("ch_note"));
				data.add(act);
			}
			msg.obj = data;
		} catch (Exception e) {
		}
		handler.sendMessage(msg);
	}
	

	private void refresh() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Pull-down always restarts at page 1 with 20 rows per page, replacing tjList
					// rather than adding to it.
					pageId = 1;
					Map<String, String> params = new HashMap<String, String>();		   	
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());
					String Result = SocketUtil.post(PubUrl.GetTopicUPD,params,null);
					JSONArray JsonObj = new JSONArray(Result);
					tjList = new ArrayList<TopicDto>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						TopicDto news = new TopicDto();						
						news.setId(obj.getString("top_id"));
						news.setImg(PubUrl.BaseUrl + "/" + "File/" +obj.getString("top_logo"));
						news.setName(obj.getString("top_title"));
						news.setNote(obj.getString("top_desc"));
						tjList.add(news);
					}
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					// String.valueOf turns a null exception message into the text "null" for the
					// log line.
					Log.i(TAG, String.valueOf(e.getMessage()));
					handler.sendEmptyMessage(4);
				}
			}
		}).start();

	}

	
	//加载更多
	private void loadMore() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// The page number advances before the request and goes back if it fails.
					pageId = pageId + 1;
					Map<String, String> params = new HashMap<String, String>();		   	
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());
					// Example: after refresh pageId is 1, so this asks for pageNum 2, and with 20
					// per page the shown list can grow from 20 to 40 rows.
					String Result = SocketUtil.post(PubUrl.GetTopicUPD,params,null);
					JSONArray JsonObj = new JSONArray(Result);
					// The copy starts from the rows already shown, so a failure partway through
					// leaves tjList unchanged.
					ArrayList<TopicDto> more = new ArrayList<TopicDto>(tjList);
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						TopicDto news = new TopicDto();
						news.setId(obj.getString("top_id"));
						news.setImg(PubUrl.BaseUrl + "/" + "File/" +obj.getString("top_logo"));
						news.setName(obj.getString("top_title"));
						news.setNote(obj.getString("top_desc"));
						more.add(news);
					}
					tjList = more;
					handler.sendEmptyMessage(5);
				} catch (Exception e) {
					pageId = pageId - 1;
					handler.sendEmptyMessage(4);
				}
			}
		}).start();

	}

	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// A refresh type of 1 runs refresh and 2 runs loadMore; any other value starts no
			// load.
			int pullState = mPullRefreshListView.getRefreshType();
			if (pullState == 1) {
				refresh();
			}
			if (pullState == 2) {
				loadMore();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ToolUtil sees the key first; only keys it does not consume reach the default Activity
		// handling.
		if (util.onKeyDown(keyCode, event)){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 5, the ChannelDetail launch, re-adds the mini player to lay_root.
		if (requestCode == 5){
			xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		}		
	}

}
