/*
 * Plays one live channel and gathers its listener comments. onCreate starts the channel's stream
 * through the shared xMediaPlayer and loads the current program and today's schedule. Background
 * threads call the server through SocketUtil and report to the main-thread handler by message
 * code. Code 4 (program ready) starts the first comment load; codes 1 or 2 then send 6, which
 * closes the loading dialog and starts the one-minute schedule timer. The worker threads, the
 * timer and the handler share the fields menu, tjList, comList and pageId. Users can also post
 * text, a picture or a recorded voice clip, like the program, and share the channel through the
 * social SDK.
 */
package com.fenbevel.xcapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.fenbevel.adapter.HotMessageListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.model.ChatEmoji;
import com.fenbevel.model.HotMessage;
import com.fenbevel.model.MenuDto;
import com.fenbevel.pulldownview.PullToRefreshBase;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.FaceConversionUtil;
import com.fenbevel.util.FaceRelativeLayout;
import com.fenbevel.util.OnFaceClickListener;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;
import com.fenbevel.util.tip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelDetail extends Activity {
	/**
	 * Read from the intent extra "channel" in onCreate; almost every method dereferences it, so
	 * the activity must be started with that extra.
	 */
	ChannelDto channel;
	static String TAG = "Main";
	/**
	 * The program shown in the header. GetDetail's thread and the schedule timer replace it off
	 * the main thread, and the handler reads it. It stays null until GetDetail's first request
	 * returns.
	 */
	MenuDto menu;
	/**
	 * Built once by ShowLoadingDialog; handler case 7 shows it and case 6 dismisses it.
	 */
	ProgressDialog progressDialog;

	TextView Tv_LiveTitle;
	TextView Tv_LiveContent;
	ImageButton Btn_GoBack;
	ImageButton Btn_MenuList;
	ImageButton Btn_Play;
	ImageButton Btn_Up;
	ImageButton Btn_Down;
	Button Btn_RecordVoice;
	ImageButton Btn_DelVoice;
	ImageButton Btn_SendVoice;
	Button Btn_TextSend;
	TextView Tv_UpNum;
	TextView Tv_DownNum;
	TextView Tv_HT; // 话题
	// 底部模块
	LinearLayout Text_Layout;
	LinearLayout SendVoice_Layout;
	ImageButton Btn_Video; // 切换底部模块按钮
	EditText Et_Content; // 评论内容
	ImageButton Btn_Face; // 表情
	ImageButton Btn_QFace; // 关闭表情
	ImageButton Btn_TextActive; // ＋号按钮(如选择本地图片，选择拍照，选择活动)
	LinearLayout Voice_Layout; // 语音部分
	ImageButton Btn_KeyBorad; // 切换到输入文字模块
	Button Btn_PressVoice; // 按住说话
	ImageButton Btn_VoiceActive; // 活动
	LinearLayout Active_Layout; // 活动布局
	ImageButton Btn_SelectPicture;// 本地选择图片
	ImageButton Btn_SelectPhoto; // 拍照选择图片
	ImageButton Btn_SelectActive; // 选择活动
	ImageView img_volumn; // 录音音量显示

	// 表情模块
	FaceRelativeLayout Face_Layout; // 表情布局
	private HotMessageListAdapter adapter; // 评论消息适配器
	private PullToRefreshListView mPullRefreshListView; // 上拉和下拉刷新
	private ListView mListView; // 列表模块
	InputMethodManager imm; // 输入法管理
	RelativeLayout ll_facechoose; // 聊天模块
	/**
	 * Becomes true only when a like reply is applied in handler case 5; while it is false, Btn_Up
	 * and Tv_UpNum send a like request.
	 */
	private Boolean isup = false; // 记录是否点过赞
	/**
	 * Share service set up in UMInit; the share cases in ClickListenter fill it with content and
	 * open its panel.
	 */
	UMSocialService mController;

	/**
	 * Created with the activity on the main thread, so every message and posted runnable here runs
	 * on the UI thread; worker threads and the timer reach the views only through it. Codes: 1 new
	 * first page, 2 load failure, 3 appended page, 4 program details ready, 5 like reply, 6 end of
	 * loading, 7 show loading, 8 and 9 send success and failure, 10 on-air program changed.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 从云端获取，设置适配器
				// A message with no object keeps the current comList, as when case 3 forwards here
				// because no adapter exists yet.
				if (msg.obj != null)
					comList = (ArrayList<HotMessage>) msg.obj;
				// Each first-page load builds a fresh adapter over comList instead of updating the
				// old one.
				adapter = new HotMessageListAdapter(ChannelDetail.this, comList);
				adapter.SetHotListener(new HotMessageListAdapter.HotListener() {

					@Override
					public void OnChange(String type, String url) {
						// A tapped row reports its kind and URL: pictures open in a tip dialog;
						// audio becomes the shared player's URL, the player restarts, and the play
						// button returns to its play icon.
						if (type.equalsIgnoreCase("Image")) {
							tip tp = new tip(ChannelDetail.this, url);
							tp.show();
						}
						if (type.equalsIgnoreCase("Audio")) {
							xMediaPlayer.MPUrl = url;
							xMediaPlayer.Start();
							Btn_Play.setBackgroundResource(R.drawable.playbtn);
						}
					}
				});
				Log.i(TAG, "设置适配器");
				mListView.setAdapter(adapter);
				mPullRefreshListView.onRefreshComplete();
				// Code 6 closes the loading dialog; the first time it does so, it also starts the
				// schedule timer.
				handler.sendEmptyMessage(6);
				break;
			case 2: // 加载失败,停止刷新
				util.Alert("数据读取失败，请检查网络连接");
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(6);
				break;
			case 3:
				// The next page joins the shown list here, on the UI thread. If the first page
				// failed, no adapter exists yet, so case 1 builds it over the list.
				comList.addAll((ArrayList<HotMessage>) msg.obj);
				if (adapter == null) {
					handler.sendEmptyMessage(1);
					break;
				}
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				handler.sendEmptyMessage(6);
				break;
			case 4:
				// menu is still null if GetDetail's first request failed before parsing; the
				// header is then left as it was, but the comment load below still starts.
				if (menu != null) {
					Tv_LiveTitle.setText(menu.getTitle());
					Tv_LiveContent.setText(menu.getAnchor());
					Tv_HT.setText(menu.getCurrstr());
					Tv_UpNum.setText("赞 " + menu.getUp());
				}
				// Comments load only after the program details, so the loading dialog covers both
				// requests.
				Reflush();
				break;
			case 5: // 点赞,点踩后返回数据 ，刷新UI
				try {
					// The reply is two comma-separated numbers from UpDownMenu, and only the first
					// is added to the shown count: with "赞 12" shown and a reply of "1,0", the
					// label becomes "赞 13". A malformed number or label falls into the empty catch
					// with nothing changed and isup still false.
					String[] arr = (String[]) msg.obj;
					Integer oldnum = Integer.parseInt(Tv_UpNum.getText()
							.toString().replace("赞 ", ""));
					Integer uptotal = Integer.parseInt(arr[0]);
					Integer downtotal = Integer.parseInt(arr[1]);
					Tv_UpNum.setText("赞 " + (oldnum + uptotal));
					Toast.makeText(ChannelDetail.this, "点赞成功", Toast.LENGTH_LONG)
							.show();
					isup = true;
					Btn_Up.setBackgroundResource(R.drawable.zan_ac);
				} catch (Exception ex) {
				}
				break;
			case 6:
				// The isShowing check lets this run once per dialog: later refreshes reach here
				// without starting the timer again, which matters because a TimerTask that is
				// already scheduled cannot be scheduled a second time.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					startMenuTimer();
				}
				break;
			// 显示提示框
			case 7:
				// Posted from ShowLoadingDialog rather than shown directly, so the dialog appears
				// once onCreate has returned.
				progressDialog.show();
				break;
			case 8: // 发送消息成功
				// msg.obj names what was sent: "1" text, "2" picture, "3" voice clip. Only text
				// clears the input, and only voice clears the clip tags and swaps the send bar
				// back to the hold-to-talk bar.
				String type = msg.obj.toString();
				if (type.equalsIgnoreCase("1")) {
					util.Alert("发送成功");
					Et_Content.setText("");
				} else if (type.equalsIgnoreCase("2")) {
					util.Alert("发送成功");
				} else if (type.equalsIgnoreCase("3")) {
					util.Alert("发送成功");
					Btn_RecordVoice.setTag("");
					Btn_SendVoice.setTag("");
					Btn_RecordVoice.setText("0'");
					Voice_Layout.setVisibility(View.VISIBLE);
					SendVoice_Layout.setVisibility(View.GONE);
				}

				break;
			case 9: // 发送消息失败
				// On failure the typed text and any recorded clip stay in place, so the user can
				// send again.
				type = msg.obj.toString();
				if (type.equalsIgnoreCase("1")) {
					util.Alert("发送失败");
				} else if (type.equalsIgnoreCase("2")) {
					util.Alert("发送失败");
				} else if (type.equalsIgnoreCase("3")) {
					util.Alert("发送失败");
				}
				break;
			case 10:
				// Sent by the timer when the time of day falls inside a schedule entry. Tv_HT is
				// left alone because GetDetail sets no currstr on schedule entries.
				Tv_LiveTitle.setText(menu.getTitle());
				Tv_LiveContent.setText(menu.getAnchor());
				Tv_UpNum.setText("赞 " + menu.getUp());
				break;
			}
		}
	};
	ToolUtil util = null;
	private ImageLoader imageLoader = null;
	/**
	 * The list the adapter shows. Case 1 replaces it and case 3 appends to it, both on the UI
	 * thread; Reflush's failure path reads its size.
	 */
	private ArrayList<HotMessage> comList = new ArrayList<HotMessage>(); // 评论列表
	/**
	 * The last comment page asked for, at 20 items a page. Reflush sets it to 1, loadMore moves it
	 * forward, and failures roll it back.
	 */
	private Integer pageId = -1; // 获取第第几页的评论
	/**
	 * Today's schedule from GetDetail, read by the timer each minute. Once GetDetail has run it is
	 * a list, possibly empty, even if the request failed.
	 */
	ArrayList<MenuDto> tjList = null;
	/**
	 * One recorder for the whole screen; TouchListenter starts and stops it and the volume
	 * runnable polls it.
	 */
	Mp3Recorder recorder; // 录音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channeldetail);
		util = new ToolUtil(this, this);
		// 初始化友盟
		UMInit();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The channel arrives as a Serializable extra; without it this is null and the setText
		// below throws.
		channel = (ChannelDto) getIntent().getSerializableExtra("channel");

		// Queued before any worker thread starts, so the show message is handled before
		// GetDetail's reply.
		ShowLoadingDialog();

		recorder = new Mp3Recorder();

		// The cache folder has to exist before onActivityResult writes pictures into it.
		File f = new File(PubUrl.CachePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		// RGB_565 and EXACTLY scaling keep decoded bitmaps small; the weak memory cache lets them
		// be collected when memory runs short.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(options)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration configuration = builder.build();
		// 完成ImageLoader初始化
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(configuration);

		TextView Tv_ChannelName = (TextView) findViewById(R.id.Tv_ChannelName);
		Tv_ChannelName.setText(channel.getName());

		ImageView Iv_LiveLogo = (ImageView) findViewById(R.id.Iv_LiveLogo);
		imageLoader.displayImage(channel.getLogo(), Iv_LiveLogo);
		// The channel background loads asynchronously; imageLoadingListener puts it behind the
		// header when it arrives.
		imageLoader.loadImage(channel.getBg(), new imageLoadingListener());
		// Views are bound here, before GetDetail starts, so they are set by the time replies reach
		// the handler.
		InitControl();
		try {
			// With IsWiFi true and WiFiStatus false, a mobile-data prompt appears and the stream
			// is not started here. The dialog does not block, so the check below sees the same
			// flags and skips playback.
			if (PubUrl.IsWiFi && !PubUrl.WiFiStatus) {
				AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
				diaBuilder.setTitle("提示");
				diaBuilder.setMessage("您当前在3G/4G环境下，播放会消耗流量，是否继续收听");
				// The positive button only closes the dialog.
				diaBuilder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				diaBuilder.setNegativeButton("收听且不在提醒",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing the flag does not start the stream now; it makes the
								// check above pass the next time this code runs, and the play
								// button starts the stream.
								PubUrl.IsWiFi = false;
							}
						});
				Dialog noticeDialog = diaBuilder.create();
				noticeDialog.show();
			}

			// The exact negation of the prompt's condition, so exactly one of prompt and playback
			// happens.
			if (!PubUrl.IsWiFi || PubUrl.WiFiStatus) {
				// The shared player's static fields describe what is playing; they are all set
				// before Start.
				xMediaPlayer.MPLogo = channel.getLogo();
				xMediaPlayer.MPTitle = channel.getName();
				xMediaPlayer.MPContent = "";
				xMediaPlayer.MPType = xMediaPlayer.PLAY_LIVE;
				xMediaPlayer.MPPID = channel.getId();
				xMediaPlayer.MPFID = "";
				xMediaPlayer.MPUrl = channel.getAndoridurl();
				xMediaPlayer.Start();
			}
		} catch (Exception ex) {
		}
		// Runs last: the reply chain 4, then 1 or 2, then 6 drives the rest of the first load.
		GetDetail();
	}

	/**
	 * Registers each share platform with the social SDK once per onCreate; the share buttons call
	 * openShare on mController and rely on this having run.
	 */
	private void UMInit() {
		SocializeConstants.APPKEY = "YOUR_UMENG_APPKEY";
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// qq+qqzone
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		UMWXHandler wxHandler = new UMWXHandler(this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(ChannelDetail.this,
				"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		// Same handler type as the one above, set to post to the friend circle instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		// 邮件
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so a gallery pick (2) and a camera shot (1)
		// take the same path; a cancelled request normally returns no data and nothing happens.
		if (data != null) {
			FileOutputStream fos = null;
			Bitmap image = null;
			// A gallery pick returns a content Uri to decode. The camera intent, started without
			// an output file, returns a small bitmap in the "data" extra instead.
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				try {
					image = android.provider.MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), mImageCaptureUri);
				} catch (Exception e) {
				}
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					image = extras.getParcelable("data");
				}
			}

			if (image != null) {
				try {
					String imageFolder = PubUrl.CachePath;
					File imagef = new File(imageFolder);
					if (!imagef.exists()) {
						imagef.mkdir();
					}
					// The date and time down to the millisecond, so each picture gets its own name.
					SimpleDateFormat sFormat = new SimpleDateFormat(
							"yyyyMMddHHmmssSSS");
					String sDate = sFormat.format(new Date());
					String imageFileName = "AD" + sDate + ".jpg";
					File file = new File(imageFolder, imageFileName);
					fos = new FileOutputStream(file);
					// The JPEG is written here on the UI thread at quality 100; only the upload
					// below runs on its own thread.
					image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							// Object "2" tells handler cases 8 and 9 that a picture was sent; the
							// server gets type "2" with length "0".
							msg.obj = "2";
							Map<String, String> params = new HashMap<String, String>();
							params.put("id", PubUrl.user.getUser_id());
							params.put("title", "图片");
							params.put("content", "图片");
							params.put("chid", channel.getId());
							params.put("type", "2");
							params.put("length", "0");

							Map<String, File> files = new HashMap<String, File>();
							files.put("url", file);
							try {
								String Result = SocketUtil.post(
										PubUrl.SendMessage, params, files);
								JSONObject JsonObj = new JSONObject(Result);
								String code = JsonObj.getString("code");
								// Only a JSON reply whose code is "200" counts as sent; any other
								// code, unparsable JSON or network error gives code 9.
								if (code.equalsIgnoreCase("200"))
									msg.what = 8;
								else
									msg.what = 9;
							} catch (Exception ex) {
								msg.what = 9;
							}
							handler.sendMessage(msg);
						}
					}).start();

				} catch (Exception ex) {

				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ex) {

						}
					}
				}

			}
		}
	}

	/*
	 * 点赞点踩
	 */
	private void UpDownMenu(final String type) {
		// Runs off the UI thread. The user id goes in only when a user is set; if menu is still
		// null, getId throws and the empty catch drops the request without a message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				if (PubUrl.user != null)
					params.put("uid", PubUrl.user.getUser_id());
				String Result = "";
				try {
					params.put("mid", menu.getId());
					if (type.equalsIgnoreCase("up"))
						Result = SocketUtil.post(PubUrl.MenuUp, params, null);
					else if (type.equalsIgnoreCase("down"))
						Result = SocketUtil.post(PubUrl.MenuDown, params, null);
					// Case 5 runs only when the reply has exactly two comma-separated parts, as in
					// "1,0". A type other than up or down leaves Result empty, which splits into
					// one part and sends nothing.
					String[] arr = Result.split(",");
					if (arr.length == 2) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = arr;
						handler.sendMessage(msg);
					}
				} catch (Exception ex) {

				}
			}
		}).start();
	}

	/*
	 * 获取当前节目和当天节目单信息
	 */
	private void GetDetail() {
		// Two requests in order on one thread: the current program, then today's schedule. Each
		// failure is swallowed on its own, and code 4 follows whether or not they succeed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("chid", channel.getId());
					String ChannelResult = SocketUtil.post(PubUrl.TempLive,
							params, null);
					// menu is replaced only after the request returns; a parse failure past this
					// point can leave it with some fields unset.
					menu = new MenuDto();
					JSONObject JsonObj = new JSONObject(ChannelResult);
					menu.setId(JsonObj.getString("id"));
					menu.setTitle(JsonObj.getString("title"));
					menu.setAnchor(JsonObj.getString("anchor"));
					menu.setTimes(JsonObj.getString("times"));
					menu.setUp(JsonObj.getString("up"));
					menu.setDown(JsonObj.getString("down"));
					menu.setCurrstr(JsonObj.getString("currstr"));

				} catch (Exception ex) {

				}
				try {
					// Assigned before the request, so after a failure the timer sees an empty list
					// instead of null.
					tjList = new ArrayList<MenuDto>();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// The device's current date, as yyyy-MM-dd, selects which day's schedule comes
					// back.
					String date = sdf.format(new Date());
					Map<String, String> params = new HashMap<String, String>();
					params.put("chid", channel.getId());
					params.put("nowtime", date);
					String ChannelResult = SocketUtil.post(PubUrl.NowLive,
							params, null);
					JSONArray JsonObj = new JSONArray(ChannelResult);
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
						// times takes the first five characters of each time, so "08:00:00" and
						// "09:30:00" give "08:00-09:30". A shorter string throws and ends the
						// loop, keeping the entries already added.
						news.setTimes(obj.getString("Ext_md_stime").substring(
								0, 5)
								+ "-"
								+ obj.getString("Ext_md_etime").substring(0, 5));
						tjList.add(news);
					}
				} catch (Exception ex) {

				}
				// Sent whether or not the requests above succeeded, so the comment load and the
				// dialog's dismissal still happen.
				handler.sendEmptyMessage(4);
			}
		}).start();
	}

	private Timer menuTimer = null;
	private TimerTask menuTimerTask = null;

	/*
	 * 启动定时器，维护节目单
	 */
	private void startMenuTimer() {
		// The timer and its task are each made once. Handler case 6's guard keeps this method from
		// running twice, since a TimerTask that is already scheduled cannot be scheduled again.
		if (menuTimer == null)
			menuTimer = new Timer();
		if (menuTimerTask == null) {
			menuTimerTask = new TimerTask() {
				public void run() {
					try {
						if (tjList != null) {
							if (tjList.size() > 0) {
								// The current time and each entry's start and end get the same
								// 1970-01-01 date prefix, so only the time of day is compared. The
								// window includes its start and excludes its end: for 08:00:00 to
								// 09:00:00, 08:00:00 matches and 09:00:00 does not.
								Date nowDate = ToolUtil.GetDate("1970-01-01 "
										+ ToolUtil.GetTimes(new Date()));
								for (MenuDto dto : tjList) {
									Date StartTime = ToolUtil.GetDate("1970-01-01 "
											+ dto.getStime());
									Date EndtTime = ToolUtil.GetDate("1970-01-01 "
											+ dto.getEtime());
									if (StartTime.getTime() <= nowDate.getTime()
											&& EndtTime.getTime() > nowDate
													.getTime()) {
										// Runs on the timer thread. Each matching entry sends code
										// 10; if entries overlap, the last match is the one left
										// in menu.
										menu = dto;
										handler.sendEmptyMessage(10);
									}
								}
							}
						}
					} catch (Exception ex) {

					}
				}
			};
		}
		// The first check runs one minute after the loading dialog closes, then once a minute
		// until onDestroy cancels the timer.
		if (menuTimer != null && menuTimerTask != null)
			menuTimer.schedule(menuTimerTask, 1000 * 60, 1000 * 60);
	}

	/*
	 * 异步加载图片
	 */
	private void GetImage(final String path) {
		// Fetches a bitmap on a worker thread and sends it with code 5; if the fetch throws, the
		// message goes out with code 0, which the handler has no case for.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					Bitmap bm = SocketUtil.returnBitMap(path);
					msg.what = 5;
					msg.obj = bm;
				} catch (Exception ex) {

				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void InitControl() {
		// The pull list reports both pull-down and pull-up to mOnrefreshListener, which reads the
		// direction from getRefreshType.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh);
		mPullRefreshListView.setOnRefreshListener(mOnrefreshListener);
		// 得到实际的ListView
		mListView = mPullRefreshListView.getRefreshableView();
		// 顶部
		Tv_LiveTitle = (TextView) findViewById(R.id.Tv_LiveTitle);
		Tv_LiveContent = (TextView) findViewById(R.id.Tv_LiveContent);
		Btn_GoBack = (ImageButton) findViewById(R.id.Btn_GoBack);
		Btn_MenuList = (ImageButton) findViewById(R.id.Btn_MenuList);
		Btn_Play = (ImageButton) findViewById(R.id.Btn_Play);
		Btn_Up = (ImageButton) findViewById(R.id.Btn_Up);
		Btn_Down = (ImageButton) findViewById(R.id.Btn_Down);
		Tv_UpNum = (TextView) findViewById(R.id.Tv_UpNum);
		Tv_DownNum = (TextView) findViewById(R.id.Tv_DownNum);
		Tv_HT = (TextView) findViewById(R.id.Tv_HT);

		// 中部模块
		// 文字布局
		Text_Layout = (LinearLayout) findViewById(R.id.Text_Layout);
		Btn_Video = (ImageButton) findViewById(R.id.Btn_Video);
		Et_Content = (EditText) findViewById(R.id.Et_Content);
		Btn_Face = (ImageButton) findViewById(R.id.Btn_Face);
		Btn_QFace = (ImageButton) findViewById(R.id.Btn_QFace);
		Btn_TextActive = (ImageButton) findViewById(R.id.Btn_TextActive);
		// 语音布局
		Voice_Layout = (LinearLayout) findViewById(R.id.Voice_Layout);
		Btn_KeyBorad = (ImageButton) findViewById(R.id.Btn_KeyBorad);
		Btn_PressVoice = (Button) findViewById(R.id.Btn_PressVoice);
		Btn_VoiceActive = (ImageButton) findViewById(R.id.Btn_VoiceActive);
		// 语音发送
		SendVoice_Layout = (LinearLayout) findViewById(R.id.SendVoice_Layout);
		Btn_RecordVoice = (Button) findViewById(R.id.Btn_RecordVoice);
		Btn_DelVoice = (ImageButton) findViewById(R.id.Btn_DelVoice);
		Btn_SendVoice = (ImageButton) findViewById(R.id.Btn_SendVoice);
		Btn_TextSend = (Button) findViewById(R.id.Btn_TextSend);
		Active_Layout = (LinearLayout) findViewById(R.id.Active_Layout);
		Btn_SelectPicture = (ImageButton) findViewById(R.id.Btn_SelectPicture);// 从本地图片选择
		Btn_SelectPhoto = (ImageButton) findViewById(R.id.Btn_SelectPhoto);// 拍照
		Btn_SelectActive = (ImageButton) findViewById(R.id.Btn_SelectActive);// 活动

		// 底部模块
		// 表情布局
		Face_Layout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		// 聊天布局
		ll_facechoose = (RelativeLayout) findViewById(R.id.ll_facechoose);
		// 录音音量
		img_volumn = (ImageView) findViewById(R.id.img_volumn);
		// 顶部事件处理
		Btn_GoBack.setOnClickListener(new ClickListenter());
		// Each click target gets its own ClickListenter instance; all of them dispatch on view id
		// in one switch.
		Btn_MenuList.setOnClickListener(new ClickListenter());
		Btn_Play.setOnClickListener(new ClickListenter());
		Btn_Up.setOnClickListener(new ClickListenter());
		Btn_Down.setOnClickListener(new ClickListenter());
		Tv_UpNum.setOnClickListener(new ClickListenter());
		Tv_DownNum.setOnClickListener(new ClickListenter());

		// 中部事件处理
		Btn_Video.setOnClickListener(new ClickListenter());
		Et_Content.setOnClickListener(new ClickListenter());
		// The watcher shows the send button in place of the voice toggle while the field has text.
		Et_Content.addTextChangedListener(textWatcher);
		Btn_Face.setOnClickListener(new ClickListenter()); // 表情
		Btn_QFace.setOnClickListener(new ClickListenter()); // 表情
		Btn_TextActive.setOnClickListener(new ClickListenter()); // 活动
		Btn_KeyBorad.setOnClickListener(new ClickListenter());
		// Touch events rather than clicks, because a recording lasts from press to release.
		Btn_PressVoice.setOnTouchListener(new TouchListenter());
		Btn_VoiceActive.setOnClickListener(new ClickListenter());

		Btn_RecordVoice.setOnClickListener(new ClickListenter());
		Btn_DelVoice.setOnClickListener(new ClickListenter());
		Btn_SendVoice.setOnClickListener(new ClickListenter());
		Btn_TextSend.setOnClickListener(new ClickListenter());
		Btn_SelectPicture.setOnClickListener(new ClickListenter());
		Btn_SelectPhoto.setOnClickListener(new ClickListenter());
		Btn_SelectActive.setOnClickListener(new ClickListenter());

		// 表情点击
		Face_Layout.SetOnFaceClickListener(new onFaceClickListener());

	}

	/**
	 * 评论内容发生变化事件处理
	 */
	TextWatcher textWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the field's whole length rather than the change, so typing, deleting, pasting
			// or the reset in handler case 8 all set the buttons right.
			if (Et_Content.length() > 0) {
				Btn_Video.setVisibility(View.GONE);
				Btn_TextSend.setVisibility(View.VISIBLE);
			} else {
				Btn_Video.setVisibility(View.VISIBLE);
				Btn_TextSend.setVisibility(View.GONE);
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 表情点击事件处理
	 */
	class onFaceClickListener implements OnFaceClickListener {

		@Override
		public void OnClick(ChatEmoji emoji) {
			// The delete entry removes one character, or a whole emoji code at the end of the
			// text. substring(selection - 1) runs to the end of the text, so it equals "]" only
			// when the cursor is last: "hi[smile]" with the cursor at 9 deletes 2 to 9 and leaves
			// "hi". Elsewhere only the character before the cursor goes.
			if (emoji.getId() == R.drawable.exp_del) {
				int selection = Et_Content.getSelectionStart();

				String text = Et_Content.getText().toString();
				if (selection > 0) {
					String tail = text.substring(selection - 1);
					if ("]".equals(tail) && text.lastIndexOf("[") >= 0) {
						int start = text.lastIndexOf("[");
						int end = selection;
						Et_Content.getText().delete(start, end);
						return;
					}
					Et_Content.getText().delete(selection - 1, selection);
				}
			}
			// The emoji is added at the end of the text, not at the cursor, as a span that
			// FaceConversionUtil builds from the emoji id and its character code.
			if (!TextUtils.isEmpty(emoji.getCharacter())) {
				SpannableString spannableString = FaceConversionUtil
						.getInstace().addFace(ChannelDetail.this,
								emoji.getId(), emoji.getCharacter());
				Et_Content.append(spannableString);
			}
		}
	}

	/*
	 * 根据ListView中各项的高度，自动调整ListView高度
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// Sums each row's height, measured without size limits, plus a divider between each pair
		// of rows: three 50 px rows with a 2 px divider give 50*3 + 2*2 = 154. getView inflates
		// each row again, so the cost grows with the item count.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 重新加载评论列表信息
	 */
	private void Reflush() {
		// Fetches page 1 on a worker thread and passes the new list to case 1, which replaces
		// comList.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A pull-down always restarts at page 1 with 20 items per page and a new list.
					// The handler (case 1) then shows it with a fresh adapter.
					pageId = 1;
					ArrayList<HotMessage> list = new ArrayList<HotMessage>();
					Map<String, String> params = new HashMap<String, String>();
					params.put("chid", channel.getId());
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());
					String ChannelResult = SocketUtil.post(PubUrl.PubMessage,
							params, null);
					JSONArray JsonObj = new JSONArray(ChannelResult);
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						HotMessage news = new HotMessage();
						news.setExt_mes_date(obj.getString("Ext_mes_date"));
						news.setExt_mes_uid(obj.getString("Ext_mes_uid"));
						// Picture and media paths get BaseUrl and "/File/" in front of them to
						// form full URLs.
						news.setExt_mes_pic(PubUrl.BaseUrl + "/File/"
								+ obj.getString("Ext_mes_pic"));
						news.setMes_id(obj.getString("mes_id"));
						news.setMes_title(obj.getString("mes_title"));
						news.setMes_url(PubUrl.BaseUrl + "/File/"
								+ obj.getString("mes_url"));
						// A missing or non-numeric mes_length becomes 0 instead of failing the
						// whole page.
						Long length = Long.valueOf(0);
						try {
							length = Long.valueOf(obj.getString("mes_length"));
						} catch (Exception ex) {
						}
						news.setMes_length(length);
						news.setMes_type(obj.getString("mes_type"));
						news.setMes_uid(obj.getString("mes_uid"));
						news.setMsg_chid(obj.getString("msg_chid"));
						list.add(news);
					}
					handler.obtainMessage(1, list).sendToTarget();

				} catch (Exception ex) {
					// The shown list stays; the next page follows the pages it holds.
					pageId = (comList.size() + 19) / 20;
					// The rounding up: 45 items held give pageId 3, so the next loadMore asks for
					// page 4; an empty list gives 0, so it asks for page 1.
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		// Runs on a worker thread. A pull-up before any first page has loaded still shows, because
		// case 3 forwards to case 1 when no adapter exists.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The page number is advanced before the request and rolled back on failure, so
					// the next pull asks for the same page again.
					pageId++;
					Map<String, String> params = new HashMap<String, String>();
					params.put("chid", channel.getId());
					params.put("numPerpage", "20");
					params.put("pageNum", pageId.toString());
					String ChannelResult = SocketUtil.post(PubUrl.PubMessage,
							params, null);
					JSONArray JsonObj = new JSONArray(ChannelResult);
					ArrayList<HotMessage> more = new ArrayList<HotMessage>();
					for (int i = 0; i < JsonObj.length(); i++) {
						JSONObject obj = JsonObj.getJSONObject(i);
						HotMessage news = new HotMessage();
						news.setExt_mes_date(obj.getString("Ext_mes_date"));
						news.setExt_mes_uid(obj.getString("Ext_mes_uid"));
						news.setExt_mes_pic(PubUrl.BaseUrl + "/File/"
								+ obj.getString("Ext_mes_pic"));
						news.setMes_id(obj.getString("mes_id"));
						news.setMes_title(obj.getString("mes_title"));
						news.setMes_url(PubUrl.BaseUrl + "/File/"
								+ obj.getString("mes_url"));
						Long length = Long.valueOf(0);
						try {
							length = Long.valueOf(obj.getString("mes_length"));
						} catch (Exception ex) {
						}
						news.setMes_length(length);
						news.setMes_type(obj.getString("mes_type"));
						news.setMes_uid(obj.getString("mes_uid"));
						news.setMsg_chid(obj.getString("msg_chid"));
						// Collected apart; handler case 3 appends them to the adapter's list.
						more.add(news);
					}
					// An empty page also goes to case 3, and pageId stays advanced, so the next
					// pull-up asks for the page after it.
					handler.obtainMessage(3, more).sendToTarget();
				} catch (Exception ex) {
					// Back to the last page that loaded, so the next pull-up retries this one.
					pageId--;
					handler.sendEmptyMessage(2);
				}
			}
		}).start();

	}

	class ClickListenter implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.Btn_GoBack:
				finish();
				break;
			case R.id.Btn_MenuList: // 转到节目单页面
				// The schedule screen gets the same channel object through a Serializable extra.
				Intent intent = new Intent(ChannelDetail.this,
						ChannelDetailList.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("channel", channel);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.Btn_Play:
				Log.i(TAG, String.valueOf(xMediaPlayer.mCurrentState));
				// When the shared player's state is STATE_PLAYING, this pauses it; any other state
				// restarts the channel stream and shows the pause icon.
				if (xMediaPlayer.mCurrentState == xMediaPlayer.STATE_PLAYING) {
					xMediaPlayer.Pause();
					Btn_Play.setBackgroundResource(R.drawable.playbtn);
				} else {
					Btn_Play.setBackgroundResource(R.drawable.puasebtn);
					xMediaPlayer.MPUrl = channel.getAndoridurl();
					xMediaPlayer.Start();
				}
				break;
			case R.id.Btn_Up: // 点赞
				// A like request goes out only until a like reply has been applied.
				if (!isup)
					UpDownMenu("up");
				break;
			// The like count label acts the same as Btn_Up.
			case R.id.Tv_UpNum:
				if (!isup)
					UpDownMenu("up");
				break;
			case R.id.Btn_Down: // 分享
				// Builds the channel text and link for each share platform, adding the channel
				// logo where the content type takes an image, then opens the share panel. The link
				// is BaseUrl plus "/wap/Channel.aspx?p=" and the channel id.
				try {
					UMImage localImage = new UMImage(ChannelDetail.this, channel.getLogo());
					// 微信好友分享
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					weixinContent.setTitle("听许昌-" + channel.getName());
					weixinContent.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					weixinContent.setShareMedia(localImage);
					mController.setShareMedia(weixinContent);
					// 微信朋友圈分享
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					circleMedia.setTitle("听许昌-" + channel.getName());
					circleMedia.setShareMedia(localImage);
					circleMedia.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(circleMedia);
					// qq空间分享
					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					qzone.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					qzone.setTitle("听许昌-" + channel.getName());
					qzone.setShareMedia(localImage);
					mController.setShareMedia(qzone);
					// qq好友分享
					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					qqShareContent.setTitle("听许昌-" + channel.getName());
					qqShareContent.setShareMedia(localImage);
					qqShareContent.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(qqShareContent);
					// 腾讯微博加载分享内容
					TencentWbShareContent tencent = new TencentWbShareContent();
					tencent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">" + PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(tencent);
					// 邮件分享
					MailShareContent mail = new MailShareContent(localImage);
					mail.setTitle("share form umeng social sdk");
					mail.setShareContent("我在使用听许昌收听<" + channel.getName() + ">"
							+ PubUrl.BaseUrl + "/wap/Channel.aspx?p="
							+ channel.getId());
					mController.setShareMedia(mail);
					// 短信分享
					SmsShareContent sms = new SmsShareContent();
					sms.setShareContent("我在使用听许昌收听<" + channel.getName() + ">"
							+ PubUrl.BaseUrl + "/wap/Channel.aspx?p="
							+ channel.getId());
					mController.setShareMedia(sms);
					// 新浪微博
					SinaShareContent sinaContent = new SinaShareContent();
					sinaContent.setShareContent("我在使用听许昌收听<" + channel.getName()
							+ ">" + PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(sinaContent);
				} catch (Exception ex) {

				}
				// Runs even if building the content threw, so the panel opens with whatever was
				// set before the failure.
				mController.openShare(ChannelDetail.this, false);
				break;
			case R.id.Tv_DownNum:
				try {
					// Same share content as Btn_Down; tapping this label opens the share panel
					// too.
					UMImage localImage = new UMImage(ChannelDetail.this, channel.getLogo());
					// 微信好友分享
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					weixinContent.setTitle("听许昌-" + channel.getName());
					weixinContent.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					weixinContent.setShareMedia(localImage);
					mController.setShareMedia(weixinContent);
					// 微信朋友圈分享
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					circleMedia.setTitle("听许昌-" + channel.getName());
					circleMedia.setShareMedia(localImage);
					circleMedia.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(circleMedia);
					// qq空间分享
					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					qzone.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					qzone.setTitle("听许昌-" + channel.getName());
					qzone.setShareMedia(localImage);
					mController.setShareMedia(qzone);
					// qq好友分享
					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">");
					qqShareContent.setTitle("听许昌-" + channel.getName());
					qqShareContent.setShareMedia(localImage);
					qqShareContent.setTargetUrl(PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(qqShareContent);
					// 腾讯微博加载分享内容
					TencentWbShareContent tencent = new TencentWbShareContent();
					tencent.setShareContent("我在使用听许昌收听<" + channel.getName() + ">"
							+ PubUrl.BaseUrl + "/wap/Channel.aspx?p="
							+ channel.getId());
					mController.setShareMedia(tencent);
					// 邮件分享
					MailShareContent mail = new MailShareContent(localImage);
					mail.setTitle("share form umeng social sdk");
					mail.setShareContent("我在使用听许昌收听<" + channel.getName() + ">"
							+ PubUrl.BaseUrl + "/wap/Channel.aspx?p="
							+ channel.getId());
					mController.setShareMedia(mail);
					// 短信分享
					SmsShareContent sms = new SmsShareContent();
					sms.setShareContent("我在使用听许昌收听<" + channel.getName() + ">"
							+ PubUrl.BaseUrl + "/wap/Channel.aspx?p="
							+ channel.getId());
					mController.setShareMedia(sms);
					// 新浪微博
					SinaShareContent sinaContent = new SinaShareContent();
					sinaContent.setShareContent("我在使用听许昌收听<" + channel.getName()
							+ ">" + PubUrl.BaseUrl
							+ "/wap/Channel.aspx?p=" + channel.getId());
					mController.setShareMedia(sinaContent);
				} catch (Exception ex) {

				}
				mController.openShare(ChannelDetail.this, false);
				break;
			case R.id.Btn_Face: // 表情按钮
				// Hides the keyboard and shows the emoji panel in its place; Btn_QFace takes
				// Btn_Face's spot so the next tap closes the panel.
				imm.hideSoftInputFromWindow(Et_Content.getWindowToken(), 0);
				Text_Layout.setVisibility(View.VISIBLE);
				Voice_Layout.setVisibility(View.GONE);
				Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.VISIBLE);
				Btn_QFace.setVisibility(View.VISIBLE);
				Btn_Face.setVisibility(View.GONE);
				break;
			case R.id.Btn_QFace: // 表情按钮
				// Closes the emoji panel and swaps the two emoji buttons back.
				imm.showSoftInputFromInputMethod(Et_Content.getWindowToken(), 0);
				Text_Layout.setVisibility(View.VISIBLE);
				Voice_Layout.setVisibility(View.GONE);
				Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				Btn_QFace.setVisibility(View.GONE);
				Btn_Face.setVisibility(View.VISIBLE);
				break;
			case R.id.Btn_TextActive: // 活动按钮
				imm.hideSoftInputFromWindow(Et_Content.getWindowToken(), 0);
				Text_Layout.setVisibility(View.VISIBLE);
				Voice_Layout.setVisibility(View.GONE);
				// Each tap toggles the extras panel with the picture, photo and activity buttons.
				if (Active_Layout.getVisibility() == View.GONE)
					Active_Layout.setVisibility(View.VISIBLE);
				else
					Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				break;

			case R.id.Et_Content:
				// Tapping the field closes the emoji and extras panels and restores the emoji
				// button.
				imm.showSoftInputFromInputMethod(Et_Content.getWindowToken(), 0);
				Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				Btn_QFace.setVisibility(View.GONE);
				Btn_Face.setVisibility(View.VISIBLE);
				break;
			case R.id.Btn_Video: // 切换到语音布局
				imm.hideSoftInputFromWindow(Et_Content.getWindowToken(), 0);
				Text_Layout.setVisibility(View.GONE);
				Voice_Layout.setVisibility(View.VISIBLE);
				Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				break;
			case R.id.Btn_TextSend: // 发送文本消息
				// Sending needs both the login flag and a user object, since the user id goes into
				// the request.
				if (PubUrl.IsLogin && PubUrl.user != null) {
					String title = Et_Content.getText().toString().trim();
					// Only whitespace counts as empty; the text sent is the untrimmed field
					// content.
					if (title.equalsIgnoreCase("")) {
						util.Alert("评论内容不能为空");
						break;
					}

					final String text = Et_Content.getText().toString();
					try {
						// 过滤敏感词汇
						for (String s : PubUrl.KeyWords) {
							if (text.indexOf(s) > -1) {
								util.Alert("回复内容不能包含敏感词汇");
								return;
							}
						}
					} catch (Exception ex) {
					}
					if (text.length() > 0) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = new Message();
								// Object "1" marks a text send for cases 8 and 9, so success
								// clears Et_Content.
								msg.obj = "1";
								Map<String, String> params = new HashMap<String, String>();
								params.put("id", PubUrl.user.getUser_id());
								params.put("title", text);
								params.put("content", text);
								params.put("chid", channel.getId());
								params.put("type", "1");
								params.put("length", "0");
								try {
									String Result = SocketUtil.post(
											PubUrl.SendMessage, params, null);
									JSONObject JsonObj = new JSONObject(Result);
									String code = JsonObj.getString("code");
									if (code.equalsIgnoreCase("200"))
										msg.what = 8;
									else
										msg.what = 9;
								} catch (Exception ex) {
									msg.what = 9;
								}
								handler.sendMessage(msg);
							}
						}).start();
					}
				} else {
					util.Alert("请先登录");
				}
				break;
			case R.id.Btn_KeyBorad: // 切换到文本消息
				Text_Layout.setVisibility(View.VISIBLE);
				Voice_Layout.setVisibility(View.GONE);
				Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				break;
			case R.id.Btn_VoiceActive:
				imm.hideSoftInputFromWindow(Et_Content.getWindowToken(), 0);
				Text_Layout.setVisibility(View.GONE);
				Voice_Layout.setVisibility(View.VISIBLE);
				if (Active_Layout.getVisibility() == View.GONE)
					Active_Layout.setVisibility(View.VISIBLE);
				else
					Active_Layout.setVisibility(View.GONE);
				Face_Layout.setVisibility(View.GONE);
				break;
			case R.id.Btn_RecordVoice:
				// The clip path kept in Btn_RecordVoice's tag becomes the shared player's URL; if
				// the stream was playing, the play button goes back to its play icon.
				if (xMediaPlayer.mCurrentState == xMediaPlayer.STATE_PLAYING)
					Btn_Play.setBackgroundResource(R.drawable.playbtn);
				xMediaPlayer.MPUrl = Btn_RecordVoice.getTag().toString();
				xMediaPlayer.Start();
				break;
			case R.id.Btn_DelVoice:
				// Deletes the recorded clip, clears both tags and returns to the hold-to-talk bar.
				File f = new File(Btn_RecordVoice.getTag().toString());
				if (f.exists())
					f.delete();
				Btn_RecordVoice.setTag("");
				Btn_SendVoice.setTag("");
				Btn_RecordVoice.setText("0'");
				Voice_Layout.setVisibility(View.VISIBLE);
				Active_Layout.setVisibility(View.GONE);
				SendVoice_Layout.setVisibility(View.GONE);
				break;
			case R.id.Btn_SendVoice:
				if (PubUrl.IsLogin && PubUrl.user != null) {
					// The path and the duration in milliseconds come from the tags TouchListenter
					// set on release; an empty path sends nothing.
					final String filepath = Btn_RecordVoice.getTag().toString();
					final String length = Btn_SendVoice.getTag().toString();
					if (filepath.length() > 0) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								Message msg = new Message();
								msg.obj = "3";
								Map<String, String> params = new HashMap<String, String>();
								params.put("id", PubUrl.user.getUser_id());
								params.put("title", "音频");
								params.put("content", "音频");
								params.put("chid", channel.getId());
								params.put("type", "3");
								// length is the clip's duration in milliseconds.
								params.put("length", length);

								Map<String, File> files = new HashMap<String, File>();
								File f = new File(filepath);
								Log.i("Main", "name=" + f.getName() + ",path="
										+ filepath);
								// The clip goes in the multipart field "url", the same field the
								// picture upload uses.
								files.put("url", f);
								try {
									String Result = SocketUtil.post(
											PubUrl.SendMessage, params, files);
									JSONObject JsonObj = new JSONObject(Result);
									String code = JsonObj.getString("code");
									if (code.equalsIgnoreCase("200"))
										msg.what = 8;
									else
										msg.what = 9;
								} catch (Exception ex) {
									msg.what = 9;
								}
								handler.sendMessage(msg);
							}
						}).start();
					}
				} else {
					util.Alert("请先登录");
				}
				break;
			case R.id.Btn_SelectPicture: // 从本地相册选择图片
				if (PubUrl.IsLogin && PubUrl.user != null) {
					try {
						Intent picintent = new Intent();
						picintent.setType("image/*");
						picintent.setAction(Intent.ACTION_GET_CONTENT);
						// Request code 2 for a gallery pick; onActivityResult treats both codes
						// alike.
						startActivityForResult(picintent, 2);
					} catch (Exception ex) {

					}
				} else {
					util.Alert("请先登录");
				}
				break;
			case R.id.Btn_SelectPhoto: // 拍照片
				if (PubUrl.IsLogin && PubUrl.user != null) {
					try {
						Intent photointent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						photointent
								.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						// Request code 1; no output file is given, so the result comes back as the
						// "data" extra.
						startActivityForResult(photointent, 1);
					} catch (Exception ex) {

					}
				} else {
					util.Alert("请先登录");
				}
				break;
			case R.id.Btn_SelectActive: // 切换到互动
				// Active_Detail gets only the channel id.
				Intent actintent = new Intent(ChannelDetail.this,
						Active_Detail.class);
				Bundle actbundle = new Bundle();
				actbundle.putString("id", channel.getId());
				actintent.putExtras(actbundle);
				startActivity(actintent);
				break;
			}
		}
	}

	/**
	 * Polls the recorder every 100 ms while the button is held and maps the volume, cut to an int,
	 * onto six images in steps of 10: 0 shows recorder0, 9.8 becomes 9 and shows recorder1, 25
	 * shows recorder3, 40 and up show recorder5. It reposts itself until TouchListenter removes it
	 * on release.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			int size = (int) recorder.getVolumus();
			if (size == 0) {
				img_volumn.setBackgroundResource(R.drawable.recorder0);
			} else if (size > 0 && size < 10) {
				img_volumn.setBackgroundResource(R.drawable.recorder1);
			} else if (size >= 10 && size < 20) {
				img_volumn.setBackgroundResource(R.drawable.recorder2);
			} else if (size >= 20 && size < 30) {
				img_volumn.setBackgroundResource(R.drawable.recorder3);
			} else if (size >= 30 && size < 40) {
				img_volumn.setBackgroundResource(R.drawable.recorder4);
			} else if (size >= 40) {
				img_volumn.setBackgroundResource(R.drawable.recorder5);
			}
			Log.i("User", "声音值：" + recorder.getVolumus());
			handler.postDelayed(this, 100);
		}
	};

	class TouchListenter implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				try {
					// On press the stream is paused if it is playing, then recording and the
					// volume polling begin.
					if (xMediaPlayer.mCurrentState == xMediaPlayer.STATE_PLAYING) {
						xMediaPlayer.Pause();
						Btn_Play.setBackgroundResource(R.drawable.playbtn);
					}
					recorder.startRecording();
					img_volumn.setVisibility(View.VISIBLE);
					handler.postDelayed(runnable, 100);
				} catch (IOException e) {

				}

			}
			int action = event.getAction();
			try {
				if (action == MotionEvent.ACTION_UP) {
					handler.removeCallbacks(runnable);
					img_volumn.setVisibility(View.GONE);
					// The file is fetched before stopRecording. A missing or empty file is deleted
					// and the bar stays on hold-to-talk.
					File file = recorder.getMp3File();
					recorder.stopRecording();

					if (file.exists() && file.length() != 0) {
						Btn_RecordVoice.setTag(file.getAbsolutePath());
						Voice_Layout.setVisibility(View.GONE);
						Active_Layout.setVisibility(View.GONE);
						SendVoice_Layout.setVisibility(View.VISIBLE);
						// A temporary MediaPlayer reads the clip's duration and is released right
						// after.
						final MediaPlayer audioMedia = new MediaPlayer();
						audioMedia.setDataSource(file.getAbsolutePath());
						audioMedia.prepare();
						long duration = audioMedia.getDuration();
						// The duration splits into seconds and milliseconds: 3450 ms shows as
						// 3'450''. The raw milliseconds go into Btn_SendVoice's tag for the
						// upload.
						int seconds = (int) (duration / 1000);
						int millis = (int) (duration % 1000);
						String lengthText = String.valueOf(seconds) + "'"
								+ String.valueOf(millis) + "''";
						Btn_SendVoice.setTag(duration);
						Btn_RecordVoice.setText(lengthText);
						audioMedia.release();
					} else {
						file.delete();
					}
				}
			} catch (IOException ex) {

			}
			// Returning false lets the button's own touch handling run as well, and since the
			// button takes the press, the release still reaches this listener.
			return false;
		}
	}

	/**
	 * 显示提示框
	 */
	private void ShowLoadingDialog() {
		// The dialog is built once; touches outside it do not close it, so it stays until handler
		// case 6.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		handler.sendEmptyMessage(7);
	}

	/**
	 * 下拉列表刷新，1为下拉刷新，2为上拉加载更多
	 */
	PullToRefreshBase.OnRefreshListener mOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {

		public void onRefresh() {
			// Type 1 is a pull-down and 2 a pull-up; each load ends with onRefreshComplete in the
			// handler.
			int pullState = mPullRefreshListView.getRefreshType();
			if (pullState == 1) {
				Reflush();
			}
			if (pullState == 2) {
				loadMore();
			}
		}
	};

	/**
	 * Only completion is handled: the loaded background goes on the header layout, and a failed
	 * load leaves the layout as it was.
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

	@Override
	protected void onDestroy() {
		// The on-air timer lives only as long as this screen.
		if (menuTimer != null)
			menuTimer.cancel();
		super.onDestroy();
	}

	/*
	 * 按返回键设置返回结果并关闭页面
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen with result code 5 and the intent that started it, for the
		// caller's onActivityResult.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			this.setResult(5, intent);
			this.finish();
		}
		return super.onKeyUp(keyCode, event);

	}
}
