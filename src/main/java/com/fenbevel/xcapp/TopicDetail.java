/*
 * Shows one topic: its header, its episode list and its comment list, with playback, offline
 * download, follow, share and commenting. onCreate builds the views and the share handlers, then
 * GetDetail reads the topic on a worker thread. Message 4 fills the header and share content and
 * starts the first episode load. Every network call runs on a new thread and reports back through
 * the handler by message code; the handler then rebuilds or notifies the adapters and closes the
 * loading dialog. Download state lives in Load.xml, which GetLocalTopic reads into tmpList, and
 * the last episode heard per topic lives in topics.xml.
 */
package com.fenbevel.xcapp;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.fenbevel.adapter.TopicDetailListAdapter;
import com.fenbevel.adapter.TopicDetailListPLAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.AComment;
import com.fenbevel.model.TopicDetailDto;
import com.fenbevel.model.TopicDto;
import com.fenbevel.pulldownview.PullToRefreshBase;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.DownLoadUtil;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ToolUtil;
import com.fenbevel.util.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 话题详情
 * */
public class TopicDetail extends Activity {

	static String TAG="Main";

	/**
	 * Bottom-bar buttons. Every one of them, plus the send-reply button, shares the click dispatch
	 * in ClickListenter.
	 */
	ImageButton GoBackButton, WriteButton, PlayButton, OrderButton, MarkButton,FocusButton, ShareButton;		
	LinearLayout lay_reply;
	EditText et_reply;
	Button btn_sendreply;
	
	RadioGroup radioGroup;
	LinearLayout container1;
	LinearLayout container2;

	TextView topic_title,topic_content,title;	
	ImageView topic_logo;

	/**
	 * Created once by ShowLoadingDialog, shown by message 7 and closed by message 6.
	 */
	ProgressDialog progressDialog;
	/**
	 * Share service set up in UMInit. Message 4 loads it with one content object per share
	 * platform, and the share button opens it.
	 */
	UMSocialService mController;
	ToolUtil util = null;	
	private String order = "desc"; // 排序

	/**
	 * Stays null until GetDetail parses the server reply. Message 4, the play paths and both XML
	 * writers read it, so they assume the detail load succeeded.
	 */
	private TopicDto topic = null; 
	/**
	 * Whether the logged-in user follows this topic. GetDetail sets it, message 5 flips it, and
	 * SettingFocus reads it to pick the add or delete request.
	 */
	private Boolean IsFocus = false;
	/**
	 * Episodes recorded in Load.xml for this topic. MenuReflush copies their load state onto
	 * freshly fetched rows with the same id.
	 */
	private ArrayList<TopicDetailDto> tmpList = null;

	private PullToRefreshListView menuPullRefreshListView;
	private ListView menuListView;	
	/**
	 * Replaced as a whole by MenuReflush and grown by MenuLoadMore. Row tags index into it, so its
	 * order is the order the rows show.
	 */
	private ArrayList<TopicDetailDto> menuList = null;
	private TopicDetailListAdapter menuadapter;// 话题列表适配器
	private PullToRefreshListView commPullRefreshListView;
	private ListView commListView;	
	private ArrayList<AComment> commList = null;
	private TopicDetailListPLAdapter commadapter;// 话题列表适配器
	DownLoadUtil loadUtil;

	private String id;
	private String titleSt;
	/**
	 * Page counters. They start at -1, and a refresh sets them to 1 before load-more increments
	 * them.
	 */
	private Integer menuPageId = -1;
	private Integer commPageId = -1;
	private ImageLoader imageLoader =null;

