package com.fenbevel.xcapp;

import static com.fenbevel.xcapp.AppHost.text;
import static com.fenbevel.xcapp.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.os.Looper;
import java.time.Duration;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.MenuDto;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.util.HorizontalListView;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.tip;
import com.google.gson.JsonElement;
import com.fenbevel.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The Channel tab and the live channel screen. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	static final String FILES = "stubs/server/data/files/";

	/**
	 * Starts the app as a fresh process would (nobody logged in, nothing playing), with the login
	 * the app restores from "UserInfo" for the seed user userId (null: logged out) and the device
	 * on Wi-Fi or not; the host plays every stream as a ten-minute one. Returns the Channel tab.
	 */
	private static Channel channelTab(String userId, boolean wifi) {
		Context app = RuntimeEnvironment.getApplication();
		if (userId != null)
			AppHost.savedLogin(userId);
		if (wifi)
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
							true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(600000, 0));
		Loading loading = AppHost.start();
		((TabHost) loading.findViewById(R.id.tabhost)).setCurrentTab(2);
		Channel channel = (Channel) loading.groupActivity.getCurrentActivity();
		final LinearLayout rows = (LinearLayout) channel.findViewById(R.id.lay_Content);
		AppHost.waitFor("the channel rows", () -> rows.getChildCount() > 0);
		return channel;
	}

	/** Taps channel row n and waits until its screen has loaded the wall. */
	private static ChannelDetail open(Channel channel, int n) {
		((LinearLayout) channel.findViewById(R.id.lay_Content)).getChildAt(n).performClick();
		final ChannelDetail detail = (ChannelDetail) AppHost.follow(channel);
		AppHost.waitFor("the wall", () -> wall(detail).getAdapter() != null);
		return detail;
	}

	private static ListView wall(Activity detail) {
		return ((PullToRefreshListView) detail.findViewById(R.id.pullrefresh)).getRefreshableView();
	}

	/** Row i of the wall as its adapter draws it. */
	private static View row(Activity detail, int i) {
		ListView list = wall(detail);
		return list.getAdapter().getView(i, null, list);
	}

	/** Pulls the wall down (page 1 again) and waits for the list read from the server. */
	private static void reload(final Activity detail) {
		final ListAdapter before = wall(detail).getAdapter();
		AppHost.touch(detail.findViewById(R.id.pullrefresh), 10, 20, 60, 400, 400);
		AppHost.waitFor("the wall read again", () -> wall(detail).getAdapter() != before);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static boolean playing() {
		return xMediaPlayer.mMediaPlayer.isPlaying() || xMediaPlayer.xmMediaPlayer.isPlaying();
	}

	/** Browse live channels: one row per channel with its name and album titles; a title opens the album. */
	@Test
	public void channelTabListsTheChannelsAndATitleOpensItsAlbum() {
		Channel channel = channelTab(null, true);
		LinearLayout rows = (LinearLayout) channel.findViewById(R.id.lay_Content);
		assertEquals(2, rows.getChildCount());
		View news = rows.getChildAt(0);
		assertEquals("新闻广播", text(news, R.id.menu_txt));
		assertEquals("早间新闻", text(news, R.id.menu_txt1));
		assertEquals("城市故事", text(news, R.id.menu_txt3));
		assertEquals("", text(news, R.id.menu_txt4));
		final ImageView logo = (ImageView) news.findViewById(R.id.menu_img);
		AppHost.waitFor("the logo", () -> logo.getDrawable() != null);
		news.findViewById(R.id.menu_txt2).performClick();
		Activity album = AppHost.follow(channel);
		assertTrue(album instanceof TopicDetail);
		assertEquals("102", album.getIntent().getStringExtra("id"));
	}

	/** Listen to a channel: on Wi-Fi the stream starts, the programme on air shows; Btn_Play pauses and resumes. */
	@Test
	public void aChannelPlaysAndShowsTheProgrammeOnAir() throws Exception {
		final ChannelDetail detail = open(channelTab(null, true), 0);
		assertEquals("新闻广播", text(detail, R.id.Tv_ChannelName));
		JsonObject onAir = null;
		String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
		for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.json")),
				StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("schedule"))
			if (e.getAsJsonObject().get("stime").getAsString().compareTo(now) <= 0)
				onAir = e.getAsJsonObject();
		assertEquals(onAir.get("name").getAsString(), text(detail, R.id.Tv_LiveTitle));
		assertEquals(onAir.get("anchor").getAsString(), text(detail, R.id.Tv_LiveContent));
		assertEquals(onAir.get("currstr").getAsString(), text(detail, R.id.Tv_HT));
		assertEquals("赞 " + onAir.get("up").getAsString(), text(detail, R.id.Tv_UpNum));
		assertEquals(PubUrl.BaseUrl + "/File/live.wav", xMediaPlayer.MPUrl);
		AppHost.waitFor("the live stream", () -> playing());
		click(detail, R.id.Btn_Play);
		assertFalse(playing());
		click(detail, R.id.Btn_Play);
		AppHost.waitFor("the live stream again", () -> playing());
	}

	/** On mobile data with the warning on: the dialog comes first, and nothing plays until Btn_Play. */
	@Test
	public void onMobileDataTheWarningComesFirst() {
		ChannelDetail detail = open(channelTab(null, false), 0);
		AlertDialog warning = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && "您当前在3G/4G环境下，播放会消耗流量，是否继续收听"
					.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				warning = (AlertDialog) d;
		assertNotNull(warning);
		assertFalse(playing());
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.waitFor("收听且不在提醒", () -> !PubUrl.IsWiFi);
		assertFalse(playing());
		click(detail, R.id.Btn_Play);
		AppHost.waitFor("the live stream", () -> playing());
	}

	/** Like the programme on air: "赞 N" grows by the server's count, once per visit; the server keeps it. */
	@Test
	public void aLikeAddsTheServersCount() {
		Channel channel = channelTab(null, true);
		ChannelDetail detail = open(channel, 0);
		final TextView up = (TextView) detail.findViewById(R.id.Tv_UpNum);
		final String liked = "赞 " + (Integer.parseInt(up.getText().toString().replace("赞 ", "")) + 1);
		click(detail, R.id.Btn_Up);
		AppHost.waitFor("the like", () -> liked.equals(up.getText().toString()));
		toast("点赞成功");
		detail.finish();
		assertEquals(liked, text(open(channel, 0), R.id.Tv_UpNum));
	}

	/** Share the channel: the share board gets the channel's text, title, link and logo. */
	@Test
	public void sharingHandsTheChannelToTheShareBoard() {
		ChannelDetail detail = open(channelTab(null, true), 0);
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		int opened = share.getOpenShareCount();
		click(detail, R.id.Btn_Down);
		assertEquals(opened + 1, share.getOpenShareCount());
		BaseShareContent weixin = share.getShareContent(SHARE_MEDIA.WEIXIN);
		assertEquals("我在使用听许昌收听<新闻广播>", weixin.getShareContent());
		assertEquals("听许昌-新闻广播", weixin.getTitle());
		assertEquals(PubUrl.BaseUrl + "/wap/Channel.aspx?p=1", weixin.getTargetUrl());
		assertEquals(PubUrl.BaseUrl + "/File/ch1.png", weixin.getShareMedia().getUrl());
	}

	/** Read the wall: text with emoji, a picture that opens in the tip dialog, a voice clip that plays. */
	@Test
	public void theWallShowsTextPicturesAndVoiceClips() {
		ChannelDetail detail = open(channelTab(null, true), 0);
		assertEquals(4, wall(detail).getAdapter().getCount());
		View voice = row(detail, 0), picture = row(detail, 1), text = row(detail, 2);
		assertEquals("zhangsan", text(voice, R.id.news_name));
		assertEquals("0'200''", text(voice, R.id.news_audio));
		TextView title = (TextView) text.findViewById(R.id.news_title);
		assertEquals("今天的新闻很精彩[微笑]", title.getText().toString());
		assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ImageSpan.class).length);
		assertEquals(View.VISIBLE, picture.findViewById(R.id.news_img).getVisibility());
		picture.findViewById(R.id.news_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof tip);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		AppHost.waitFor("the live stream", () -> playing());
		voice.findViewById(R.id.news_audio).performClick();
		assertEquals(PubUrl.BaseUrl + "/File/w4.wav", xMediaPlayer.MPUrl);
		AppHost.waitFor("the voice clip", () -> playing());
	}

	/** The wall's next page: pulling up at its end appends 20 more messages at most. */
	@Test
	public void pullingUpTheWallAppendsTheNextPage() {
		Channel channel = channelTab(null, true);
		StubServer.edit(db -> {
			for (int i = 0; i < 20; i++) {
				JsonObject m = new JsonObject();
				for (String[] kv : new String[][] { { "mes_id", "" + (100 + i) }, { "msg_chid", "1" }, { "mes_uid", "2" },
						{ "mes_type", "1" }, { "mes_title", "m" + i }, { "mes_url", "" }, { "mes_length", "0" },
						{ "date", "2015-02-01 07:30:00" } })
					m.addProperty(kv[0], kv[1]);
				db.getAsJsonArray("messages").add(m);
			}
		});
		ChannelDetail detail = open(channel, 0);
		final ListView list = wall(detail);
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AppHost.touch(detail.findViewById(R.id.pullrefresh), 10, 300, 280, 0, 0);
		AppHost.waitFor("the next page", () -> list.getAdapter().getCount() == 24);
	}

	/** A wall whose first read failed: pulling up reads its first page. */
	@Test
	public void pullingUpAfterAFailedFirstReadShowsTheWall() throws Exception {
		Channel channel = channelTab(null, true);
		String proxyPort = System.getProperty("http.proxyPort");
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		((LinearLayout) channel.findViewById(R.id.lay_Content)).getChildAt(0).performClick();
		final ChannelDetail detail = (ChannelDetail) AppHost.follow(channel);
		toast("数据读取失败，请检查网络连接");
		System.setProperty("http.proxyPort", proxyPort);
		AppHost.touch(detail.findViewById(R.id.pullrefresh), 10, 300, 280, 0, 0);
		AppHost.waitFor("the wall", () -> wall(detail).getAdapter() != null && wall(detail).getAdapter().getCount() == 4);
	}

	/** Send a text with emoji from the panel; it shows on the wall read again. */
	@Test
	public void aTextWithEmojiIsSentAndShowsOnTheWall() {
		ChannelDetail detail = open(channelTab("1", true), 0);
		EditText input = (EditText) detail.findViewById(R.id.Et_Content);
		input.setText("大家好");
		input.setSelection(input.length());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Btn_TextSend).getVisibility());
		click(detail, R.id.Btn_Face);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.FaceRelativeLayout).getVisibility());
		GridView faces = (GridView) detail.findViewById(R.id.vp_contains);
		input.append("]"); // a lone "]" goes as one character
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		faces.performItemClick(null, 1, 0);
		faces.performItemClick(null, 0, 0);
		faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
		assertEquals("大家好[大笑]", input.getText().toString());
		click(detail, R.id.Btn_TextSend);
		toast("发送成功");
		assertEquals("", input.getText().toString());
		reload(detail);
		assertEquals(5, wall(detail).getAdapter().getCount());
		assertEquals("zhangsan", text(row(detail, 0), R.id.news_name));
		assertEquals("大家好[大笑]", text(row(detail, 0), R.id.news_title));
	}

	/** Errors sending a text: blank text and a sensitive word are refused; a user the server does not know gets "发送失败". */
	@Test
	public void blankSensitiveOrRefusedTextIsNotOnTheWall() {
		ChannelDetail detail = open(channelTab("99", true), 0);
		AppHost.waitFor("the sensitive words", () -> PubUrl.KeyWords.length > 0);
		EditText input = (EditText) detail.findViewById(R.id.Et_Content);
		input.setText("   ");
		click(detail, R.id.Btn_TextSend);
		toast("评论内容不能为空");
		input.setText("这里有敏感词");
		click(detail, R.id.Btn_TextSend);
		toast("回复内容不能包含敏感词汇");
		input.setText("你好");
		click(detail, R.id.Btn_TextSend);
		toast("发送失败");
		reload(detail);
		assertEquals(4, wall(detail).getAdapter().getCount());
	}

	/** Logged out: text and pictures ask to log in first. */
	@Test
	public void loggedOutSendingAsksToLogIn() {
		ChannelDetail detail = open(channelTab(null, true), 0);
		((EditText) detail.findViewById(R.id.Et_Content)).setText("你好");
		click(detail, R.id.Btn_TextSend);
		toast("请先登录");
		click(detail, R.id.Btn_TextActive);
		click(detail, R.id.Btn_SelectPicture);
		toast("请先登录");
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Holds Btn_PressVoice for a clip of ms milliseconds. Robolectric's MediaRecorder writes no
	 * file, so the test puts a recording where the app told the recorder to write (as the device's
	 * recorder would) and tells the host's player how long it is.
	 */
	private static File record(ChannelDetail detail, int ms) throws Exception {
		View press = detail.findViewById(R.id.Btn_PressVoice);
		AppHost.touch(press, 5, 5);
		File clip = detail.recorder.getMp3File();
		Files.copy(Paths.get(FILES + "w4.wav"), clip.toPath());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new MediaInfo(ms, 0));
		long t = SystemClock.uptimeMillis();
		press.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		return clip;
	}

	/** Record a voice message, preview it, send it (type 3 with its length); it shows on the wall. A deleted clip is gone. */
	@Test
	public void aRecordedVoiceClipIsSentAndShowsOnTheWall() throws Exception {
		ChannelDetail detail = open(channelTab("1", true), 0);
		AppHost.waitFor("the live stream", () -> playing());
		click(detail, R.id.Btn_Video);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Voice_Layout).getVisibility());
		final File clip = record(detail, 3250);
		assertFalse(playing());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.SendVoice_Layout).getVisibility());
		assertEquals("3'250''", text(detail, R.id.Btn_RecordVoice));
		click(detail, R.id.Btn_RecordVoice);
		assertEquals(clip.getAbsolutePath(), xMediaPlayer.MPUrl);
		AppHost.waitFor("the preview", () -> playing());
		click(detail, R.id.Btn_SendVoice);
		toast("发送成功");
		assertEquals("0'", text(detail, R.id.Btn_RecordVoice));
		reload(detail);
		assertEquals("3'250''", text(row(detail, 0), R.id.news_audio));
		File second = record(detail, 1000);
		click(detail, R.id.Btn_DelVoice);
		assertFalse(second.exists());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.Voice_Layout).getVisibility());
	}

	/** Send a picture from the camera and one from the gallery (type 2); both show on the wall. */
	@Test
	public void picturesFromCameraAndGalleryShowOnTheWall() throws Exception {
		ChannelDetail detail = open(channelTab("1", true), 0);
		click(detail, R.id.Btn_TextActive);
		click(detail, R.id.Btn_SelectPhoto);
		Intent camera = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
		toast("发送成功");
		click(detail, R.id.Btn_SelectPicture);
		Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(FILES + "w3.png").getAbsoluteFile())));
		toast("发送成功");
		reload(detail);
		assertEquals(6, wall(detail).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(detail, 0).findViewById(R.id.news_img).getVisibility());
		assertEquals(View.VISIBLE, row(detail, 1).findViewById(R.id.news_img).getVisibility());
	}

	/** The seven-day schedule: today first in red, a day's programmes "HH:mm-HH:mm"; tapping a day loads it. */
	@Test
	public void theScheduleShowsSevenDaysAndTheirProgrammes() {
		ChannelDetail detail = open(channelTab(null, true), 0);
		click(detail, R.id.Btn_MenuList);
		Activity schedule = AppHost.follow(detail);
		final ListView programmes = (ListView) schedule.findViewById(R.id.pullrefresh);
		AppHost.waitFor("today's programmes", () -> programmes.getAdapter() != null);
		assertEquals("新闻广播", text(schedule, R.id.Tv_ChannelName));
		assertNotNull(schedule.findViewById(R.id.MiniPlayer));
		HorizontalListView days = (HorizontalListView) schedule.findViewById(R.id.horizon_listview);
		assertEquals(7, days.getChildCount());
		assertEquals(new SimpleDateFormat("dd").format(new Date()), text(days.getChildAt(0), R.id.menu_day));
		int red = schedule.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) days.getChildAt(0).findViewById(R.id.menu_day)).getCurrentTextColor());
		assertEquals(7, programmes.getAdapter().getCount());
		assertEquals("06:00-09:00", text(programmes.getAdapter().getView(1, null, programmes), R.id.menu_date));
		final ListAdapter today = programmes.getAdapter();
		View third = days.getChildAt(2);
		AppHost.touch(days, third.getLeft() + 2, third.getTop() + 2, third.getTop() + 2);
		AppHost.waitFor("that day's programmes", () -> programmes.getAdapter() != today);
		assertEquals(7, programmes.getAdapter().getCount());
		assertEquals(red, ((TextView) days.getChildAt(2).findViewById(R.id.menu_day)).getCurrentTextColor());
	}

	/** The channel's activity page: its title and its HTML as text and pictures. */
	@Test
	public void theActivityPageShowsTheChannelsEvent() {
		ChannelDetail detail = open(channelTab(null, true), 0);
		click(detail, R.id.Btn_TextActive);
		click(detail, R.id.Btn_SelectActive);
		Activity event = AppHost.follow(detail);
		final LinearLayout body = (LinearLayout) event.findViewById(R.id.news_main);
		AppHost.waitFor("the event", () -> body.getChildCount() > 0);
		assertEquals("听新闻 赢好礼", text(event, R.id.main_title));
		assertEquals(3, body.getChildCount());
		assertTrue(((TextView) body.getChildAt(0)).getText().toString().startsWith("收听早间新闻并留言"));
		assertTrue(body.getChildAt(1) instanceof ImageView);
		assertTrue(((TextView) body.getChildAt(2)).getText().toString().startsWith("活动时间"));
		assertNotNull(event.findViewById(R.id.MiniPlayer));
	}

	/** The mini player on the Channel tab: what plays, pause and resume, and the seek bar for an album episode. */
	@Test
	public void theMiniPlayerShowsWhatPlaysPausesAndSeeks() throws Exception {
		Channel channel = channelTab(null, true);
		ChannelDetail detail = open(channel, 0);
		detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(5, shadowOf(detail).getResultCode());
		AppHost.returnResult(detail, channel.getParent());
		View bar = channel.findViewById(R.id.MiniPlayer);
		assertEquals("新闻广播", text(bar, R.id.player_title));
		assertEquals(View.GONE, bar.findViewById(R.id.player_bar).getVisibility());
		AppHost.waitFor("the live stream", () -> playing());
		bar.findViewById(R.id.player_btn).performClick();
		assertFalse(playing());
		bar.findViewById(R.id.player_btn).performClick();
		assertTrue(playing());

		((LinearLayout) channel.findViewById(R.id.lay_Content)).getChildAt(0).findViewById(R.id.menu_txt1).performClick();
		Activity album = AppHost.follow(channel);
		final ListView episodes = ((PullToRefreshListView) album.findViewById(R.id.pullrefresh_menu)).getRefreshableView();
		AppHost.waitFor("the album's episodes", () -> episodes.getAdapter() != null && episodes.getAdapter().getCount() > 0);
		episodes.getAdapter().getView(0, null, episodes).findViewById(R.id.ItemBtn).performClick();
		final String episode = xMediaPlayer.MPTitle;
		AppHost.waitFor("the episode", () -> playing());
		album.finish();
		AppHost.returnResult(album, channel.getParent());
		assertEquals(episode, text(bar, R.id.player_title));
		SeekBar seek = (SeekBar) bar.findViewById(R.id.player_bar);
		assertEquals(View.VISIBLE, seek.getVisibility());
		assertEquals(600000, seek.getMax());
		SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(seek);
		seek.setProgress(300000);
		drag.onStopTrackingTouch(seek);
		AppHost.waitFor("the seek", () -> xMediaPlayer.xmMediaPlayer.getCurrentPosition() >= 300000);
		// shown again (as on a screen's return): still one progress timer for the bar
		long timers = timers();
		for (int i = 0; i < 3; i++)
			xMediaPlayer.ShowMiniPlayer((RelativeLayout) channel.findViewById(R.id.lay_root), channel);
		AppHost.waitFor("one timer for the bar", () -> timers() == timers);
		// suspended, then played again: the bar follows the new player from its start
		xMediaPlayer.Suspend();
		Thread.sleep(1000);
		new xMediaPlayer(channel);
		xMediaPlayer.Start();
		AppHost.waitFor("the bar back at the start", () -> seek.getProgress() < 300000);
	}

	private static long timers() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	/** A minute after the first load, the timer puts the programme on air from today's schedule. */
	@Test
	public void theTimerPutsTheScheduledProgrammeOnAir() throws Exception {
		final ChannelDetail detail = open(channelTab(null, true), 0);
		final MenuDto fetched = detail.menu;
		for (long end = System.currentTimeMillis() + 70000; detail.menu == fetched && System.currentTimeMillis() < end;)
			Thread.sleep(500);
		assertTrue(detail.menu != fetched);
		AppHost.waitFor("the timer's message", () -> ("赞 " + detail.menu.getUp()).equals(text(detail, R.id.Tv_UpNum)));
		assertEquals(detail.menu.getTitle(), text(detail, R.id.Tv_LiveTitle));
		assertEquals(detail.menu.getAnchor(), text(detail, R.id.Tv_LiveContent));
		java.util.Timer timer = ReflectionHelpers.getField(detail, "menuTimer"); // it ends with the screen
		ReflectionHelpers.callInstanceMethod(Activity.class, detail, "performDestroy");
		try {
			timer.schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 1000);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}
}
