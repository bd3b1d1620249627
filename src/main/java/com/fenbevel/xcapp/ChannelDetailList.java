/*
 * Shows one channel's programme schedule: a strip of seven days starting today and, below it, the
 * programmes for the chosen day. onCreate reads the ChannelDto passed as the "channel" extra,
 * builds the day strip and starts a load for today. Picking another day moves the focus flag and
 * loads that date. Each load runs on its own thread and reports back through handler: code 3 binds
 * the parsed list and code 4 alerts, and both then post 6 to close the dialog that code 7 opened.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbevel.adapter.ChannelDetailListAdapter;
import com.fenbevel.adapter.ChannelDetailListAdapter1;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.DateDay;
import com.fenbevel.model.MenuDto;
import com.fenbevel.util.HorizontalListView;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDetailList extends Activity {
	static String TAG = "Main";
	ProgressDialog progressDialog;
	ChannelDetailListAdapter hListViewAdapter;
	List<DateDay> DList;
	HorizontalListView hListView;
	private ListView listView;
	private ChannelDetailListAdapter1 adapter;
	ChannelDto channel;
	/**
	 * Runs on the main thread, so every view and adapter change happens here; the worker threads
	 * only post message codes.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (DList != null) {
					hListViewAdapter = new ChannelDetailListAdapter(getApplicationContext(), DList);
					hListView.setAdapter(hListViewAdapter);
				}
				break;
			case 3:
				// msg.obj is the list built by one Reflush run; postInvalidate then redraws the
				// date strip so the focus flags set in onItemSelected show.
				tjList = (ArrayList<MenuDto>) msg.obj;
				adapter = new ChannelDetailListAdapter1(ChannelDetailList.this,tjList);
				listView.setAdapter(adapter);
				hListView.postInvalidate();
				handler.sendEmptyMessage(6);
				break;
			case 4:
				util.Alert("数据读取失败，请检查网络连接");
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

	private ArrayList<MenuDto> tjList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeldetaillist);
		util = new ToolUtil(this, this);
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		
		channel = (ChannelDto) getIntent().getSerializableExtra("channel");
		TextView Tv_Channel = (TextView) findViewById(R.id.Tv_ChannelName);
		Tv_Channel.setText(channel.getName());
		ImageButton goback = (ImageButton) findViewById(R.id.Btn_GoBack);
		goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChannelDetailList.this.finish();
			}
		});
		// The dialog is shown through message 7, so it appears only once onCreate returns and the
		// message queue runs.
		ShowLoadingDialog();

		listView = (ListView) findViewById(R.id.pullrefresh);
		// GetMenuList only posts message 1, which is handled after onCreate returns; by then
		// hListView below has been found, so the adapter is set on a real view.
		GetMenuList();
		
		hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
		hListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// position indexes DList directly, since the strip's adapter was built from that
				// list.
				DateDay day = DList.get(position);
				for (DateDay d : DList) {
					d.setFocus(false);
				}
				day.setFocus(true);
				Reflush(day.getDatetime());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

		// The first load uses today's date in the same yyyy-MM-dd form that DateDay datetime
		// holds, matching the day GetMenuList focuses.
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		String date=df.format(new Date());
		Reflush(date);
	}

	private void GetMenuList(){
		DList = new ArrayList<DateDay>();
		Date date=new Date();
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
		for (int i=0;i<7;i++){
			DateDay d = new DateDay();
			
			// Day i is i whole days after now; the largest offset, 6*24*60*60*1000 = 518400000 ms,
			// is computed in int and fits.
			String dayText = df.format(new Date(date.getTime()+i*24*60*60*1000));
			// Splitting on "-" gives year, month and day, so date holds year-month and day holds
			// the two-digit day.
			String[] parts = dayText.split("-");
			
			d.setDate(parts[0]+"-"+parts[1]);
			d.setDatetime(dayText);
			d.setDay(parts[2]);
			
			if (i==0){
				d.setFocus(true);
			}else{
				d.setFocus(false);
			}
			
			DList.add(d);
		}
		
		handler.sendEmptyMessage(1);
	}
	
	
	/**
	 * Fetches the channel's programmes for date from NowLive on a new thread; a failure from the
	 * network, the JSON or a missing field all end in message 4.
	 */
	private void Reflush(final String date) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Each load fills its own list; case 3 binds it on the UI thread, so two
					// days picked in a row never fill one list.
					ArrayList<MenuDto> list = new ArrayList<MenuDto>();
					Map<String, String> params = new HashMap<String, String>();	
					params.put("chid", channel.getId());
					params.put("nowtime", date);
					String Result = SocketUtil.post(PubUrl.NowLive,params,null);
					JSONArray JsonObj = new JSONArray(Result);								
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						MenuDto news = new MenuDto();
						news.setStime(obj.getString("Ext_md_stime"));
						news.setEtime(obj.getString("Ext_md_etime"));
						news.setId(obj.getString("md_id"));
						news.setTitle(obj.getString("md_name"));
						news.setAnchor(obj.getString("md_anchor"));
						news.setUp(obj.getString("md_up"));
						news.setDown(obj.getString("md_down"));
						
						// times keeps only hours and minutes: a start of 08:00:00 and an end of
						// 09:30:00 give 08:00-09:30. A value shorter than five characters throws,
						// and the whole load becomes message 4.
						news.setTimes(obj.getString("Ext_md_stime").substring(0, 5)+"-"+obj.getString("Ext_md_etime").substring(0, 5));
						
						list.add(news);
					}
					handler.obtainMessage(3, list).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(4);
				}
			}
		}).start();

	}

	/**
	 * Builds the dialog once and reuses it on later calls; touching outside does not close it,
	 * only message 6 does.
	 */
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

}