	/**
	 * Runs on the main thread and is the only place worker threads touch the UI. msg.what picks
	 * the action, and for codes 1 to 3 msg.obj names the list ("Menu" or "Comm").
	 */
	final Handler handler = new Handler(){
		@Override
		@SuppressLint("ResourceAsColor")
		public void handleMessage(Message msg) {
			switch(msg.what){			
			case 1: //数据加载完成--首次加载
			{
				//菜单
				if(msg.obj.toString().equalsIgnoreCase("Menu")){
					// First load: a fresh adapter is built over the list the worker just replaced.
					// The same OnItemClick type serves both the download and the play callbacks.
					menuadapter = new TopicDetailListAdapter(TopicDetail.this, menuList);
					menuadapter.SetLoadListener(new OnItemClick());
					menuadapter.SetPlayListener(new OnItemClick());
					menuListView.setAdapter(menuadapter);
					// The list sits inside a scrolling layout, so its height is set to the sum of
					// its rows after every data change.
					setListViewHeightBasedOnChildren(menuListView);
					menuPullRefreshListView.onRefreshComplete();	
				}
				//留言
				if(msg.obj.toString().equalsIgnoreCase("Comm")){
					commadapter = new TopicDetailListPLAdapter(TopicDetail.this, commList);
					commListView.setAdapter(commadapter);//填充
					setListViewHeightBasedOnChildren(commListView);//解决ListView与ScrollView的嵌套问题
					commPullRefreshListView.onRefreshComplete();	
				}								
				// Codes 1, 2 and 3 all end here, so the loading dialog shown at startup closes
				// after the first list result, whether it succeeded or failed.
				handler.sendEmptyMessage(6);
				break;
			}
			case 2: //数据加载失败
			{
				// GetDetail sends "Topic" as obj. Neither branch below matches it, so a failed
				// detail load only shows this alert and closes the dialog.
				util.Alert("数据读取失败，请检查网络连接");
				if(msg.obj.toString().equalsIgnoreCase("Menu")){
					menuPullRefreshListView.onRefreshComplete();
				}	
				if(msg.obj.toString().equalsIgnoreCase("Comm")){
					commPullRefreshListView.onRefreshComplete();
				}	
				handler.sendEmptyMessage(6);
				break;
			}
			case 3: //数据加载完成--加载更多
			{
				//菜单
				if(msg.obj.toString().equalsIgnoreCase("Menu")){
					// The new page has just joined the list of the adapter built in case 1. A
					// load-more before any first load has finished has no list and throws.
					menuadapter.notifyDataSetChanged();					
					setListViewHeightBasedOnChildren(menuListView);//解决ListView与ScrollView的嵌套问题
					menuPullRefreshListView.onRefreshComplete();
				}
				//留言
				if(msg.obj.toString().equalsIgnoreCase("Comm")){
					commadapter.notifyDataSetChanged();					
					setListViewHeightBasedOnChildren(commListView);//解决ListView与ScrollView的嵌套问题	
					commPullRefreshListView.onRefreshComplete();
				}										
				handler.sendEmptyMessage(6);
				break;
			}			
			case 4: //初始化成功，可加载数据等操作
			{
				// Any exception while building share content or filling the header is swallowed.
				// GetDetail sends this only once the topic is read.
				try{
					if(IsFocus)	FocusButton.setBackgroundResource(R.drawable.like_active);
					
					// All share entries reuse this one image, the topic logo fetched from the
					// server's /File/ path.
					UMImage localImage = new UMImage(TopicDetail.this,PubUrl.BaseUrl+"/File/"+ topic.getImg());
					WeiXinShareContent weixinContent = new WeiXinShareContent();
					weixinContent.setShareContent("我在使用听许昌客户端收听【" +topic.getName() + "】，你也来听听吧。");
					weixinContent.setTitle("我在使用听许昌客户端收听【" +topic.getName() + "】，你也来听听吧。");
					// The share link is the topic's web page keyed by the activity's id extra, for
					// example id "12" gives BaseUrl + "/Wap/Topic.aspx?t=12".
					weixinContent.setTargetUrl(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					weixinContent.setShareMedia(localImage);
					mController.setShareMedia(weixinContent);
					
					// 设置朋友圈分享的内容
					CircleShareContent circleMedia = new CircleShareContent();
					circleMedia.setShareContent("我在使用听许昌客户端收听【" +topic.getName() + "】，你也来听听吧。");
					circleMedia.setTitle("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。");
					circleMedia.setShareMedia(localImage);
					circleMedia.setTargetUrl(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(circleMedia);
					
					// 设置QQ空间分享内容
					QZoneShareContent qzone = new QZoneShareContent();
					qzone.setShareContent("我在使用听许昌客户端收听【" +topic.getName() + "】，你也来听听吧。");
					qzone.setTargetUrl(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					qzone.setTitle("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。");
					qzone.setShareMedia(localImage);
					mController.setShareMedia(qzone);
					
					QQShareContent qqShareContent = new QQShareContent();
					qqShareContent.setShareContent("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。");
					qqShareContent.setTitle("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。");
					qqShareContent.setShareMedia(localImage);
					qqShareContent.setTargetUrl(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(qqShareContent);
					
					TencentWbShareContent tencent = new TencentWbShareContent();
					// This entry and the mail, SMS and Sina entries set no target URL, so the link
					// is appended to the text itself.
					tencent.setShareContent("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。" + PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(tencent);
					
					// 设置邮件分享
					MailShareContent mail = new MailShareContent(localImage);
					mail.setTitle("share form umeng social sdk");
					mail.setShareContent("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。" + PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(mail);
					
					//短信分享
					SmsShareContent sms = new SmsShareContent();
					sms.setShareContent("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。" + PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(sms);
					
					//sina 分享
					SinaShareContent sinaContent = new SinaShareContent();
					sinaContent.setShareContent("我在使用听许昌客户端收听【" + topic.getName() + "】，你也来听听吧。" + PubUrl.BaseUrl + "/Wap/Topic.aspx?t=" + id);
					mController.setShareMedia(sinaContent);
					
					topic_title.setText(topic.getName());
					topic_content.setText(topic.getNote());
					// The logo binds directly to the ImageView. The background image is loaded
					// without a view, and imageLoadingListener applies it to the header when it
					// arrives.
					imageLoader.displayImage(PubUrl.BaseUrl+"/File/" + topic.getImg(), topic_logo);
					imageLoader.loadImage(PubUrl.BaseUrl+"/File/" + topic.getBgimg(), new imageLoadingListener());
					
					title.setText(titleSt);			
				}catch(Exception e){
				}
				// Runs even if the block above threw, so the episode list still loads once the
				// topic is known.
				MenuReflush();
				break;
			}
			case 5://关注成功
			{
				// The server confirmed the change, so the local flag flips and the icon follows
				// it: false becomes true and shows like_active.
				IsFocus = !IsFocus;
				if(IsFocus){
					util.Alert("关注成功");
					FocusButton.setBackgroundResource(R.drawable.like_active);
				}
				else{
					util.Alert("取消关注成功");
					FocusButton.setBackgroundResource(R.drawable.like);	
				}					
				break;				
			}
			case 6: //加载完成，关闭提示
			{
				if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
				break;
			}	
			case 7://显示加载
			{
				progressDialog.show();
				break;				
			}
			case 8: //关注失败
			{
				// IsFocus was not flipped on failure, so true here means the failed request was an
				// unfollow.
				if(IsFocus) util.Alert("取消关注失败，请检查网络或重试");
				else util.Alert("关注失败，请检查网络或重试");
				break;				
			}
			case 10: //发表评论成功
			{
				// Only acts if the reply bar is still open. It clears the text and hides the
				// keyboard; the comment list is not reloaded here.
				if(lay_reply.getVisibility() == View.VISIBLE){
					lay_reply.setVisibility(View.GONE);
					et_reply.setText("");					
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		    	
			    	imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);//强制隐藏键盘
				}		    			    	
				break;				
			}
			case 11: //发表评论成失败
			{
				util.Alert("评论失败，请检查网络并重试.");
				break;				
			}
			case 12:// 更新下载进度
			{
				// obj is the row's download TextView and arg1 is the percent computed by the
				// download thread.
				TextView tv = (TextView) msg.obj;
				Integer result = msg.arg1;
				tv.setText(result + "%");
				break;
			}
			case 13: //下载完成 
			{
				// Reached after a finished download, or right away if the file was already cached.
				// The row is marked done and the episode is added to Load.xml.
				TextView tv = (TextView) msg.obj;
				tv.setText("");
				Integer index = msg.arg1;
				tv.setBackgroundResource(R.drawable.downyes);
				// arg1 is the row index taken at tap time, so this looks up the episode by
				// position in the current menuList.
				TopicDetailDto dto = menuList.get(index);
				SetLocalTopic(dto);
				GetLocalTopic();
				break;
			}
			default:
				break;		
			}
		};		
	};
	
	/**
	 * Row-level listener for the episode list, which tells play and download apart by the id of
	 * the tapped view.
	 */
	class OnItemClick implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.ItemBtn){						
				// When IsWiFi is set and WiFiStatus is false, a warning dialog shows and the tap
				// is dropped. Choosing the negative button clears IsWiFi, so only a later tap goes
				// through.
				if (PubUrl.IsWiFi) {
					if(!PubUrl.WiFiStatus){
						AlertDialog.Builder diaBuilder = new AlertDialog.Builder(TopicDetail.this);
						diaBuilder.setTitle("提示").setMessage("您当前在3G/4G环境下，播放会消耗流量，是否继续收听");
						diaBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						diaBuilder.setNegativeButton("收听且不在提醒",new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Clearing the flag disables the warning for the rest of the
								// process, because PubUrl holds it statically.
								PubUrl.IsWiFi = false;
							}
						});
						Dialog noticeDialog = diaBuilder.create();				
						noticeDialog.show();								
					}
				}
				//流量环境下未确认时不播放
				if (PubUrl.IsWiFi && !PubUrl.WiFiStatus) {
					return;
				}
				// The row's tag holds its position in menuList as text, for example "3" selects
				// menuList.get(3).
				Integer index = Integer.valueOf(v.getTag().toString());
				// Exactly one row carries the playing flag. The adapter is notified and the list
				// re-measured so the highlight moves.
				for (TopicDetailDto m: menuList) m.setIsplay(false);
				TopicDetailDto dto = menuList.get(index);	
				dto.setIsplay(true);
				menuadapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(menuListView);
				
				// The player is configured through static fields that must all be set before
				// Start, which reads them.
				xMediaPlayer.MPLogo = PubUrl.BaseUrl+"/File/" + topic.getImg();
				xMediaPlayer.MPTitle = dto.getName();
				xMediaPlayer.MPContent = dto.getNote();
				xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
				xMediaPlayer.MPPID = topic.getId();
				xMediaPlayer.MPUrl = PubUrl.BaseUrl+"/File/" + dto.getUrl();//当前播放的url				
				xMediaPlayer.Start();
				PlayButton.setBackgroundResource(R.drawable.puasebtn);
					
				//保存最近收听记录
				SetMarkUrl(dto);
			}
			else if(v.getId()== R.id.ItemLoad){ //下载
				if (PubUrl.IsWiFi) {
					if(!PubUrl.WiFiStatus){
						AlertDialog.Builder diaBuilder = new AlertDialog.Builder(TopicDetail.this);
						diaBuilder.setTitle("提示").setMessage("您当前在3G/4G环境下，播放会消耗流量，是否继续收听");
						diaBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						diaBuilder.setNegativeButton("收听且不在提醒",new DialogInterface.OnClickListener() {					
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PubUrl.IsWiFi = false;
							}
						});
						Dialog noticeDialog = diaBuilder.create();				
						noticeDialog.show();								
					}
				}
				//流量环境下未确认时不下载
				if (PubUrl.IsWiFi && !PubUrl.WiFiStatus) {
					return;
				}
				
				//提示下载
				TextView tv = (TextView)v;
				// The download view is itself the tapped TextView, so its tag gives the row index
				// and the same view later receives progress text.
				Integer index = Integer.valueOf(tv.getTag().toString());							
				final TopicDetailDto dto = menuList.get(index);
				//判断是否在下载				
				if (dto.getIsLoading().equalsIgnoreCase("no")) {
					//开始下载
					tv.setBackgroundResource(R.drawable.downpro);
					//下载操作
					new Thread(new Runnable() {						
						@Override
						public void run() {
							// The local file name is the last URL segment. For example,
							// "BaseUrl/File/a/b.mp3" is stored as CachePath + "b.mp3", so two
							// episodes with the same file name share one cache file.
							String url = PubUrl.BaseUrl+"/File/"+ dto.getUrl();
							String filename = url.substring(url.lastIndexOf("/") + 1);
							String filepath = PubUrl.CachePath + filename;
							try {					
								File file = new File(filepath);
								// An existing cached file counts as downloaded, and only message
								// 13 is sent to update the row and Load.xml.
								if (file.exists()) {
									Message msg = new Message();
									msg.what=13;
									msg.obj=v;
									msg.arg1=index;
									handler.sendMessage(msg);
									return;
								} else {						
										URL fileUrl = new URL(url);
										HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
										// Only the connect step has a 5-second limit. Reads use
										// the connection's default timeout.
										conn.setConnectTimeout(5000);
										conn.setRequestMethod("GET");
										conn.setDoInput(true);
										// Any status other than 200 is turned into an IOException,
										// so the catch below removes the file and resets the row.
										int code = conn.getResponseCode();										
										if (code == 200) {
											InputStream is = conn.getInputStream();
											FileOutputStream fos = new FileOutputStream(filepath);
											int fileSize = conn.getContentLength();
											byte[] bytes = new byte[1024];
											int len = -1;
											int downLoadFileSize = 0;
											while ((len = is.read(bytes)) != -1) {
												fos.write(bytes, 0, len);
												downLoadFileSize += len;											
												Message msg = new Message();
												msg.what=12;
												// Percent of the Content-Length received so far. For
												// example, 512000 of 1024000 bytes gives 51200000 /
												// 1024000 = 50, and a message is sent for each chunk
												// of up to 1024 bytes.
												Integer result=downLoadFileSize * 100 / fileSize;
												// "pro" marks the row as in progress, so the
												// isLoading check above rejects a second tap while
												// the transfer runs.
												dto.setIsLoading("pro");
												dto.setLoadPro(result.toString());
												msg.obj=v;
												msg.arg1=result;
												handler.sendMessage(msg);
											}
											is.close();
											fos.close();
										} else
											throw new IOException("HTTP " + code);
										//同步信息到本地
										dto.setIsLoading("yes");
										// The "yes" and "100" state set here matches what
										// SetLocalTopic writes to Load.xml for the finished
										// episode.
										dto.setLoadPro("100");
										Message msg = new Message();
										msg.what=13;
										msg.obj=v;
										msg.arg1=index;
										handler.sendMessage(msg);
								}
							} catch (Exception e) {
								Log.i(TAG, "错误信息="+e.getMessage());
								// A broken-off file must not count as downloaded; the item can be
								// tapped again.
								new File(filepath).delete();
								dto.setIsLoading("no");
							} 
						}
					}).start();										
				}				
			}
		}		
	}
	
