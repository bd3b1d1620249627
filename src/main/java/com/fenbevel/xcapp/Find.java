/*
 * Shows a discovery screen: a rotating banner of pictures above a list of topic columns, each with
 * up to three topic tiles. onCreate sets up the image loader and starts background threads. These
 * threads fetch the column list, the banner pictures, a forum flag, a keyword list and a version
 * record from the server. Results that change the screen reach the main-thread handler as message
 * codes: 3 rebuilds the columns and then the banner, 2 the banner alone, 10 ends the loading
 * state, and 15 starts the update check. The banner list and its views are held in static fields
 * so the static invalidate can reach them, and tapping a tile opens a topic detail through the
 * parent activity with request code 5.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.fenbevel.adapter.ImageAdapter;
import com.fenbevel.adapter.ztImageAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.Activiy;
import com.fenbevel.model.AppFType;
import com.fenbevel.model.AppType;
import com.fenbevel.model.MainXb;
import com.fenbevel.model.TopicDto;
import com.fenbevel.model.Update;
import com.fenbevel.util.CircleFlowIndicator;
import com.fenbevel.util.FaceConversionUtil;
import com.fenbevel.util.OnTabActivityResultListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.PullToRefreshView;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;
import com.fenbevel.util.UpdateManager;
import com.fenbevel.util.ViewFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Find extends Activity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnTabActivityResultListener
{
	@Override
	public void onResume()
	{
		super.onResume();
		// The analytics session calls are paired with the activity lifecycle, and onPause below
		// must mirror this one.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	ToolUtil util = null;
	private MainXb mainXb;
	private List<MainXb> xbList;
	private ArrayList<TopicDto> gzList;
	private ArrayList<TopicDto> tjList;
	LinearLayout gz_kind1;
	private View view;
	ImageAdapter imgAdapter;
	ztImageAdapter zt_imgAdapter;
	ImageLoader imageLoader = null;
	ScrollView scrollview;
	/**
	 * These are static so the static invalidate can reach them; they are replaced on each load and
	 * are shared by every instance of this screen.
	 */
	private static CircleFlowIndicator indic;
	private static ViewFlow viewFlow;
	private static List<Activiy> data;
	private static List<AppFType> zt_data;
	private static String TAG = "Main";
	private static Boolean DEBUG = false;
	PullToRefreshView mPullToRefreshView;
	private Gson gson;
	private TextView banner_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find);
		util = new ToolUtil(this, this);
		// The mini player is attached inside lay_root here and attached again in
		// onTabActivityResult after a topic detail returns.
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		banner_tv = (TextView) findViewById(R.id.banner_tv);
		// 初始化缓存
		File saveDir = new File(PubUrl.CachePath);
		if (!saveDir.exists())
			saveDir.mkdirs();
		// Images are cached on disc, scaled exactly to their view and decoded as RGB_565 (two
		// bytes per pixel instead of four), and the memory cache holds them only weakly.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// ImageLoader is a process-wide singleton, so it must be initialised here before setData
		// or the banner adapter call displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		gz_kind1 = (LinearLayout) findViewById(R.id.gz_kind1);
		// The show request (message 1) is queued before initList starts its thread, so the handler
		// shows the dialog before result message 3 or 10 can dismiss it.
		ShowLoadingDialog();
		this.initList();
		// Banner pictures load on their own thread. Success posts 2, and a failure posts nothing.
		new Thread(new Runnable()
		{
			public void run()
			{
				GetImgList();
			}
		}).start();

		// The emoji table, the forum flag, the keyword list and the version check run one after
		// another on a single thread. GetBBS and GetKeyWord swallow their own errors, so the
		// version check still runs after they fail.
		new Thread(new Runnable()
		{
			public void run()
			{
				// 初始化 表情
				FaceConversionUtil.getInstace().getFileText(getApplication());
				GetBBS();
				GetKeyWord();
				// 检查是否有新的版本
				Message msg = new Message();

				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("types", "1");
					String Result = SocketUtil.post(PubUrl.GetVersion, params, null);
					if (Result != null && Result != "")
					{
						JSONObject obj = new JSONObject(Result);
						boolean hasCode = obj.has("code");
						if (!hasCode)
						{
							String url = obj.getString("au_url");
							String version = obj.getString("au_version");
							Update u = new Update();
							u.setUrl(url);
							u.setVersion(version);
							msg.obj = u;
							msg.what = 15;
						}
					}
				}
				catch (Exception e)
				{}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Sets the global ShowBBS flag when the server answers code 200, in any letter case. The flag
	 * is never cleared here, and any failure leaves it unchanged.
	 */
	private void GetBBS()
	{
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			String Result = SocketUtil.post(PubUrl.OpenBBS, params, null);
			JSONObject Obj = new JSONObject(Result);
			if (Obj.getString("code").equalsIgnoreCase("200"))
				PubUrl.ShowBBS = true;
		}
		catch (Exception e)
		{}
	}

	/**
	 * Every entry with a non-empty code overwrites PubUrl.KeyWords, so the last non-empty one
	 * wins: for [{code:"a,b"},{code:"c"},{code:""}] the result is ["c"]. An entry without code
	 * throws and ends the loop, keeping whatever was set before.
	 */
	private void GetKeyWord()
	{
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			String Result = SocketUtil.post(PubUrl.GetDisWord, params, null);
			JSONArray JsonObj = new JSONArray(Result);
			for (int i = 0; i < JsonObj.length(); i++)
			{
				JSONObject Obj = JsonObj.getJSONObject(i);
				String code = Obj.getString("code");
				if (code != null && !code.equalsIgnoreCase(""))
					PubUrl.KeyWords = code.split(",");
			}
		}
		catch (Exception e)
		{}
	}

	/**
	 * Runs on the main thread and rebuilds every row from xbList. Each column gets one inflated
	 * row with its title, up to three topic tiles and a more link.
	 */
	private void setData() /*
	 * 刷新主界面栏目
	 */
	{
		gz_kind1.removeAllViews();// 清楚原数据
		// xbitem is final so each click listener keeps its own column, and the listeners read the
		// topic list when clicked, not when built.
		for (final MainXb xbitem : xbList)
		{
			view = LayoutInflater.from(this).inflate(R.layout.find_list_item, null);
			ImageView img1 = (ImageView) view.findViewById(R.id.find_iv_xb1);
			ImageView img2 = (ImageView) view.findViewById(R.id.find_iv_xb2);
			ImageView img3 = (ImageView) view.findViewById(R.id.find_iv_xb3);
			TextView gdtv = (TextView) view.findViewById(R.id.find_tv_xbgd);
			TextView bttv = (TextView) view.findViewById(R.id.find_tv_xbbt);

			TextView bt1 = (TextView) view.findViewById(R.id.find_tv_xbbt1);
			TextView bt2 = (TextView) view.findViewById(R.id.find_tv_xbbt2);
			TextView bt3 = (TextView) view.findViewById(R.id.find_tv_xbbt3);

			TextView xb1 = (TextView) view.findViewById(R.id.find_tv_xb1);
			TextView xb2 = (TextView) view.findViewById(R.id.find_tv_xb2);
			TextView xb3 = (TextView) view.findViewById(R.id.find_tv_xb3);
			bttv.setText(xbitem.getTt_name());

			// A column shows up to three topics; the slot of a missing one is hidden, so it has
			// nothing to open.
			if (xbitem.getTopicList().size() > 0) {
			// An image URL is the server base plus /File/ plus the stored file name.
			imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + xbitem.getTopicList().get(0).getImg(), img1);
			bt1.setText(xbitem.getTopicList().get(0).getName());
			xb1.setText(xbitem.getTopicList().get(0).getDesc());
			} else
				((View) img1.getParent()).setVisibility(View.INVISIBLE);

			if (xbitem.getTopicList().size() > 1) {
			imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + xbitem.getTopicList().get(1).getImg(), img2);
			bt2.setText(xbitem.getTopicList().get(1).getName());
			xb2.setText(xbitem.getTopicList().get(1).getDesc());
			} else
				((View) img2.getParent()).setVisibility(View.INVISIBLE);

			if (xbitem.getTopicList().size() > 2) {
			imageLoader.displayImage(PubUrl.BaseUrl + "/File/" + xbitem.getTopicList().get(2).getImg(), img3);
			bt3.setText(xbitem.getTopicList().get(2).getName());
			xb3.setText(xbitem.getTopicList().get(2).getDesc());
			} else
				((View) img3.getParent()).setVisibility(View.INVISIBLE);
			gz_kind1.addView(view);
			img1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(Find.this, TopicDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", xbitem.getTopicList().get(0).getID());
					intent.putExtras(bundle);
					// The activity is started on the parent activity with request code 5, so the
					// result goes to the parent. The same code is checked in onTabActivityResult.
					getParent().startActivityForResult(intent, 5);
				}
			});
			img2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(Find.this, TopicDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", xbitem.getTopicList().get(1).getID());
					intent.putExtras(bundle);
					getParent().startActivityForResult(intent, 5);
				}
			});
			img3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					Intent intent = new Intent(Find.this, TopicDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", xbitem.getTopicList().get(2).getID());
					intent.putExtras(bundle);
					getParent().startActivityForResult(intent, 5);
				}
			});
			gdtv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The more link opens the full list of this column, passing its id and name,
					// and expects no result.
					Intent intent = new Intent(Find.this, MoreActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("typeid", xbitem.getTt_id());
					bundle.putString("title", xbitem.getTt_name());
					intent.putExtras(bundle);
					getParent().startActivity(intent);
				}
			});
		}
	}

	/**
	 * Runs the network call off the main thread and reports back only through the handler. Success
	 * posts 3, which rebuilds the columns and then the banner. Any exception, including a null or
	 * non-array reply, posts 10; both dismiss the loading dialog.
	 */
	private void initList()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					// Asks for the first page of ten columns. Only page 1 is ever requested, since
					// the footer refresh loads nothing.
					params.put("numPerpage", "10");
					params.put("pageNum", "1");
					String Result = SocketUtil.post(PubUrl.GetTopicType, params, null);
					gson = new Gson();
					// The columns are read into a new list that becomes xbList only once complete,
					// so setData always iterates a fully built list.
					List<MainXb> list = new ArrayList<MainXb>();
					JSONArray JsonObj = new JSONArray(Result);
					gzList = new ArrayList<TopicDto>();
					for (int i = 0; i < JsonObj.length(); i++)
					{
						JSONObject obj = JsonObj.getJSONObject(i);
						// Gson maps each array element onto MainXb by field name, and mainXb ends
						// up holding only the last one parsed.
						mainXb = gson.fromJson(obj.toString(), MainXb.class);
						list.add(mainXb);
					}
					xbList = list;
					handler.sendEmptyMessage(3);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{
		// A footer pull fetches nothing; completing at once just ends the footer refresh state.
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{
		// A header pull reloads the column list. Completion is signalled in handler case 3, or
		// in case 10 on failure.
		ShowLoadingDialog();
		this.initList();
	}

	private void initGzList() /*
	 * 用户关注的专栏
	 */
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", PubUrl.user.getUser_id());
					params.put("numPerpage", "6");
					params.put("pageNum", "1");
					String Result = SocketUtil.post(PubUrl.GetUserFocus, params, null);
					JSONArray JsonObj = new JSONArray(Result);
					gzList = new ArrayList<TopicDto>();
					for (int i = 0; i < JsonObj.length(); i++)
					{
						JSONObject obj = JsonObj.getJSONObject(i);
						TopicDto news = new TopicDto();
						news.setId(obj.getString("uf_topid"));
						news.setImg(PubUrl.BaseUrl + "/File/" + obj.getString("Ext_top_logo"));
						news.setName(obj.getString("Ext_uf_topid"));
						news.setNote(obj.getString("Ext_top_desc"));
						gzList.add(news);
					}
					handler.sendEmptyMessage(3);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	private void initTjList() /*
	 * 推荐的专栏
	 */
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Map<String, String> params = new HashMap<String, String>();
					params.put("numPerpage", "12");
					params.put("pageNum", "1");
					String Result = SocketUtil.post(PubUrl.GetTopicINDEX, params, null);
					JSONArray JsonObj = new JSONArray(Result);
					tjList = new ArrayList<TopicDto>();
					for (int i = 0; i < JsonObj.length(); i++)
					{
						JSONObject obj = JsonObj.getJSONObject(i);
						TopicDto news = new TopicDto();
						news.setId(obj.getString("top_id"));
						news.setImg(PubUrl.BaseUrl + "/File/" + obj.getString("top_logo"));
						news.setName(obj.getString("top_title"));
						news.setNote(obj.getString("top_desc"));
						tjList.add(news);
					}
					handler.sendEmptyMessage(4);
				}
				catch (Exception e)
				{
					handler.sendEmptyMessage(10);
				}
			}
		}).start();
	}

	/**
	 * Builds the banner list locally and publishes it to the static data only after every entry
	 * has parsed, then posts 2. Any failure posts nothing, so the previous banner stays.
	 */
	private void GetImgList()
	{
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			String Result = SocketUtil.post(PubUrl.Act_Pic, params, null);

			List<Activiy> list = new ArrayList<Activiy>();
			JSONArray JsonObj = new JSONArray(Result);
			for (Integer i = 0; i < JsonObj.length(); i++)
			{
				Activiy act = new Activiy();
				JSONObject obj = JsonObj.getJSONObject(i);
				String picUrl = PubUrl.BaseUrl + "/File/" + obj.getString("pic_img");
				act.setImage(picUrl);
				// The index is the zero-based position as text, so the third picture gets "2".
				act.setIndex(i.toString());
				act.setTitle("");
				act.setExt_pic_joinid(obj.getString("pic_title"));
				act.setId(obj.getString("pic_joinid"));
				act.setTypes(obj.getString("pic_type"));
				act.setIsdelete(obj.getString("pic_isdelete"));
				list.add(act);
			}
			data = list;

			handler.sendEmptyMessage(2);
		}
		catch (Exception e)
		{

		}
	}

	/** 取专栏分类及其子列表 */
	private void GetAppImgList()
	{
		try
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("PType", "专栏");
			String Result = SocketUtil.post(PubUrl.GetAppType, params, null);
			zt_data = new ArrayList<AppFType>();
			JSONArray JsonObj = new JSONArray(Result);
			for (Integer i = 0; i < JsonObj.length(); i++)
			{
				AppFType act = new AppFType();
				JSONObject obj = JsonObj.getJSONObject(i);
				String aft_img = PubUrl.BaseUrl + "/File/" + obj.getString("aft_img");
				act.setAft_id(obj.getString("aft_id"));
				act.setAft_name(obj.getString("aft_name"));
				act.setAft_img(aft_img);
				act.setAft_type(obj.getString("aft_type"));
				act.setAft_index(obj.getString("aft_index"));

				// 把其下面的子列表加进去
				JSONArray chObj = new JSONArray(obj.getString("ChList"));
				List<AppType> chList = new ArrayList<AppType>();
				for (Integer j = 0; j < chObj.length(); j++)
				{
					AppType ch = new AppType();
					JSONObject chobj = chObj.getJSONObject(j);
					String at_img = PubUrl.BaseUrl + "/File/" + chobj.getString("at_img");
					ch.setAt_id(chobj.getString("at_id"));
					ch.setAt_fid(chobj.getString("at_fid"));
					ch.setAt_name(chobj.getString("at_name"));
					ch.setAt_img(at_img);
					ch.setAt_type(chobj.getString("at_type"));
					ch.setAt_ctype(chobj.getString("at_ctype"));
					ch.setAt_content(chobj.getString("at_content"));
					ch.setAt_index(chobj.getString("at_index"));
					chList.add(ch);
				}
				act.setChlist(chList);

				zt_data.add(act);
			}
			handler.sendEmptyMessage(5);
		}
		catch (Exception e)
		{
			Log.i(TAG, "报错=" + e.getMessage());
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so every case
	 * here runs on that thread and may touch views.
	 */
	final Handler handler = new Handler()
	{
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					progressDialog.show();
					break;
				case 3: /* 刷新专栏列表，随后继续刷新轮播 */
					// This queues 10 rather than dismissing now, so the dialog closes only after
					// the rebuild below and the banner refresh that follows have run.
					handler.sendEmptyMessage(10);
					mPullToRefreshView.onHeaderRefreshComplete();
					setData();
				case 2: // 首页的大图轮播

					try
					{
						// The banner is reset only once a non-empty list has arrived. Until
						// GetImgList succeeds, a column reload leaves the banner alone.
						if (data != null && data.size() > 0)
						{
							invalidate();
							viewFlow.setAdapter(new ImageAdapter(data, Find.this, R.layout.image_item));
							viewFlow.invalidate();
						}
					}
					catch (Exception ex)
					{

					}

					break;
				case 10:
					mPullToRefreshView.onHeaderRefreshComplete();

					// The guard makes a 10 that finds the dialog already closed do nothing.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				case 15:/* 检查APP的新版本 */
					Update u = (Update) msg.obj;
					UpdateManager mUpdateManager = new UpdateManager(Find.this);
					// The server gives only a file name, so the apk path becomes /File/ plus that
					// name. UpdateManager is handed the server version to check.
					mUpdateManager.setApkUrl("/File/" + u.getUrl());
					mUpdateManager.checkUpdateInfo(u.getVersion());
					break;
			}
		}
	};

	/**
	 * Needs data non-null and non-empty, which case 2 checks before calling. It reconfigures the
	 * same static viewFlow on every banner load and restarts its auto-play timer each time.
	 */
	protected static void invalidate()
	{
		viewFlow.setmSideBuffer(data.size()); // 实际的图片张数
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500L);
		viewFlow.setSelection(3000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * One dialog is reused by every load; it is created lazily in ShowLoadingDialog.
	 */
	ProgressDialog progressDialog;

	/**
	 * The dialog is shown through message 1 rather than directly, so the show takes its place in
	 * the handler queue ahead of the dismiss in case 10.
	 */
	private void ShowLoadingDialog()
	{
		if (progressDialog == null)
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * 方法名称：setListViewHeightBasedOnChildren
	 * 功能：	动态设置ListView的高度
	 * 参数：ListView
	 * 返回值：void
	 */
	public void setListViewHeightBasedOnChildren(ListView listView)
	{
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter the height is left as it is.
		if (listAdapter != null)
		{
			int totalHeight = 0;
			int len = listAdapter.getCount();
			// Each row is built fresh from the adapter and measured with spec 0, which is an
			// unspecified size, so its natural height is counted.
			for (int i = 0; i < len; i++)
			{
				// listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider between each pair of rows: three rows of 40 with a divider of 1
			// give 120 + 1 × 2 = 122.
			params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// ToolUtil gets the key first. When it reports the key handled, the event is consumed and
		// the default handling is skipped.
		if (util.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Click listener that opens the topic detail for a fixed id, using the same request code 5 as
	 * the column tiles.
	 */
	public class TopicListener implements View.OnClickListener
	{
		public TopicListener(String id)
		{
			this.id = id;
		}

		String id;

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Find.this, TopicDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", this.id);
			intent.putExtras(bundle);
			getParent().startActivityForResult(intent, 5);
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a return from a topic detail (code 5) shows the mini player again inside lay_root.
		if (requestCode == 5)
			xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
	}
}
