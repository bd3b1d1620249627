/*
 * Shows the topics saved in the local Load.xml file as a pull-to-refresh list with a
 * swipe-to-delete menu, and opens LoadItemList for a tapped topic. onRefresh reads the file on a
 * worker thread and posts the parsed list to handler, which swaps in a new adapter on the UI
 * thread. Every path through handler ends in message 6, which closes the loading dialog that
 * onCreate opens through message 7. A swipe delete removes a topic from Load.xml and from loadList
 * together, so the file and the rows stay in step.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fenbevel.adapter.LoadListAdapter;
import com.fenbevel.model.TopicDto;
import com.fenbevel.pulltoreflushHscroll.RefreshTime;
import com.fenbevel.pulltoreflushHscroll.SwipeMenu;
import com.fenbevel.pulltoreflushHscroll.SwipeMenuCreator;
import com.fenbevel.pulltoreflushHscroll.SwipeMenuItem;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.ToolUtil;
import com.fenbevel.util.XmlUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadList extends Activity implements PullToRefreshSwipeMenuListView.IXListViewListener {
	static String TAG = "Main";
	ImageButton GoBackButton;
	/**
	 * Message codes: 1 carries a freshly parsed list, 2 reports a failed read, 3 answers
	 * load-more, 6 dismisses the dialog and 7 shows it. Worker threads post here so that all view
	 * and list changes run on the UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// A new adapter is built on every refresh because onRefresh hands over a new
					// list, and an existing adapter would still hold the old one.
					loadList = (List<TopicDto>) msg.obj;
					loadadapter = new LoadListAdapter(LoadList.this, loadList);
					loadPullRefreshListView.setAdapter(loadadapter);
					loadPullRefreshListView.setRefreshTime(RefreshTime
							.getRefreshTime(getApplicationContext()));
					loadPullRefreshListView.stopRefresh();
				} catch (Exception e) {
					Log.i(TAG, "Handler=" + e.getMessage());
				}
				handler.sendEmptyMessage(6);
				break;
			case 2:
				// On failure the previous list and adapter stay as they were; only the alert and
				// the stopped refresh header show the error.
				util.Alert("数据读取失败，请检查网络连接");
				loadPullRefreshListView.stopRefresh();
				handler.sendEmptyMessage(6);
				break;
			case 3:
				// Code 3 only redraws the rows already held and adds nothing new; before the
				// first load there are none.
				if (loadadapter != null)
					loadadapter.notifyDataSetChanged();
				loadPullRefreshListView.stopLoadMore();
				handler.sendEmptyMessage(6);
				break;
			case 6:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			case 7:
				// Relies on ShowLoadingDialog having built progressDialog before sending 7; it is
				// the only sender of this code.
				progressDialog.show();
				break;
			}
		};
	};
	ToolUtil util = null;
	private List<TopicDto> loadList = null;
	private LoadListAdapter loadadapter;
	private PullToRefreshSwipeMenuListView loadPullRefreshListView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadlist);
		util = new ToolUtil(this, LoadList.this);
		// The show message is queued before onRefresh starts its thread, so it is handled ahead of
		// the thread's result message and the dismiss that follows it.
		ShowLoadingDialog();
		GoBackButton = (ImageButton) findViewById(R.id.GoBackButton);
		// Starts empty so that taps and deletes have a list to read until handler code 1 replaces
		// it.
		loadList = new ArrayList<TopicDto>();
		loadPullRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.listView);
		loadPullRefreshListView.setPullRefreshEnable(true);
		loadPullRefreshListView.setPullLoadEnable(true);
		loadPullRefreshListView.setXListViewListener(this);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		loadPullRefreshListView.setMenuCreator(creator);
		loadPullRefreshListView
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						TopicDto item = loadList.get(position);
						switch (index) {
						case 0:
							// Deletion removes only the first topic element whose id attribute
							// matches and saves the file, and only then drops the row, so a
							// missing file or an unmatched id leaves both file and list unchanged.
							File f = new File(PubUrl.BasePath + "Load.xml");
							if (f.exists()) {
								Element ele = XmlUtils.getRootElementFromFile(f);
								List<Element> eleList = XmlUtils.getElements(ele,
										"topic", "id", item.getId());
								// 移除掉
								if (eleList.size() > 0) {
									ele.removeChild(eleList.get(0));
									XmlUtils.saveToXml(ele, f);
									loadList.remove(position);
									loadadapter.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				});
		// set SwipeListener
		loadPullRefreshListView
				.setOnSwipeListener(new PullToRefreshSwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
					}

					@Override
					public void onSwipeEnd(int position) {
					}
				});
		loadPullRefreshListView.setOnShortClickListener(new PullToRefreshSwipeMenuListView.OnShortClickListener() {

			@Override
			public void onShortClick(int position) {
				// The tapped position is lowered by one before indexing loadList, and the topic's
				// id goes to LoadItemList under the key "id".
				TopicDto item = loadList.get(position - 1);
				Intent intent = new Intent(LoadList.this, LoadItemList.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", item.getId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		GoBackButton.setOnClickListener(new ClickListenter());
		// Loads the list once at start; later loads come from the pull gesture calling this same
		// method through the listener set above.
		onRefresh();
	}

	/* 弹出显示加载提示框信息 */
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

	@Override
	public void onRefresh() {
		// The Message is created before the try so that both the success path and the failure path
		// can fill and send it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Message msg = new android.os.Message();
				msg.obj = "load";
				try {
					// A new list is filled here; code 1 makes it loadList on the UI thread, where
					// taps and deletes read it.
					List<TopicDto> list = new ArrayList<TopicDto>();
					File f = new File(PubUrl.BasePath + "Load.xml");
					// A missing file is first created with an empty "list" root, so a first run
					// shows an empty list rather than an error.
					if (!f.exists()) {
						Element ele = XmlUtils.createRootElement("list");
						XmlUtils.saveToXml(ele, f);
					}
					Document doc = XmlUtils.getDocument(f);
					NodeList topicList = doc.getDocumentElement().getElementsByTagName("topic");
					if (topicList != null) {
						for (int i = 0; i < topicList.getLength(); i++) {
							Node node = topicList.item(i);
							TopicDto dto = new TopicDto();
							// Each topic needs id, img, name and note attributes; if one is
							// absent, getNamedItem returns null, the call throws, and the whole
							// load is reported as code 2 instead of skipping that topic.
							dto.setId(node.getAttributes().getNamedItem("id").getNodeValue());
							// The stored img value is appended to BaseUrl plus "/File/"; for
							// example "a.png" becomes BaseUrl + "/File/a.png".
							dto.setImg(PubUrl.BaseUrl + "/File/"
									+ node.getAttributes().getNamedItem("img").getNodeValue());
							dto.setName(node.getAttributes().getNamedItem("name").getNodeValue());
							dto.setNote(node.getAttributes().getNamedItem("note").getNodeValue());
							list.add(dto);
						}
					}
					//更新刷新的时间
					SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
					// The time is stored before the message is posted, so the getRefreshTime call
					// in code 1 runs after it.
					RefreshTime.setRefreshTime(getApplicationContext(),
							df.format(new Date()));
					msg.what = 1;
					msg.obj = list;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Converts density-independent pixels to pixels for the current screen, truncating toward
	 * zero; for example 90 dp at density 1.5 gives 135 px.
	 */
	private int dp2px(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
	
	@Override
	public void onLoadMore() {
		// Load-more fetches nothing: it only sends code 3, which redraws the existing rows and
		// closes the load-more footer.
		handler.sendEmptyMessage(3);
	}

	/**
	 * Finishes the activity when the back button is clicked; other view ids are ignored.
	 */
	class ClickListenter implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.GoBackButton:// 返回
				finish();
				break;
			}
		}
	}

	/**
	 * When an image load completes, the bitmap becomes the background of the lay_top layout; the
	 * other callbacks do nothing.
	 */
	class imageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			RelativeLayout lay_top = (RelativeLayout) findViewById(R.id.lay_top);
			Drawable drawable = new BitmapDrawable(loadedImage);
			lay_top.setBackgroundDrawable(drawable);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}
}
