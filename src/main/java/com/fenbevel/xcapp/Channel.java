/*
 * Builds a scrolling list of channels fetched from the server, each row showing a logo, a name and
 * up to six topic links. onCreate shows a loading dialog through the handler, configures the
 * shared image loader and starts a background thread. GetDataList fills MenuList from the JSON
 * reply and posts message 1, and the handler then rebuilds lay_Content on the main thread. Tapping
 * a row opens ChannelDetail and tapping a topic opens TopicDetail, both launched through the
 * parent activity with request code 5. When a result with that code returns, the mini player is
 * attached again.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.AppFType;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.ChannelDtos;
import com.fenbevel.tagview.Tag;
import com.fenbevel.tagview.TagListView;
import com.fenbevel.util.OnTabActivityResultListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs as a child of another activity: every launch goes through getParent(), and results are
 * handled in onTabActivityResult.
 */
public class Channel extends Activity implements OnTabActivityResultListener {
	static String TAG = "Main";
	ToolUtil util = null;
	/**
	 * Written by the background thread in GetDataList and read only by the handler after message
	 * 1, so that message is the hand-off point between the two threads. Each load replaces the
	 * list object instead of clearing it.
	 */
	List<ChannelDtos> MenuList = new ArrayList<ChannelDtos>();
	List<AppFType> FTypeList = new ArrayList<AppFType>();
	ImageLoader imageLoader = null;
	/**
	 * Container for the channel rows; it is cleared and refilled on each message 1.
	 */
	private LinearLayout lay_Content;
	private TagListView mTagListView;
	private List<Tag> mTags;
	private View lay_Current;
	DisplayImageOptions options;
	ImageLoaderConfiguration config;
	/**
	 * Holds the ChannelDto built for the last tapped row; a fresh object is created on every tap.
	 */
	ChannelDto channelDto;
	private Gson gson;
	/**
	 * Created lazily once by ShowLoadingDialog, shown by message 7 and dismissed by message 1.
	 */
	ProgressDialog progressDialog;

	/**
	 * Forwards resume to the Umeng analytics agent so session time is recorded; it must stay
	 * paired with the onPause call below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Runs on the main thread. The network call is kept off it by the thread started at the end,
	 * and the views are filled only when that thread's message arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel);
		util = new ToolUtil(this, this);
		// 如果在播放，则显示
		xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);

		// Must come before the thread starts. That way message 7 is queued ahead of message 1, and
		// the dialog is shown before it is dismissed.
		ShowLoadingDialog();
		//***************************************************************************************************************************************
		// 图片缓存：begin
		File saveDir = new File(PubUrl.CachePath);//图片保存位置  
		// Creates the cache folder, including missing parents, on first run; the result of mkdirs
		// is not checked.
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// Defaults for every displayImage call that passes no options. Images are cached on disk,
		// scaled exactly to the target view, and decoded as RGB_565, which uses two bytes per
		// pixel instead of four for ARGB_8888 and halves bitmap memory.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true) // 硬盘 外存 盘存
				.imageScaleType(ImageScaleType.EXACTLY) // 图片的缩放模式
				.bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片的解码类型

		// WeakMemoryCache holds bitmaps through weak references, so the garbage collector may drop
		// them under memory pressure; they are then reloaded from disk.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(defaultOptions).memoryCache(new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		// ImageLoader is a process-wide singleton, so the handler's later
		// ImageLoader.getInstance() call gets this same configured instance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Must be looked up before the thread starts, because message 1 fills it.
		lay_Content = (LinearLayout) findViewById(R.id.lay_Content);

		// Network I/O must not run on the main thread; the result reaches the UI only through the
		// handler.
		new Thread(new Runnable() {
			public void run() {
				GetDataList();
			}
		}).start();

	}

	/**
	 * Runs on the worker thread. Any Exception (network error, a reply that is not a JSON array, a
	 * bad element) is swallowed. MenuList then holds whatever channels were parsed before the
	 * failure, possibly none, and message 1 is still sent.
	 */
	private void GetDataList() {
		try {
			MenuList = new ArrayList<ChannelDtos>();
			FTypeList = new ArrayList<AppFType>();
			Map<String, String> mparams = new HashMap<String, String>();

			// Posts an empty parameter map to PubUrl.Live; the reply is parsed as a JSON array of
			// channel objects.
			String Result = SocketUtil.post(PubUrl.Live, mparams, null);
			JSONArray JsonObj = new JSONArray(Result);

			gson = new Gson();
			// Each element is serialised back with toString and handed to Gson, which maps its
			// fields onto ChannelDtos. For example, an array of three objects yields three entries
			// in the same order.
			for (Integer i = 0; i < JsonObj.length(); i++) {
				JSONObject obj = JsonObj.getJSONObject(i);
				ChannelDtos act = gson.fromJson(obj.toString(), ChannelDtos.class);
				MenuList.add(act);
			}
		} catch (Exception e) {

		}
		// Sent outside the try so the loading dialog is dismissed even when the request or parsing
		// fails.
		handler.sendEmptyMessage(1);
	}