	/**
	 * Handles the header and bottom-bar buttons and the send-reply button, each picked by view id.
	 */
	class ClickListenter implements OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_sendreply:
				SendCom(); //发表留言
				break;
			case R.id.GoBackButton: //返回
				finish();
				break;			
			case R.id.PlayButton: //播放
			{
				// The play button toggles. While the shared player is playing it pauses; otherwise
				// it starts the first episode in the current list order.
				if (xMediaPlayer.mCurrentState==xMediaPlayer.STATE_PLAYING) {
					xMediaPlayer.Pause();
					PlayButton.setBackgroundResource(R.drawable.playbtn);
				} else {
					if (PubUrl.IsWiFi) {
						if(!PubUrl.WiFiStatus){
							AlertDialog.Builder diaBuilder = new AlertDialog.Builder(TopicDetail.this);
							diaBuilder.setTitle("提示").setMessage("您当前在3G/4G环境下，播放会消耗流量，是否继续收听");
							diaBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							diaBuilder.setNegativeButton("收听且不在提醒",new DialogInterface.OnClickListener() {					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									PubUrl.IsWiFi = false;
								}
							});
							Dialog noticeDialog = diaBuilder.create();				
							noticeDialog.show();								
						}
					}
					//流量环境下未确认时不播放
					if (PubUrl.IsWiFi && !PubUrl.WiFiStatus) {
						return;
					}
					// Nothing can play before the episode list has loaded, so the tap is ignored
					// then.
					if (menuList == null || menuList.size() <= 0) return;
					
					for (TopicDetailDto m: menuList) m.setIsplay(false);
					TopicDetailDto dto = menuList.get(0);	
					dto.setIsplay(true);
					menuadapter.notifyDataSetChanged();
					setListViewHeightBasedOnChildren(menuListView);
					
					xMediaPlayer.MPLogo = PubUrl.BaseUrl+"/File/" + topic.getImg();
					xMediaPlayer.MPTitle = dto.getName();
					xMediaPlayer.MPContent = "";
					xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
					xMediaPlayer.MPPID = dto.getId();
					xMediaPlayer.MPUrl = PubUrl.BaseUrl+"/File/" + dto.getUrl();//当前播放的url						
					xMediaPlayer.Start();
					PlayButton.setBackgroundResource(R.drawable.puasebtn);
				}				
				break;				
			}
			case R.id.OrderButton: //排序
				// The list is reversed in place. Row tags and the play button's first item then
				// refer to the new order.
				Collections.reverse(menuList);
				menuadapter.notifyDataSetChanged();	
				break;
			case R.id.MarkButton://收听 
			    // Resumes the last episode heard for this topic, or starts the first one; see
			    // GetMarkUrl.
			    GetMarkUrl();
				break;
			case R.id.FocusButton: //收藏
				SettingFocus();
				break;
			case R.id.ShareButton: //分享
				mController.openShare(TopicDetail.this, false);				
				break;			
			case R.id.WriteButton://写留言
				OpenCom();
				break;			
			default:
				break;
			}
			
		}		
	}
	
	/**
	 * Tab switch between episodes and comments. Each switch hides the other container and reloads
	 * the chosen list from page 1.
	 */
	class CheckListenter implements OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.main_tab_menu:// 菜单
				container1.setVisibility(View.VISIBLE);
				container2.setVisibility(View.GONE);	
				MenuReflush();
				break;
			case R.id.main_tab_comm:// 留言
				container1.setVisibility(View.GONE);
				container2.setVisibility(View.VISIBLE);
				CommReflush();
				break;
			default:
				break;
			}			
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topicdetail);
		title = (TextView)findViewById(R.id.title);
		util = new ToolUtil(TopicDetail.this, this);
		loadUtil = new DownLoadUtil(this);
		// Sends message 7 now, but it is handled only after onCreate returns to the looper, by
		// which time the dialog object already exists.
		ShowLoadingDialog(); //显示

		// Downloads are written under CachePath, so the folder is created up front.
		File file = new File(PubUrl.CachePath);
		if (!file.exists())	file.mkdirs();		
		// Images are cached on disk, scaled exactly to the view and decoded as RGB_565. Memory
		// caching uses weak references.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();				
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this)
		.defaultDisplayImageOptions(options)
		.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		
		// The loader is a process-wide singleton, and it is initialised from this screen's
		// configuration each time the screen is created.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// Views must be bound before UMInit and GetDetail, because message 4 writes into them and
		// into mController.
		ControlInit();
		UMInit();

		// The player state is static, so a stream started on another screen still shows the pause
		// icon here.
		if (xMediaPlayer.mCurrentState==xMediaPlayer.STATE_PLAYING) {//判断是否正在收听
			PlayButton.setBackgroundResource(R.drawable.puasebtn);
		}

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The topic id passed by the caller. Every request on this screen is keyed by it.
		id = bundle.getString("id");
		//开始执行业务逻辑
		GetDetail();//话题数据加载
	}
	
	/**
	 * Background-image callback. Only success is handled, and it paints the downloaded bitmap
	 * behind the header layout.
	 */
	class imageLoadingListener implements ImageLoadingListener {//话题详情背景图片
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			RelativeLayout lay_top = (RelativeLayout)findViewById(R.id.lay_top);
			Drawable drawable = new BitmapDrawable(loadedImage);	
			lay_top.setBackgroundDrawable(drawable);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}

	/**
	 * Records a downloaded episode in Load.xml, which has a root named "list", one "topic" node
	 * per topic, and one "topiclist" child per episode.
	 */
	private void SetLocalTopic(TopicDetailDto dto) {

		// On the first download the file is created with an empty root so that the read below
		// always finds one.
		File file = new File(PubUrl.BasePath+"Load.xml");
		if (!file.exists()) {
	 		// 创建根节点
			Element root = XmlUtils.createRootElement("list");
	 		XmlUtils.saveToXml(root, file);
	 	}
 		Element parent = XmlUtils.getRootElementFromFile(file);
 		// The topic node is matched by id and created with the topic's name, logo and note only
 		// when absent.
 		Element topicElement = XmlUtils.getElement(parent, "topic", "id", topic.getId());
 		if(topicElement==null){
 			topicElement = XmlUtils.appendElement(parent, "topic");
 			topicElement.setAttribute("id", topic.getId());
 			topicElement.setAttribute("name", topic.getName());
 			topicElement.setAttribute("img", topic.getImg());
 			topicElement.setAttribute("note", topic.getNote());
 		}
 		// An episode already present is left as it is, so downloading the same episode twice does
 		// not add a duplicate entry.
 		Element ch = XmlUtils.getElement(topicElement, "topiclist", "id", dto.getId());
		if (ch == null){	
			ch = XmlUtils.appendElement(topicElement, "topiclist");
			
			ch.setAttribute("id", dto.getId());
			ch.setAttribute("name", dto.getName());
			ch.setAttribute("load", "yes");
			ch.setAttribute("loadpro", "100");
			ch.setAttribute("length", dto.getLength());
			ch.setAttribute("tl_length", dto.getTl_length());
			ch.setAttribute("url", dto.getUrl());
   	 	}
		// The whole document is written back, then tmpList is reloaded to match it.
		XmlUtils.saveToXml(parent, file);
	    //刷新区段下载列表
		GetLocalTopic();
	}
	
	/**
	 * Rebuilds tmpList from Load.xml for the current topic. It runs on the GetDetail worker thread
	 * and on the main thread after a download.
	 */
	private void GetLocalTopic(){		
		File file = new File(PubUrl.BasePath+"Load.xml");
		if (!file.exists()) return;		
 		// These two early returns leave tmpList as it was, which is the empty list from
 		// ControlInit the first time.
 		if(topic == null) return;
 		
		// tmpList is replaced before the topic lookup, so a file without this topic yields an
		// empty list rather than stale entries.
		tmpList = new ArrayList<TopicDetailDto>();
			Element parent = XmlUtils.getRootElementFromFile(file);
			Element topicElement = XmlUtils.getElement(parent, "topic", "id", topic.getId());
			if (topicElement == null)	return;
			List<Element> list = XmlUtils.getElements(topicElement, "topiclist");
			Log.i("Main","getLength="+list.size());
			for (int index = 0; index < list.size(); index++) {
				Element n = list.get(index);	
				TopicDetailDto dto = new TopicDetailDto();
				dto.setId(n.getAttribute("id"));
				dto.setName(n.getAttribute("name"));
				dto.setIsLoading(n.getAttribute("load"));//是否离线下载
				dto.setLoadPro(n.getAttribute("loadpro"));//下载进度				
				dto.setLength(n.getAttribute("length"));
				dto.setTl_length(n.getAttribute("tl_length"));
				dto.setUrl(n.getAttribute("url"));
				tmpList.add(dto);
			}
			return;					
	}
	
	/**
	 * Keeps the last episode heard per topic in topics.xml, a "root" element holding at most one
	 * "topic" entry per id when written only here and by GetMarkUrl.
	 */
	private void SetMarkUrl(TopicDetailDto dto){
		
		File file = new File(PubUrl.CachePath+"/topics.xml");
		if(file.exists()){
			Element parent = XmlUtils.getRootElementFromFile(file);
			// The first matching entry is overwritten with the new title and URL. A new entry is
			// appended only when the topic has none.
			List<Element> eleList = XmlUtils.getElements(parent, "topic", "id", topic.getId());
			if(eleList.size() == 0){
				Element mark = XmlUtils.appendElement(parent, "topic");
				mark.setAttribute("id", topic.getId());
				mark.setAttribute("title", dto.getName());
				mark.setAttribute("url",PubUrl.BaseUrl+"/File/" + dto.getUrl());
				
			}else{
				Element mark = eleList.get(0);
				mark.setAttribute("id", topic.getId());
				mark.setAttribute("title", dto.getName());
				mark.setAttribute("url",PubUrl.BaseUrl+"/File/" + dto.getUrl());
			}
			XmlUtils.saveToXml(parent, file);
		}else{
	 		// A missing file is created with just this one entry.
	 		Element root = XmlUtils.createRootElement("root");
			Element mark = XmlUtils.appendElement(root, "topic");
			mark.setAttribute("id", topic.getId());
			mark.setAttribute("title", dto.getName());
			mark.setAttribute("url",PubUrl.BaseUrl+"/File/" + dto.getUrl());
	 		XmlUtils.saveToXml(root, file);
		}
	}	
	
	/**
	 * Plays the remembered episode for this topic, after the same mobile-data warning as the play
	 * buttons. Without a record, it plays the first listed episode and records it.
	 */
	private void GetMarkUrl(){		
		if (PubUrl.IsWiFi) {
			if(!PubUrl.WiFiStatus){
				AlertDialog.Builder diaBuilder = new AlertDialog.Builder(TopicDetail.this);
				diaBuilder.setTitle("提示").setMessage("您当前在3G/4G环境下，播放会消耗流量，是否继续收听");
				diaBuilder.setPositiveButton("取消",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				diaBuilder.setNegativeButton("收听且不在提醒",new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PubUrl.IsWiFi = false;
					}
				});
				Dialog noticeDialog = diaBuilder.create();				
				noticeDialog.show();								
			}
		}
		//流量环境下未确认时不播放
		if (PubUrl.IsWiFi && !PubUrl.WiFiStatus) {
			return;
		}
			
		File file = new File(PubUrl.CachePath+"/topics.xml");
		if(file.exists()){
			Element parent = XmlUtils.getRootElementFromFile(file);
			List<Element> eleList = XmlUtils.getElements(parent, "topic", "id", topic.getId());
			// A stored record plays its saved URL directly, even if that episode is not in the
			// current list, so no row is highlighted.
			if(eleList.size() >0){
				xMediaPlayer.MPLogo = PubUrl.BaseUrl+"/File/" + topic.getImg();
				xMediaPlayer.MPTitle = eleList.get(0).getAttribute("title");
				xMediaPlayer.MPContent = "";
				xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
				xMediaPlayer.MPPID = eleList.get(0).getAttribute("id");
				xMediaPlayer.MPUrl = eleList.get(0).getAttribute("url");
				 
				xMediaPlayer.Start();
				PlayButton.setBackgroundResource(R.drawable.puasebtn);
			}else{
											
				// With no record and no loaded episodes there is nothing to play or store.
				if(menuList == null || menuList.size() <= 0){
					return;
				}

				for (TopicDetailDto m: menuList) m.setIsplay(false);
				TopicDetailDto dto = menuList.get(0);	
				dto.setIsplay(true);
				menuadapter.notifyDataSetChanged();
				setListViewHeightBasedOnChildren(menuListView);
				xMediaPlayer.MPLogo = PubUrl.BaseUrl+"/File/" + topic.getImg();
				xMediaPlayer.MPTitle = dto.getName();
				xMediaPlayer.MPContent = "";
				xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
				xMediaPlayer.MPPID = topic.getId();
				xMediaPlayer.MPUrl = PubUrl.BaseUrl+"/File/" + dto.getUrl();//当前播放的url
				
				xMediaPlayer.Start();
				PlayButton.setBackgroundResource(R.drawable.puasebtn);
				
				
				// The first episode is stored so that the next tap resumes it.
				Element mark = XmlUtils.appendElement(parent, "topic");
				mark.setAttribute("id", topic.getId());
				mark.setAttribute("title", dto.getName());
				mark.setAttribute("url",PubUrl.BaseUrl+"/File/" + dto.getUrl());
				
				XmlUtils.saveToXml(parent, file);
			}
		}else{
			// The same fallback as above, except that topics.xml is created fresh with this single
			// entry.
			if(menuList == null || menuList.size() <= 0){
				return;
			}

			for (TopicDetailDto m: menuList) m.setIsplay(false);
			TopicDetailDto dto = menuList.get(0);	
			dto.setIsplay(true);
			menuadapter.notifyDataSetChanged();
			setListViewHeightBasedOnChildren(menuListView);
			xMediaPlayer.MPLogo = PubUrl.BaseUrl+"/File/" + topic.getImg();
			xMediaPlayer.MPTitle = dto.getName();
			xMediaPlayer.MPContent = "";
			xMediaPlayer.MPType = xMediaPlayer.PLAY_VOD;
			xMediaPlayer.MPPID = topic.getId();
			xMediaPlayer.MPUrl = PubUrl.BaseUrl+"/File/" + dto.getUrl();//当前播放的url
			
			xMediaPlayer.Start();
			PlayButton.setBackgroundResource(R.drawable.puasebtn);
			
     		Element root = XmlUtils.createRootElement("root");
			Element mark = XmlUtils.appendElement(root, "topic");
			mark.setAttribute("id", topic.getId());
			mark.setAttribute("title", dto.getName());
			mark.setAttribute("url",PubUrl.BaseUrl+"/File/" + dto.getUrl());
     		XmlUtils.saveToXml(root, file);
		}        	
	}	
	
	/**
	 * Follows or unfollows depending on the current flag. The flag changes only in message 5,
	 * after the server replies with code "200".
	 */
	private void SettingFocus(){
		if (!PubUrl.IsLogin) {//请登录
			util.Alert("请先登录。");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", PubUrl.user.getUser_id());
					params.put("top_id", id); 
					String Result ="";
					// The same parameters go to either endpoint; only the URL differs with the
					// current state.
					if(IsFocus) Result = SocketUtil.post(PubUrl.DelUserFocus, params, null);
					else Result = SocketUtil.post(PubUrl.AddUserFocus, params, null);
					JSONObject resultObj = new JSONObject(Result);
					if(resultObj.getString("code").equalsIgnoreCase("200")){								
						handler.sendEmptyMessage(5);
					}				
					else{
						handler.sendEmptyMessage(8);
					}
				}catch(Exception e){
					handler.sendEmptyMessage(8);
				}									
			}
		}).start();	
	}

	/**
	 * Loads topic metadata, then the follow state if logged in, then the local download list. All
	 * three must finish before message 4 uses them.
	 */
	private void GetDetail() {
		new Thread(new Runnable() {			
			@Override
			public void run() {
				try{
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", id); 
					// The reply is a JSON object. A missing key makes getString throw, which is
					// reported as a failed load.
					String Result = SocketUtil.post(PubUrl.GetTopicDetail, params, null);
					topic = new TopicDto();
					JSONObject JsonObj = new JSONObject(Result);
					
					topic.setId(JsonObj.getString("ctop_id"));
					topic.setName(JsonObj.getString("ctop_title"));
					topic.setImg(JsonObj.getString("ctop_logo"));
					topic.setBgimg(JsonObj.getString("ctop_bg"));
					topic.setIscom(JsonObj.getString("ctop_iscomm"));
					topic.setCreatetime(JsonObj.getString("Ext_ctop_createdate"));
					// The note shown under the title comes from the keyword field of the reply.
					topic.setNote(JsonObj.getString("ctop_keyword"));
					titleSt = JsonObj.getString("Ext_ChannelName");
					
					// Follow state is queried only when logged in; otherwise IsFocus keeps its
					// default of false.
					if (PubUrl.IsLogin) {						

						Map<String, String> focusParams = new HashMap<String, String>();   
						focusParams.put("id", PubUrl.user.getUser_id());
						focusParams.put("topid", id);  
						Result = SocketUtil.post(PubUrl.UserFocus, focusParams, null);
						JSONObject result = new JSONObject(Result);
						if(result.getString("code").equalsIgnoreCase("200")) IsFocus = true;
						else  IsFocus = false;
					}
					// tmpList must be ready before message 4 triggers MenuReflush, which copies
					// download state from it.
					GetLocalTopic();
				}catch(Exception e){
					// Without the topic the screen is not built; message 2 reports the failure.
					handler.sendMessage(handler.obtainMessage(2, "Topic"));
					return;
				}	
				// Sent only when everything above succeeded, because the catch returns first.
				handler.sendEmptyMessage(4);//加载完成,话题数据获取结束
			}
		}).start();	
	}	
	
	/**
	 * Requires login. It opens the reply bar and keyboard only when the bar is hidden, so a second
	 * tap does nothing.
	 */
	private void OpenCom() {//打开留言窗口，写留言

		if(!PubUrl.IsLogin) { //请登录
			util.Alert("请先登录。");
			return;
		}
		// Focus is requested before showSoftInput because the keyboard attaches to the focused
		// field.
		if (lay_reply.getVisibility() == View.GONE) {
		    lay_reply.setVisibility(View.VISIBLE);
		    et_reply.setFocusable(true);
		    et_reply.setFocusableInTouchMode(true);
		    et_reply.requestFocus();
	    	InputMethodManager inputManager =(InputMethodManager)et_reply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    	
	    	inputManager.showSoftInput(et_reply, 0);		   	    	
		}
	}
	
	/**
	 * Posts the trimmed reply text. Blank input and logged-out users are stopped before any thread
	 * starts.
	 */
	private void SendCom(){//发表留言，提交留言信息到服务器

		if(!PubUrl.IsLogin){ //请登录
			util.Alert("请先登录。");
			return;
		}
		final String title = et_reply.getText().toString().trim();
		if(title.equalsIgnoreCase("")){ //留言内容不能为空
			util.Alert("评论内容不能为空");
			return;
		}
  		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					Map<String, String> params = new HashMap<String, String>();
					params.put("id", PubUrl.user.getUser_id());
					params.put("top_id", id); 
					// The same text is sent as both title and content.
					params.put("title", title);
					params.put("content", title);
					// The reply body is not inspected. Only an exception leads to message 11, so
					// any completed request counts as success.
					SocketUtil.post(PubUrl.AddComm, params, null);
					handler.sendEmptyMessage(10);
				}catch(Exception e){
					handler.sendEmptyMessage(11);
				}					
			}
		}).start();  	
	}
	
	/**
	 * Registers each share platform's handler with the social SDK. This must run before message 4
	 * sets content on mController.
	 */
	private  void UMInit() {//umeng控件初始化
		// 设置AppKey
		SocializeConstants.APPKEY = "YOUR_UMENG_APPKEY";
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 添加QQ支持
		String QQ_APP_ID = "YOUR_QQ_APP_ID";
		String QQ_KEY = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(TopicDetail.this,QQ_APP_ID, QQ_KEY);
		qqSsoHandler.addToSocialSDK();

		// 添加QQ空间
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(TopicDetail.this,QQ_APP_ID,QQ_KEY);
		qZoneSsoHandler.addToSocialSDK();
		
		// 添加微信平台
		String APP_ID = "YOUR_WEIXIN_APP_ID";
		String SecretKey_ID = "YOUR_WEIXIN_APP_SECRET";
		UMWXHandler wxHandler = new UMWXHandler(TopicDetail.this,APP_ID, SecretKey_ID);
		wxHandler.addToSocialSDK();

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(TopicDetail.this,APP_ID, SecretKey_ID);
		// The second handler uses the same credentials but targets the circle feed instead of a
		// chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		
		//添加短信
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();
		
		//添加email
		EmailHandler emailHandler = new EmailHandler();
		emailHandler.addToSocialSDK();
	}
	
	/**
	 * Builds the dialog once and shows it through the handler, so the show always runs on the main
	 * thread.
	 */
	private void ShowLoadingDialog() {//提示
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(TopicDetail.this);
			progressDialog.setTitle("提示");
			progressDialog.setMessage("加载中....");
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);// 屏蔽其他地方的触摸
		}
		handler.sendEmptyMessage(7);
	}   
	
	/**
	 * Binds the views, hides the keyboard, sets the pull-to-refresh listeners and attaches the
	 * click and tab listeners.
	 */
	private void ControlInit(){
		//顶部抬头
		GoBackButton = (ImageButton) findViewById(R.id.GoBackButton);//关闭
		WriteButton = (ImageButton) findViewById(R.id.WriteButton);//写留言
		topic_logo = (ImageView)findViewById(R.id.topic_logo);//logo
		topic_title = (TextView)findViewById(R.id.topic_title);//标题
		topic_content = (TextView)findViewById(R.id.topic_content);//简介
		topic_content.setMovementMethod(ScrollingMovementMethod.getInstance());//滚动条
		//底部
		PlayButton = (ImageButton) findViewById(R.id.PlayButton);//播放
		OrderButton = (ImageButton) findViewById(R.id.OrderButton);//排序
		MarkButton = (ImageButton) findViewById(R.id.MarkButton);//收听
		FocusButton = (ImageButton) findViewById(R.id.FocusButton);//收藏
		ShareButton = (ImageButton) findViewById(R.id.ShareButton);//分享	
				
		//评论
		lay_reply = (LinearLayout)findViewById(R.id.lay_reply);
		et_reply = (EditText)findViewById(R.id.et_reply);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);		    	
    	imm.hideSoftInputFromWindow(et_reply.getWindowToken(), 0);//强制隐藏键盘
		btn_sendreply = (Button)findViewById(R.id.btn_sendreply);
		
		//菜单:评论
		radioGroup = (RadioGroup) findViewById(R.id.add_tab_group);
		container1 = (LinearLayout) findViewById(R.id.container1);
		container2 = (LinearLayout) findViewById(R.id.container2);		
		//菜单
		menuPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_menu);
	    menuPullRefreshListView.setOnRefreshListener(menuOnrefreshListener);	
	    menuListView =menuPullRefreshListView.getRefreshableView();
		
	    // Starts as an empty list so the download-state loop in MenuReflush works even when
	    // Load.xml is missing.
	    tmpList = new ArrayList<TopicDetailDto>();
	    
	    //评论
	    commPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pullrefresh_comm);
	    commPullRefreshListView.setOnRefreshListener(commOnrefreshListener);	
	    commListView =commPullRefreshListView.getRefreshableView();

	    //监听
		GoBackButton.setOnClickListener(new ClickListenter());
		WriteButton.setOnClickListener(new ClickListenter());
		PlayButton.setOnClickListener(new ClickListenter());
		OrderButton.setOnClickListener(new ClickListenter());
		MarkButton.setOnClickListener(new ClickListenter());
		FocusButton.setOnClickListener(new ClickListenter());		
		ShareButton.setOnClickListener(new ClickListenter());
		btn_sendreply.setOnClickListener(new ClickListenter());
		radioGroup.setOnCheckedChangeListener(new CheckListenter());		
	}
	
	/**
	 * The pull list reports its direction through getRefreshType: 1 reloads from page 1 and 2
	 * appends the next page. Any other value does nothing and leaves the refresh indicator
	 * running.
	 */
	PullToRefreshBase.OnRefreshListener menuOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			//获取刷新类型：下拉刷新or上拉加载
            int pullState = menuPullRefreshListView.getRefreshType();
		    if(pullState==1) MenuReflush(); // 数据加载			    
		    if(pullState==2) MenuLoadMore(); // 数据加载
		}
	};
	
	PullToRefreshBase.OnRefreshListener commOnrefreshListener = new PullToRefreshBase.OnRefreshListener() {
		@Override
		public void onRefresh() {
			//获取刷新类型：下拉刷新or上拉加载
            int pullState = commPullRefreshListView.getRefreshType();
		    if(pullState==1) CommReflush(); // 数据加载
		    if(pullState==2) CommLoadMore(); // 数据加载
		}
	};
	
	/**
	 * Reloads the first page of episodes on a worker thread and replaces menuList as a whole.
	 * Message 1 then builds a new adapter over it.
	 */
	private void MenuReflush(){//菜单:刷新	
		new Thread(new Runnable() {
		@Override
		public void run() {			
			Message msg = new Message();
			msg.obj="Menu";
			try{
				// Resetting the counter to 1 makes the next load-more ask for page 2.
				menuPageId = 1;
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id); 
				// Up to 200 episodes per page.
				params.put("numPerpage", "200");
				params.put("pageNum", menuPageId.toString());	
				String Result = SocketUtil.post(PubUrl.GetChannelTopicDetailList, params, null);					
				JSONArray JsonObj = new JSONArray(Result);

				// The new list is assigned from this thread while the adapter built by an earlier
				// message 1 may still hold the previous list.
				menuList = new ArrayList<TopicDetailDto>();
				for (int i = 0; i < JsonObj.length(); i++) {
					JSONObject obj = JsonObj.getJSONObject(i); 
					TopicDetailDto news = new TopicDetailDto();
					news.setId(obj.getString("ctd_tl_id"));
					news.setName(obj.getString("ctd_title"));
					news.setImg("");
					news.setUrl(obj.getString("ctd_radio"));
					news.setCreatetime(obj.getString("ctd_Createtime"));
					news.setNote("");
					news.setIsplay(false);//标记是否播放
					
					//标记是否离线下载
					for(int j=0;j<tmpList.size();j++){
						TopicDetailDto tmp = tmpList.get(j);
						Log.i(TAG,"news="+news.getId()+"----old="+tmp.getId());
						// Ids are compared ignoring case. If several entries match, the last one's
						// load state wins, and unmatched rows keep the object's default.
						if(tmp.getId().equalsIgnoreCase(news.getId())){
							news.setIsLoading(tmp.getIsLoading());
						}
					}
					menuList.add(news);
				}
				// Both outcomes reuse the same Message, with obj "Menu" already set, so the
				// handler knows which list to update.
				msg.what=1;
				handler.sendMessage(msg);	
			}catch(Exception e){
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
		}).start();
	}
	  
	/**
	 * Fetches the next page of episodes and appends it through the main thread.
	 */
	private void MenuLoadMore(){   //菜单:加载更多
		new Thread(new Runnable() {
		@Override
		public void run() {			
			Message msg = new Message();
			msg.obj="Menu";
			try{
				// The counter advances before the request, so after a failure the next load-more
				// asks for the page after the one that failed.
				menuPageId++;
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id); 
				params.put("numPerpage", "200");
				params.put("pageNum", menuPageId.toString());	
				String Result = SocketUtil.post(PubUrl.GetChannelTopicDetailList, params, null);					
				JSONArray JsonObj = new JSONArray(Result);

				// The new page joins the adapter's list on the UI thread, just before message 3.
				// This loop skips the downloaded-state matching done in MenuReflush.
				final ArrayList<TopicDetailDto> more = new ArrayList<TopicDetailDto>();
				for (int i = 0; i < JsonObj.length(); i++) {
					JSONObject obj = JsonObj.getJSONObject(i); 
					TopicDetailDto news = new TopicDetailDto();
					news.setId(obj.getString("ctd_tl_id"));
					news.setName(obj.getString("ctd_title"));
					news.setImg("");
					news.setUrl(obj.getString("ctd_radio"));
					news.setCreatetime(obj.getString("ctd_Createtime"));
					news.setNote("");
					news.setIsplay(false);
					more.add(news);
				}
				handler.post(new Runnable() {
					public void run() { menuList.addAll(more); }
				});
				msg.what=3;
				handler.sendMessage(msg);	
			}catch(Exception e){
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
		}).start();
	}
	
	/**
	 * Reloads the first 20 comments and replaces commList. Message 1 then builds a new adapter
	 * over it.
	 */
	private void CommReflush(){//留言：刷新    
		new Thread(new Runnable() {
		@Override
		public void run() {			
			Message msg = new Message();
			msg.obj="Comm";
			try{
				// Resetting to 1 makes the next load-more request page 2.
				commPageId = 1;	
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id); 
				params.put("numPerpage", "20");
				params.put("pageNum", commPageId.toString());	
				String Result = SocketUtil.post(PubUrl.GetTopicComm, params, null);					
				JSONArray JsonObj = new JSONArray(Result);
					
				// Each comment keeps its text, date, avatar path and user id from the reply.
				commList = new ArrayList<AComment>();
				for (int i = 0; i < JsonObj.length(); i++) {
					JSONObject obj = JsonObj.getJSONObject(i); 
					AComment news = new AComment();
					news.setCom_title(obj.getString("tc_title"));
					news.setExt_com_date(obj.getString("Ext_tc_date"));
					news.setExt_photo(obj.getString("Ext_photo"));
					news.setExt_com_uid(obj.getString("Ext_tc_uid"));				
					commList.add(news);
				}
				msg.what=1;
				handler.sendMessage(msg);	
			}catch(Exception e){
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
		}).start();
	 	
	}

	/**
	 * Fetches the next page of 20 comments and appends it through the main thread, just as
	 * MenuLoadMore does for episodes.
	 */
	private void CommLoadMore(){//留言:加载更多
		new Thread(new Runnable() {
		@Override
		public void run() {			
			Message msg = new Message();
			msg.obj="Comm";
			try{
				// As with the episode list, the page counter advances even if the request then
				// fails.
				commPageId++;	
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", id); 
				params.put("numPerpage", "20");
				params.put("pageNum", commPageId.toString());	
				String Result = SocketUtil.post(PubUrl.GetTopicComm, params, null);					
				JSONArray JsonObj = new JSONArray(Result);

				// The new page joins the adapter's list on the UI thread, just before message 3.
				final ArrayList<AComment> more = new ArrayList<AComment>();
				for (int i = 0; i < JsonObj.length(); i++) {
					JSONObject obj = JsonObj.getJSONObject(i); 
					AComment news = new AComment();
					news.setCom_title(obj.getString("tc_title"));
					news.setExt_com_date(obj.getString("Ext_tc_date"));
					news.setExt_photo(obj.getString("Ext_photo"));
					news.setExt_com_uid(obj.getString("Ext_tc_uid"));				
					more.add(news);
				}
				handler.post(new Runnable() {
					public void run() { commList.addAll(more); }
				});
				msg.what=3;
				handler.sendMessage(msg);	
			}catch(Exception e){
				msg.what=2;
				handler.sendMessage(msg);
			}
		}
		}).start();
	}	
	
	/**
	 * Sets a ListView's height so every row is laid out without internal scrolling, which lets it
	 * sit inside a scrolling parent.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {

		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// No adapter yet means there are no rows to measure, so the current height is left as it
		// is.
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			// Each row is inflated fresh, with no recycled view, and measured with unspecified
			// bounds to get its natural height.
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Row heights plus one divider between each pair. For example, 3 rows of 120 px with a 2
		// px divider give 360 + 2 × 2 = 364.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}


}
