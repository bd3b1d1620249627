/*
 * Shows a grid of topics of one type, chosen by the "typeid" and "title" intent extras, and opens
 * TopicDetail for a tapped cell. initList posts to the server on a worker thread, stores the
 * parsed list in xbList and posts code 3. The handler then binds the grid through setData and
 * dismisses the loading dialog. On any failure only code 10 is posted, so the dialog closes and
 * the grid stays empty.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbevel.adapter.MoreGridAdapter;
import com.fenbevel.model.More;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends Activity {

	private String typeid;
	private String titleSt;
	private TextView title;
	ProgressDialog progressDialog; 
	private ImageButton back;
	private GridView grid;
	private List<More> xbList;
	private MoreGridAdapter moreGridAdapter;
	private More more;
	private Gson gson;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		typeid = getIntent().getStringExtra("typeid");
		titleSt = getIntent().getStringExtra("title");
		initView();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.Btn_GoBack);
		grid = (GridView) findViewById(R.id.item2);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.Tv_ChannelName);
		title.setText(titleSt);
		initList();
		ShowLoadingDialog();
	}



	private void initList() {
		new  Thread(new Runnable() {
			
			@Override
			public void run() {
				try 
				{
					Map<String, String> params = new HashMap<String, String>();
					// Requests page 1 with numPerpage 20 for this typeid; no other page is
					// requested anywhere in this class.
					params.put("numPerpage", "20");
					params.put("pageNum", "1");
					params.put("typeid", typeid);
					String Result = SocketUtil.post(PubUrl.UpTopic, params, null);
					// Each array element is converted to JSON text and parsed into More with Gson.
					gson = new Gson();
					xbList = new ArrayList<More>();
					// The response must be a JSON array of objects; any other shape, a parse error
					// or a network failure throws and ends in the catch.
					JSONArray JsonObj = new JSONArray(Result);
					for(int i = 0;i<JsonObj.length();i++)
					{
						JSONObject obj = JsonObj.getJSONObject(i);
						more =gson.fromJson(obj.toString(), More.class);
						xbList.add(more);
					}
					// xbList is fully built on this thread before the message is sent, and setData
					// reads it only after code 3 is handled on the UI thread.
					handler.sendEmptyMessage(3);
					} catch (Exception e) {
						handler.sendEmptyMessage(10);
					}
			}
		}).start();
		
	}
	
	/**
	 * 弹出显示加载提示框信息
	 * 
	 */
	private void ShowLoadingDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Although declared below onCreate, this field is set when the object is constructed, before
	 * onCreate runs, so initList and ShowLoadingDialog can post to it. Codes: 1 shows the dialog,
	 * 3 binds the data, 10 dismisses.
	 */
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示正在进行,请稍后信息
			case 1:
				progressDialog.show();
				break;
			// A successful load binds the grid and closes the dialog through 10.
			case 3:
				setData();
				handler.sendEmptyMessage(10);
				break;
			case 10:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			}
		};

		// Runs on the UI thread inside the handler; a click indexes xbList by the clicked grid
		// position and passes that item's top_id as "id".
		private void setData() {
			moreGridAdapter = new MoreGridAdapter(MoreActivity.this, xbList);
			grid.setAdapter(moreGridAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent intent = new Intent(MoreActivity.this,TopicDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("id",xbList.get(arg2).getTop_id());
					intent.putExtras(bundle);
					startActivity(intent);
					
				}
			});
		}
	};
}