	/**
	 * Created when the activity is instantiated on the main thread, so the handler is bound to the
	 * main looper. handleMessage therefore runs where touching views is allowed.
	 */
	final Handler handler = new Handler() {
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 means MenuList is ready and closes the loading dialog that 7 shows.
			case 1:
				progressDialog.dismiss();
				// Emptying first means a repeated message 1 does not duplicate rows.
				lay_Content.removeAllViews();
				// Rows are added in MenuList order, which is the server's array order.
				for (final  ChannelDtos cha : MenuList) {
					View item1 = LayoutInflater.from(Channel.this).inflate(R.layout.item1, null);
					ImageView img = (ImageView) item1.findViewById(R.id.menu_img);
					TextView text = (TextView) item1.findViewById(R.id.menu_txt);
					TextView text1 = (TextView) item1.findViewById(R.id.menu_txt1);
					TextView text2 = (TextView) item1.findViewById(R.id.menu_txt2);
					TextView text3 = (TextView) item1.findViewById(R.id.menu_txt3);
					TextView text4 = (TextView) item1.findViewById(R.id.menu_txt4);
					TextView text5 = (TextView) item1.findViewById(R.id.menu_txt5);
					TextView text6 = (TextView) item1.findViewById(R.id.menu_txt6);
					// The logo URL is BaseUrl + "/File/" + the logo name; a logo "a.png" gives
					// BaseUrl/File/a.png. Loading is asynchronous and uses the defaults set in
					// onCreate.
					ImageLoader.getInstance().displayImage(PubUrl.BaseUrl+"/File/"+cha.getCh_logo(), img);
					text.setText(cha.getCh_name());
					// Only topic counts 1 to 6 are handled. With 3 topics, text1 to text3 get
					// titles and click listeners, while text4 to text6 keep their layout text.
					// With 0 or more than 6 topics no branch matches and no topic is shown.
					if (cha.getTopicList().size() == 1) {
						text1.setText(cha.getTopicList().get(0).getTop_title());
						// The listener captures the final cha and reads the topic id at tap time,
						// so each label opens the topic at its own index.
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								// TopicDetail receives the topic id under the key "id".
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								// Launched through the parent activity with request code 5, the
								// code onTabActivityResult checks for.
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					} else if (cha.getTopicList().size() == 2) {
						// Same pattern as the single-topic case: label k is bound to topic index
						// k-1.
						text1.setText(cha.getTopicList().get(0).getTop_title());
						text2.setText(cha.getTopicList().get(1).getTop_title());
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(1).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					} else if (cha.getTopicList().size() == 3) {
						text1.setText(cha.getTopicList().get(0).getTop_title());
						text2.setText(cha.getTopicList().get(1).getTop_title());
						text3.setText(cha.getTopicList().get(2).getTop_title());
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(1).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(2).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					} else if (cha.getTopicList().size() == 4) {
						text1.setText(cha.getTopicList().get(0).getTop_title());
						text2.setText(cha.getTopicList().get(1).getTop_title());
						text3.setText(cha.getTopicList().get(2).getTop_title());
						text4.setText(cha.getTopicList().get(3).getTop_title());
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(1).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(2).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(3).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					} else if (cha.getTopicList().size() == 5) {
						text1.setText(cha.getTopicList().get(0).getTop_title());
						text2.setText(cha.getTopicList().get(1).getTop_title());
						text3.setText(cha.getTopicList().get(2).getTop_title());
						text4.setText(cha.getTopicList().get(3).getTop_title());
						text5.setText(cha.getTopicList().get(4).getTop_title());
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(1).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(2).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(3).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(4).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					} else if (cha.getTopicList().size() == 6) {
						// Six is the largest count handled, matching the six labels text1 to text6
						// in the row layout.
						text1.setText(cha.getTopicList().get(0).getTop_title());
						text2.setText(cha.getTopicList().get(1).getTop_title());
						text3.setText(cha.getTopicList().get(2).getTop_title());
						text4.setText(cha.getTopicList().get(3).getTop_title());
						text5.setText(cha.getTopicList().get(4).getTop_title());
						text6.setText(cha.getTopicList().get(5).getTop_title());
						text1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(0).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(1).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text3.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(2).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text4.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(3).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text5.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(4).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
						text6.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(Channel.this, TopicDetail.class);
								Bundle mbundle = new Bundle();
								mbundle.putString("id", cha.getTopicList().get(5).getTop_id()); 
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
							}
						});
					}
					// The row is added before its listener is set, but both happen before the
					// handler returns, so no tap can arrive in between.
					lay_Content.addView(item1);
					// Taps on topic labels that have listeners are consumed by those labels; other
					// taps on the row open the channel detail.
					item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							 // Copies the row's channel into a serialisable ChannelDto. The two
							 // image names become full URLs, built the same way as the logo above.
							 channelDto=new ChannelDto();
								String logo = PubUrl.BaseUrl+"/File/"+ cha.getCh_logo();
								// The background image comes from ch_logo1, not ch_logo.
								String bg = PubUrl.BaseUrl+"/File/"+ cha.getCh_logo1();
								channelDto.setId(cha.getCh_id());
								channelDto.setName(cha.getCh_name());
								channelDto.setBg(bg);
								channelDto.setLogo(logo);
								// The Android stream URL comes from ch_liveurl and the iOS one
								// from ch_liveurl1; both are passed along.
								channelDto.setAndoridurl(cha.getCh_liveurl());
								channelDto.setIosurl(cha.getCh_liveurl1());
								channelDto.setNote(cha.getCh_note());
								Intent intent = new Intent(Channel.this, ChannelDetail.class);
								Bundle mbundle = new Bundle();
								// Sent as a Serializable extra under "channel", so ChannelDto must
								// stay serialisable.
								mbundle.putSerializable("channel", channelDto);
								intent.putExtras(mbundle);
								Channel.this.getParent().startActivityForResult(intent,5);
						}
					});

				}
				break;
			// Message 7 is sent only by ShowLoadingDialog, which creates the dialog first, so
			// progressDialog is non-null here.
			case 7:
				progressDialog.show();
				break;
			}
		}
	};


	/**
	 * May be called more than once; the dialog is built on the first call and reused afterwards.
	 */
	private void ShowLoadingDialog() {
		//进度条
		if (progressDialog == null) {
			// Needs this activity as its context, so it can only be built once the activity
			// exists, as in onCreate.
			progressDialog = new ProgressDialog(Channel.this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false); // 点击进度条以外的区域不取消
		}
		// The dialog is shown through the handler rather than directly, so the show takes its
		// place in the main queue ahead of message 1.
		handler.sendEmptyMessage(7);
	}

	/**
	 * ToolUtil gets the first chance at each key. If it returns true the key is consumed;
	 * otherwise the default handling, such as Back, applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (util.onKeyDown(keyCode, event))
			return true;
		else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives results of activities started through the parent.
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Both detail screens are started with code 5, so returning from either one re-attaches
		// the mini player to lay_root, as onCreate does.
		if (requestCode == 5) {
			xMediaPlayer.ShowMiniPlayer((RelativeLayout) findViewById(R.id.lay_root), this);
		}
	}

}
