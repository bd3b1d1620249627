/*
 * Lists GetUser records in a grid. onCreate finds the grid, starts a worker thread that posts to
 * the GetUserExtion endpoint and maps each element of the returned JSON array to a GetUser with
 * Gson, then queues the loading dialog. The handler binds the list to the grid on message 3 and
 * dismisses the dialog on message 10. Tapping a cell opens that record's ue_url with ACTION_VIEW.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbevel.adapter.GetUserGridAdapter;
import com.fenbevel.model.GetUser;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service extends Activity {

	private TextView title;
	private ImageButton back;
	private GridView grid;
	private String typeid;
	private String titleSt;
	private GetUserGridAdapter gridAdapter;
	
	private Gson gson;
	private GetUser user;
	private List<GetUser> userList;
	ProgressDialog progressDialog;
	/**
	 * Codes: 1 shows the dialog, 3 binds userList to the grid, 10 dismisses the dialog.
	 */
	final Handler handler = new Handler() {
			private View view;

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				setData();
				break;
			case 10:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
	            break;  
			case 1:
				progressDialog.show();
				break;
			}
		}

		private void setData() {
			// Called on the main thread after the worker thread has fully built userList.
			gridAdapter = new GetUserGridAdapter(Service.this,
					userList);
			grid.setAdapter(gridAdapter);
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// position indexes the same userList the adapter was built from; the URL goes
					// to whichever app handles ACTION_VIEW for it.
					Uri uri =Uri.parse(userList.get(position).getUe_url());
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
			    	startActivity(it);
				}

			});
		}

	 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getmore);
		
		initView();
	}

	private void initView() {
		
		grid = (GridView) findViewById(R.id.item2);
		
		initList();
		this.ShowLoadingDialog();
	}

	private void initList() {
		new Thread(new Runnable(){
			 public void run(){
				 try {
					Map<String, String> params = new HashMap<String, String>();
	        	      
	        	    // The request carries no parameters.
	        	    String Result= SocketUtil.post(PubUrl.GetUserExtion, params, null);
	        	    
	        	    gson = new Gson();
					userList = new ArrayList<GetUser>();
	        	    JSONArray JsonObj =new JSONArray(Result);
	     
					// Each element is turned back into a JSON string so Gson can map it onto
					// GetUser.
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						user = gson.fromJson(obj.toString(), GetUser.class);
						userList.add(user);
					}
	        	    
	        	    // Messages are handled in order, so the grid is bound before the dialog
	        	    // closes; on failure only 10 is sent and the grid stays empty.
	        	    handler.sendEmptyMessage(3);
	        	    handler.sendEmptyMessage(10);
				 }catch(Exception e) {
					handler.sendEmptyMessage(10);
				 }
			 }
         }).start();
	}
	
	private void ShowLoadingDialog() {
		
		// The dialog is built once; message 1 then shows it from the handler.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(Service.this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(1);
	}
	
}
