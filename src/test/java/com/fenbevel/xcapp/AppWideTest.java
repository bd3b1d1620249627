package com.fenbevel.xcapp;

import static com.fenbevel.xcapp.AppHost.text;
import static com.fenbevel.xcapp.AppHost.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daniulive.smartplayer.SmartPlayerJniV2;
import com.fenbevel.gifimageview.GifDataDownloader;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.mediaplayer.xMediaPlayer1;
import com.fenbevel.mediaplayer.xMediaPlayer3;
import com.fenbevel.model.ChannelDto;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.stubserver.StubServer;
import com.fenbevel.util.HorizontalListView;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The screens nothing else opens, the other players and the app-wide parts. The host does
 * the loading of native libraries: with mediaplayer instrumented, Robolectric takes xMediaPlayer3's
 * System.loadLibrary("SmartPlayer") as done, and the DaniuLive stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenbevel.mediaplayer")
public class AppWideTest {
	@Before
	public void serve() {
		AppHost.serve();
		AppHost.freshProcess(); // most screens here are opened without a launch
	}

	/** Starts a declared screen by an explicit Intent carrying the extras its code reads. */
	static <T extends Activity> T open(Class<T> c, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		for (int k = 0; k + 1 < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** The adapter a pull-to-refresh list shows, without its header and footer. */
	static Adapter rows(Activity a, int id) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		Adapter ad = list.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static View row(Activity a, int id, int i) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		return rows(a, id).getView(i, null, list);
	}

	static void login() {
		UserLogin l = open(UserLogin.class);
		((EditText) l.findViewById(R.id.NameEditText)).setText("zhangsan");
		((EditText) l.findViewById(R.id.PwdEditText)).setText("123456");
		l.findViewById(R.id.LoginButton).performClick();
		AppHost.waitFor("login", () -> PubUrl.IsLogin);
	}

	// Browse lost-and-found, post one with a photo, read it: the new notice heads the list.
	@Test
	public void lostAndFoundListPostAndRead() {
		StubServer.edit(db -> {
			for (int i = 0; i < 20; i++)
				db.getAsJsonArray("news").add(notice(100 + i));
			db.getAsJsonArray("news").get(22).getAsJsonObject().addProperty("News_uid", "9"); // 119: its poster has no photo
		});
		final ShiWu list = open(ShiWu.class);
		AppHost.waitFor("ShiWu rows", () -> rows(list, R.id.pullrefresh) != null);
		assertEquals(20, rows(list, R.id.pullrefresh).getCount());
		assertEquals("招领119", text(row(list, R.id.pullrefresh, 0), R.id.news_title));
		pullUp((PullToRefreshListView) list.findViewById(R.id.pullrefresh));
		AppHost.waitFor("page 2", () -> rows(list, R.id.pullrefresh).getCount() == 21);
		assertEquals("捡到钱包一个", text(row(list, R.id.pullrefresh, 20), R.id.news_title));

		login();
		list.findViewById(R.id.iv_write).performClick();
		final ShiWu_Add add = (ShiWu_Add) AppHost.follow(list);
		((EditText) add.findViewById(R.id.edit_title)).setText("丢失黑色雨伞");
		((EditText) add.findViewById(R.id.edit_content)).setText("在三路车上，请联系我，伞柄照片见 san.jpg");
		add.findViewById(R.id.iv_selectimage).performClick();
		add.findViewById(R.id.iv_image_1).performClick();
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, pick).setup().get();
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		shadowOf(add).receiveResult(pick, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		assertNotNull(add.findViewById(R.id.iv_image_1).getTag());
		add.findViewById(R.id.btn_addsend).performClick();
		AppHost.waitFor("posted", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		list.findViewById(R.id.iv_reflush).performClick();
		AppHost.waitFor("new notice", () -> rows(list, R.id.pullrefresh).getCount() == 20);
		View first = row(list, R.id.pullrefresh, 0);
		assertEquals("丢失黑色雨伞", text(first, R.id.news_title));
		first.performClick();
		final ShiWu_Detail det = (ShiWu_Detail) AppHost.follow(list);
		AppHost.waitFor("detail", () -> text(det.getWindow().getDecorView(), R.id.new_title).length() > 0);
		assertEquals("丢失黑色雨伞", text(det.getWindow().getDecorView(), R.id.main_title));
		LinearLayout body = (LinearLayout) det.findViewById(R.id.news_main);
		assertTrue(((TextView) body.getChildAt(0)).getText().toString().contains("在三路车上"));
		assertTrue(body.getChildAt(1) instanceof ImageView);
		// the new notice's row, with its poster's photo, recycled for 119: no photo left on it
		View again = rows(list, R.id.pullrefresh).getView(1, row(list, R.id.pullrefresh, 0), null);
		assertNull(((BitmapDrawable) ((ImageView) again.findViewById(R.id.news_photo)).getDrawable()).getBitmap());
	}

	static JsonObject notice(int id) {
		JsonObject n = new JsonObject();
		for (String[] kv : new String[][] { { "News_id", "" + id }, { "News_type", "3" }, { "News_title", "招领" + id },
				{ "News_content", "失物" + id }, { "News_img", "" }, { "News_uid", "2" }, { "News_up", "0" },
				{ "News_down", "0" }, { "date", "2016-05-01 10:00:00" } })
			n.addProperty(kv[0], kv[1]);
		return n;
	}

	// Posting a notice, the messages: logged out, empty fields, sensitive words (the list Find loads), refused.
	@Test
	public void lostAndFoundPostChecks() {
		AppHost.start();
		AppHost.waitFor("sensitive words", () -> PubUrl.KeyWords.length > 0);
		final ShiWu_Add add = open(ShiWu_Add.class);
		EditText title = (EditText) add.findViewById(R.id.edit_title), content = (EditText) add.findViewById(R.id.edit_content);
		View send = add.findViewById(R.id.btn_addsend);
		send.performClick();
		toast("请先登录");
		login();
		send.performClick();
		toast("标题或者内容不能为空");
		title.setText("捡到敏感词");
		content.setText("请失主联系");
		send.performClick();
		toast("标题不能包含敏感词汇");
		title.setText("捡到钥匙");
		content.setText("违禁词");
		send.performClick();
		toast("内容不能包含敏感词汇");
		content.setText("请失主联系");
		StubServer.edit(db -> db.getAsJsonArray("users").remove(0));
		send.performClick();
		toast("添加失败，请检查网络并重试。");
		assertFalse(add.isFinishing());
	}

	// Failed loads: a notice the list cannot read fails its page (a pull-up then loads it);
	// a notice or channel event that is gone (the spinner closes).
	@Test
	public void lostAndFoundLoadFailuresAreReported() {
		StubServer.edit(db -> db.getAsJsonArray("news").get(2).getAsJsonObject().remove("News_title"));
		final ShiWu list = open(ShiWu.class);
		toast("数据读取失败，请检查网络连接");
		StubServer.edit(db -> db.getAsJsonArray("news").get(2).getAsJsonObject().addProperty("News_title", "捡到钱包一个"));
		pullUp((PullToRefreshListView) list.findViewById(R.id.pullrefresh));
		AppHost.waitFor("page 1", () -> rows(list, R.id.pullrefresh) != null);
		for (Class<? extends Activity> c : Arrays.asList(ShiWu_Detail.class, Active_Detail.class)) {
			open(c, "id", "99");
			toast("添加失败，请检查网络并重试。");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	// Service1: the traffic-rules and weather links from Other, and the lost-and-found entry.
	@Test
	public void serviceLinksAndLostAndFoundEntry() {
		final Service1 s = open(Service1.class);
		AppHost.waitFor("links", () -> s.WeatherUrl.length() > 0);
		AppHost.touch(s.findViewById(R.id.lay_carrule), 5, 5);
		assertEquals("http://radio-api.example/Wap/car.html", shadowOf(s).getNextStartedActivity().getDataString());
		AppHost.touch(s.findViewById(R.id.lay_weather), 5, 5);
		Intent weather = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weather.getAction());
		assertEquals("http://radio-api.example/Wap/weather.html", weather.getDataString());
		AppHost.touch(s.findViewById(R.id.lay_shiwu), 5, 5);
		assertTrue(AppHost.follow(s) instanceof ShiWu);
	}

	// A special-column list from GetAppTypeList; rows open a post, an album or a channel.
	@Test
	public void columnListRoutesPostsAlbumsAndChannels() {
		Intent next = columnRow("新闻", "3,1", 1, "电台新版客户端上线");
		assertEquals(BBS_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("id"));
		next = columnRow("专辑", "102,101", 0, "财经观察");
		assertEquals(TopicDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("id"));
		next = columnRow("直播", "2", 0, "交通广播");
		assertEquals(ChannelDetail.class.getName(), next.getComponent().getClassName());
		ChannelDto ch = (ChannelDto) next.getSerializableExtra("channel");
		assertEquals("2", ch.getId());
		assertEquals("http://radio-api.example/File/live.wav", ch.getAndoridurl());
	}

	/** Opens ZLList as ztImageAdapter does, taps row i (titled title) and returns what it started. */
	static Intent columnRow(String ctype, String ids, int i, String title) {
		final ZLList z = open(ZLList.class, "types", "1", "ctype", ctype, "idlist", ids);
		AppHost.waitFor(ctype + " rows", () -> rows(z, R.id.zl_pullrefresh) != null);
		assertEquals(ids.split(",").length, rows(z, R.id.zl_pullrefresh).getCount());
		View r = row(z, R.id.zl_pullrefresh, i);
		assertEquals(title, text(r, R.id.zl_title));
		r.performClick();
		return shadowOf(z).getNextStartedActivity();
	}

	// Channelbak, hosted as a tab: the channel strip and the recently updated albums, paged.
	@Test
	public void oldChannelTabStripAndUpdatedAlbums() {
		StubServer.edit(db -> {
			JsonArray topics = db.getAsJsonArray("topics");
			for (int i = 0; i < 20; i++) {
				JsonObject t = topics.get(0).getAsJsonObject().deepCopy();
				t.addProperty("top_id", String.valueOf(200 + i));
				t.addProperty("top_title", "新专辑" + i);
				t.addProperty("top_updatetime", "2016-01-" + (10 + i) + " 08:00:00");
				topics.add(t);
			}
		});
		// Nothing opens it; a tab container hosts it, as its getParent() calls expect.
		ActivityGroup tabs = Robolectric.buildActivity(ActivityGroup.class).setup().get();
		tabs.setContentView(tabs.getLocalActivityManager().startActivity("tab3", new Intent(tabs, Channelbak.class)).getDecorView());
		final Channelbak bak = (Channelbak) tabs.getLocalActivityManager().getActivity("tab3");
		AppHost.waitFor("albums", () -> rows(bak, R.id.pullrefresh) != null);
		assertEquals(20, rows(bak, R.id.pullrefresh).getCount());
		assertEquals("新专辑19", text(row(bak, R.id.pullrefresh, 0), R.id.ItemTitle));
		pullUp((PullToRefreshListView) bak.findViewById(R.id.pullrefresh));
		AppHost.waitFor("page 2", () -> rows(bak, R.id.pullrefresh).getCount() == 26);
		assertEquals("早间新闻", text(row(bak, R.id.pullrefresh, 25), R.id.ItemTitle));

		HorizontalListView strip = (HorizontalListView) bak.findViewById(R.id.horizon_listview);
		assertEquals(2, strip.getAdapter().getCount());
		View cell = strip.getAdapter().getView(1, null, strip);
		assertEquals("交通广播", text(cell, R.id.menu_txt));
		strip.performItemClick(cell, 1, 1);
		Intent ch = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals(ChannelDetail.class.getName(), ch.getComponent().getClassName());
		row(bak, R.id.pullrefresh, 0).performClick();
		Intent album = shadowOf(tabs).getNextStartedActivityForResult().intent;
		assertEquals("219", album.getStringExtra("id"));
	}

	/** Scrolls the list to its end, then a finger drags it up past the end and lets go. */
	static void pullUp(PullToRefreshListView v) {
		ListView list = v.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float y = v.getHeight() - 5;
		AppHost.touch(v, v.getWidth() / 2f, y, y - 20, y - 120, y - 260, y - 260);
	}

	// xMediaPlayer1 and xMediaPlayer3 play, pause and resume for a caller (xMediaPlayer3's live path
	// on the DaniuLive stand-in); GifDataDownloader fetches a picture's bytes.
	@Test
	public void otherPlayersAndGifDownloader() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Context caller = RuntimeEnvironment.getApplication();
		String live = "http://radio-api.example/File/live.wav";
		new xMediaPlayer1(caller);
		xMediaPlayer1.MPUrl = live;
		xMediaPlayer1.Start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(xMediaPlayer1.mMediaPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		xMediaPlayer1.Pause();
		assertFalse(xMediaPlayer1.mMediaPlayer.isPlaying());
		xMediaPlayer1.ReStart();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(xMediaPlayer1.mMediaPlayer.isPlaying());
		assertTrue(xMediaPlayer1.mMediaPlayer.getCurrentPosition() >= 5000); // on from where it paused

		new xMediaPlayer3(caller);
		xMediaPlayer3.MPType = xMediaPlayer3.PLAY_VOD;
		xMediaPlayer3.MPUrl = "http://radio-api.example/File/e1011.wav";
		xMediaPlayer3.Start();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(xMediaPlayer3.xmMediaPlayer.isPlaying());
		xMediaPlayer3.Pause();
		assertFalse(xMediaPlayer3.xmMediaPlayer.isPlaying());
		xMediaPlayer3.ReStart();
		assertTrue(xMediaPlayer3.xmMediaPlayer.isPlaying());
		xMediaPlayer3.MPType = xMediaPlayer3.PLAY_LIVE;
		xMediaPlayer3.MPUrl = live;
		xMediaPlayer3.Start();
		assertTrue((Boolean) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "isPlaying"));
		assertFalse(xMediaPlayer3.xmMediaPlayer.isPlaying()); // one thing plays at a time
		long first = (Long) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "playerHandle");
		xMediaPlayer3.Pause();
		assertFalse((Boolean) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "isPlaying"));
		assertEquals(xMediaPlayer3.STATE_PAUSED, xMediaPlayer3.mCurrentState);
		SmartPlayerJniV2 lib = ReflectionHelpers.getStaticField(xMediaPlayer3.class, "libPlayer");
		assertEquals(-1, lib.SmartPlayerStopPlay(first)); // the stream that played is stopped and closed
		xMediaPlayer3.Start();
		assertEquals(xMediaPlayer3.STATE_PLAYING, xMediaPlayer3.mCurrentState);
		long second = (Long) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "playerHandle");
		xMediaPlayer3.Start();
		assertEquals(-1, lib.SmartPlayerStopPlay(second)); // started again: the earlier stream is closed
		xMediaPlayer3.Pause();
		xMediaPlayer3.ReStart(); // resumes on the native player
		assertTrue((Boolean) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "isPlaying"));
		xMediaPlayer3.MPType = xMediaPlayer3.PLAY_VOD;
		xMediaPlayer3.Start();
		assertFalse((Boolean) ReflectionHelpers.getStaticField(xMediaPlayer3.class, "isPlaying"));

		byte[] got = new GifDataDownloader().execute("http://radio-api.example/File/n1.png").get(10, TimeUnit.SECONDS);
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/n1.png")), got);
	}

	// The welcome picture and the ad download, the media library check lets Welcome go on
	// to Loading, its analytics calls start a session (the jar reads its key from the manifest).
	// The jar keeps the first Context it is given for the process, and Robolectric's sandbox is the
	// process: one more instrumented package, which this test doesn't load, gives it a sandbox of its own.
	@Test
	@Config(instrumentedPackages = {"com.fenbevel.mediaplayer", "com.umeng.socialize"})
	public void welcomeDownloadsAdsShowsThemNextTimeAndGoesOn() {
		final File ad = new File(PubUrl.AppPath, "welcome.jpg");
		ad.delete();
		ActivityController<Welcome> first = Robolectric.buildActivity(Welcome.class).setup();
		AppHost.waitFor("ad download", ad::exists);
		AppHost.waitFor("analytics session", () -> RuntimeEnvironment.getApplication()
				.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE).contains("session_id"));
		assertTrue(ad.length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Loading.class.getName(), shadowOf(first.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.get().isFinishing());
		assertNotNull(xMediaPlayer.mMediaPlayer);
		first.pause().stop().destroy();

		final Welcome again = (Welcome) AppHost.launch();
		AppHost.waitFor("welcome picture", () -> again.lay_welcome.getBackground() instanceof BitmapDrawable);
	}

	// The update check: the server's version is newer, the offer is taken, the file comes from /File/.
	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		StubServer.edit(db -> db.getAsJsonObject("version").addProperty("au_version", "1.1"));
		Loading loading = (Loading) AppHost.afterSplash(Robolectric.buildActivity(Welcome.class).setup().get());
		final Find find = (Find) loading.groupActivity.getCurrentActivity();
		AppHost.waitFor("update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的软件包，是否下载更新？", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.waitFor("install", () -> shadowOf(find).peekNextStartedActivity() != null);
		Intent install = shadowOf(find).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/files/xcapp.apk")),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}

	// Push: notification clicks are routed by MyApplication; a custom message shows its text.
	@Test
	public void pushClicksOpenAlbumChannelOrPostAndCustomMessagesShow() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		PushAgent push = PushAgent.getInstance(RuntimeEnvironment.getApplication());
		push.clickNotification(pushed("Alubum", "101"));
		Intent next = app.getNextStartedActivity();
		assertEquals(TopicDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("id"));
		push.clickNotification(pushed("News", "3"));
		next = app.getNextStartedActivity();
		assertEquals(BBS_Detail.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("id"));
		push.clickNotification(pushed("Nothing", "1"));
		assertNull(app.getNextStartedActivity());
		push.clickNotification(pushed("Live", "2"));
		AppHost.waitFor("channel", () -> app.peekNextStartedActivity() != null);
		next = app.getNextStartedActivity();
		assertEquals(ChannelDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("交通广播", ((ChannelDto) next.getSerializableExtra("channel")).getName());

		UMessage custom = new UMessage();
		custom.custom = "今晚八点，新闻直播";
		push.deliverCustomMessage(custom);
		toast("今晚八点，新闻直播");
	}

	static UMessage pushed(String type, String id) {
		UMessage m = new UMessage();
		m.after_open = "go_custom";
		m.extra.put("datatype", type);
		m.extra.put("id", id);
		return m;
	}

	// WeChat's callback screen opens (and, with nothing to report, closes).
	@Test
	public void weChatCallbackScreenOpens() {
		assertTrue(open(WXEntryActivity.class).isFinishing());
	}
}
