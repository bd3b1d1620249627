/*
 * Robolectric tests that drive the album screen (TopicDetail), its playback, comments, following
 * and sharing, and the offline download lists (LoadList, LoadItemList) through the whole app
 * started by AppHost.start. Most tests reach the album through openFromFind, which starts the app,
 * taps Find's first column image, follows the started activity and waits until the header shows
 * data. The field loading is set there and read later to switch tabs, so openFromFind has to run
 * before the tab or download-list steps. Playback is checked through the static state of
 * xMediaPlayer, and downloads through the files under PubUrl.BasePath and PubUrl.CachePath.
 */
package com.fenbevel.xcapp;

import static com.fenbevel.xcapp.AppHost.text;
import static com.fenbevel.xcapp.AppHost.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbevel.adapter.TopicDetailListAdapter;
import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.model.TopicDetailDto;
import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.stubserver.StubServer;
import com.fenbevel.util.DownLoadUtil;
import com.fenbevel.util.PubUrl;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The album screen (TopicDetail) and the offline downloads (LoadList, LoadItemList). */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
	/**
	 * The same string is registered as playable, expected in xMediaPlayer.MPUrl and expected in
	 * topics.xml; its file name e1012.wav is also where a download lands under CachePath.
	 */
	private static final String EPISODE = PubUrl.BaseUrl + "/File/e1012.wav";

	/** A fresh install: nothing downloaded. The folder PubUrl.BasePath named in the first test outlives one test in the JVM. */
	@Before
	public void freshInstall() throws Exception {
		// Files from an earlier test (Load.xml, downloaded episodes) would otherwise show up in
		// LoadList and in the download state of each row.
		File base = new File(PubUrl.BasePath);
		// Sorting the walk in reverse puts every child before its folder, because File.delete does
		// nothing to a folder that is not empty.
		if (base.exists())
			Files.walk(base.toPath()).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	/** The mobile-data warning switch the app restores at start (Welcome.UserLogin); seed user 1 follows album 101. */
	private static void saved(boolean login, boolean warnOnMobile) {
		// Only a logged-in call seeds the stored login of user "1". With false, no login is
		// written, so the app starts logged out.
		if (login)
			AppHost.savedLogin("1");
		// commit() writes at once, so the value is stored before AppHost.start reads it. Passing
		// true keeps the warning on; download() passes false.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("user_wifi", warnOnMobile).commit();
	}

	/**
	 * Set by openFromFind and read by the tab switches in openAlbumFromFindChannelTabAndPush and
	 * loadList.
	 */
	private Loading loading;

	/** From the start, Find's first column image: album 101 (早间新闻, channel 新闻广播). */
	private TopicDetail openFromFind() {
		loading = AppHost.start();
		Find find = (Find) loading.groupActivity.getCurrentActivity();
		final LinearLayout columns = (LinearLayout) find.findViewById(R.id.gz_kind1);
		// Find fills its columns asynchronously, so the click has to wait for the first child to
		// exist.
		AppHost.waitFor("Find's columns", () -> columns.getChildCount() > 0);
		columns.getChildAt(0).findViewById(R.id.find_iv_xb1).performClick();
		// AppHost.follow returns the activity that Find started, and header waits until its data
		// has arrived.
		return header((TopicDetail) AppHost.follow(find));
	}

	/**
	 * A non-empty title means the album answer has been drawn, so callers can read the other
	 * header fields right away.
	 */
	private static TopicDetail header(TopicDetail album) {
		final TextView title = (TextView) album.findViewById(R.id.title);
		AppHost.waitFor("the album header", () -> title.getText().length() > 0);
		return album;
	}

	/**
	 * The id names the pull-to-refresh wrapper, and getRefreshableView returns the inner ListView
	 * whose children are the rows.
	 */
	private static ListView list(View v, int id) {
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	private static ListView episodes(TopicDetail album) {
		final ListView lv = list(album.getWindow().getDecorView(), R.id.pullrefresh_menu);
		// Waiting for one row is enough for callers that read row 0, but not for ones that need
		// more rows.
		AppHost.waitFor("the episodes", () -> lv.getChildCount() > 0);
		return lv;
	}

	private static int bg(View v) {
		// The result is the drawable resource id the background was inflated from, which is
		// compared with the R.drawable constants.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as the work posted after a click that
		// starts the player or reorders the list.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The host's part: the media the player is given can be prepared. */
	private static void playable(String source) {
		// Registers the source with ShadowMediaPlayer as a 1000 ms medium with no preparation
		// delay, so preparing it succeeds at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static String read(String path) throws Exception {
		File f = new File(path);
		// A missing file reads as "", so a later contains check fails as an assertion and does not
		// throw.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	/** Open an album: from Find's column image, the Channel tab's album title and a push click. */
	@Test
	public void openAlbumFromFindChannelTabAndPush() {
		TopicDetail album = openFromFind();
		assertEquals("新闻广播", text(album, R.id.title));
		assertEquals("早间新闻", text(album, R.id.topic_title));
		assertEquals("每天早上七点播出的新闻节目", text(album, R.id.topic_content));
		// Row 0 is 第2期, so the list starts with the newest episode; playEpisodes flips this with
		// OrderButton.
		assertEquals("早间新闻 第2期", text(episodes(album).getChildAt(0), R.id.ItemTitle));

		TabHost tabs = (TabHost) loading.findViewById(R.id.tabhost);
		// Tab 2 is the Channel screen, which the cast on the next line relies on.
		tabs.setCurrentTab(2);
		Channel channel = (Channel) loading.groupActivity.getCurrentActivity();
		final LinearLayout rows = (LinearLayout) channel.findViewById(R.id.lay_Content);
		AppHost.waitFor("the channels", () -> rows.getChildCount() > 1);
		// The wait needs more than one row because the tap goes to row 1, which holds 交通广播.
		rows.getChildAt(1).findViewById(R.id.menu_txt1).performClick();
		album = header((TopicDetail) AppHost.follow(channel));
		assertEquals("交通广播", text(album, R.id.title));
		assertEquals("路况早知道", text(album, R.id.topic_title));

		// The push extras select album 103, and "Alubum" is the datatype value the app matches.
		UMessage push = new UMessage(); // a push for album 103
		push.after_open = "go_custom";
		push.custom = "";
		push.extra.put("datatype", "Alubum");
		push.extra.put("dataid", "103");
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).clickNotification(push);
		// The push path starts an activity without the test hosting it, so the next started intent
		// is taken and built by hand with setup().
		album = header((TopicDetail) Robolectric.buildActivity(TopicDetail.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get());
		assertEquals("城市故事", text(album, R.id.topic_title));
	}

	/** Play episodes: the mobile-data dialog first, then a row, the footer pause, the order button and the bookmark. */
	@Test
	public void playEpisodes() throws Exception {
		TopicDetail album = openFromFind();
		ListView rows = episodes(album);
		playable(EPISODE);
		View play = album.findViewById(R.id.PlayButton);
		// the host's network is not Wi-Fi, and the warning is on by default
		rows.getChildAt(0).findViewById(R.id.ItemBtn).performClick();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您当前在3G/4G环境下，播放会消耗流量，是否继续收听", shadowOf(warning).getMessage().toString());
		assertEquals(xMediaPlayer.STATE_IDLE, xMediaPlayer.mCurrentState);
		warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 收听且不在提醒
		idle();
		// After the warning is turned off, the same tap plays without a dialog.
		rows.getChildAt(0).findViewById(R.id.ItemBtn).performClick();
		idle();
		assertEquals(EPISODE, xMediaPlayer.MPUrl);
		assertTrue(xMediaPlayer.xmMediaPlayer.isPlaying());
		// Only the playing row gets play_red; the other rows keep playgray, and the footer shows
		// the pause image.
		assertEquals(R.drawable.play_red, bg(rows.getChildAt(0).findViewById(R.id.ItemBtn)));
		assertEquals(R.drawable.playgray, bg(rows.getChildAt(1).findViewById(R.id.ItemBtn)));
		assertEquals(R.drawable.puasebtn, bg(play));
		// Playing also writes the episode's URL into topics.xml under CachePath.
		assertTrue(read(PubUrl.CachePath + "/topics.xml").contains("url=\"" + EPISODE + "\""));

		play.performClick();
		assertFalse(xMediaPlayer.xmMediaPlayer.isPlaying());
		assertEquals(R.drawable.playbtn, bg(play));
		// OrderButton reverses the list, so row 0 becomes 第1期.
		album.findViewById(R.id.OrderButton).performClick();
		idle();
		assertEquals("早间新闻 第1期", text(rows.getChildAt(0), R.id.ItemTitle));
		album.findViewById(R.id.MarkButton).performClick(); // 收听: the bookmark
		idle();
		// MarkButton resumes the last played URL even though row 0 now shows another episode.
		assertEquals(EPISODE, xMediaPlayer.MPUrl);
		assertTrue(xMediaPlayer.xmMediaPlayer.isPlaying());
		assertEquals(R.drawable.puasebtn, bg(play));
	}

	/** Downloads the album's newest episode from its row and returns the album. */
	private TopicDetail download() {
		// Logged out and with the mobile-data warning off.
		saved(false, false);
		TopicDetail album = openFromFind();
		final TextView load = (TextView) episodes(album).getChildAt(0).findViewById(R.id.ItemLoad);
		load.performClick();
		// downpro shows right after the tap, before the transfer ends; downyes marks the end.
		assertEquals(R.drawable.downpro, bg(load));
		AppHost.waitFor("the download", () -> bg(load) == R.drawable.downyes);
		return album;
	}

	/**
	 * Download an episode: the row shows progress then done (a row drawn for another episode
	 * keeps no progress); the file and Load.xml hold it. DownLoadUtil reports a file the server lacks.
	 */
	@Test
	public void downloadEpisode() throws Exception {
		TopicDetail album = download();
		assertTrue(new File(PubUrl.CachePath + "e1012.wav").length() > 0);
		String load = read(PubUrl.BasePath + "Load.xml");
		// Load.xml keeps the album and its episode, with the file name in url in place of the full
		// address.
		assertTrue(load, load.contains("<topic id=\"101\" img=\"t101.png\" name=\"早间新闻\""));
		assertTrue(load, load.contains("id=\"1012\""));
		assertTrue(load, load.contains("url=\"e1012.wav\""));
		TopicDetailDto pro = new TopicDetailDto();
		pro.setIsLoading("pro");
		pro.setLoadPro("50");
		// Row 0 is a download at 50 percent and row 1 has no download state.
		TopicDetailListAdapter a = new TopicDetailListAdapter(album, Arrays.asList(pro, new TopicDetailDto()));
		// Drawing row 1 into the view made for row 0 checks that a reused view drops the old
		// progress text.
		assertEquals("", text(a.getView(1, a.getView(0, null, null), null), R.id.ItemLoad));
		// e9999.wav is a file the server does not have; the call should toast a failure and leave
		// no file behind.
		new DownLoadUtil(album).down_file(PubUrl.BaseUrl + "/File/e9999.wav", PubUrl.CachePath, new TextView(album));
		toast("文件下载失败");
		assertFalse(new File(PubUrl.CachePath + "e9999.wav").exists());
	}

	/** Opens LoadList from the User tab's 我的下载, after the album screen went back. */
	private LoadList loadList(TopicDetail album) {
		// Going back closes the album screen before tab 4, the User screen, is shown.
		album.findViewById(R.id.GoBackButton).performClick();
		((TabHost) loading.findViewById(R.id.tabhost)).setCurrentTab(4);
		User user = (User) loading.groupActivity.getCurrentActivity();
		View entry = user.findViewById(R.id.lay_loading);
		// The entry is driven by a touch at (10, 10), not by performClick.
		AppHost.touch(entry, 10, 10);
		LoadList list = (LoadList) AppHost.follow(user);
		final ListView rows = (ListView) list.findViewById(R.id.listView);
		// More than two items means the header, the footer and at least one album.
		AppHost.waitFor("the downloads", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
		idle();
		return list;
	}

	/** Browse offline downloads: LoadList shows the album just downloaded; its episode plays from the file. */
	@Test
	public void browseOfflineDownloads() {
		LoadList list = loadList(download());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		// Three items: the header, the one downloaded album and the footer.
		assertEquals(3, rows.getAdapter().getCount()); // header, the album, footer
		assertTrue(text(list, R.id.xlistview_header_time).length() > 0);
		View row = rows.getChildAt(1);
		assertEquals("早间新闻", text(row, R.id.load_title));
		// The vertical middle of row 1; the touch goes down and up there at x 100, so it is a tap
		// with no drag.
		float y = row.getTop() + row.getHeight() / 2f;
		AppHost.touch(rows, 100, y, y);
		LoadItemList items = (LoadItemList) AppHost.follow(list);
		assertEquals("早间新闻", text(items, R.id.topic_title));
		ListView episodes = (ListView) items.findViewById(R.id.loaditem_pullrefresh);
		idle();
		assertEquals("早间新闻 第2期", text(episodes.getChildAt(0), R.id.ItemTitle));
		String file = PubUrl.CachePath + "e1012.wav";
		// The local path is registered because the offline list plays the file and not the URL.
		playable(file);
		episodes.getChildAt(0).findViewById(R.id.ItemBtn).performClick();
		idle();
		// MPUrl holds the file path, which shows the offline row plays from the file.
		assertEquals(file, xMediaPlayer.MPUrl);
		assertTrue(xMediaPlayer.xmMediaPlayer.isPlaying());
		assertEquals(R.drawable.play_red, bg(episodes.getChildAt(0).findViewById(R.id.ItemBtn)));
	}

	/** Delete an offline download: swipe the row left and tap its delete item. */
	@Test
	public void deleteOfflineDownload() throws Exception {
		LoadList list = loadList(download());
		ListView rows = (ListView) list.findViewById(R.id.listView);
		ViewGroup row = (ViewGroup) rows.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		// A leftward drag on row 1 from x 300 through 200 to 20 at one height, each event 20 ms
		// after the last.
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, y, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, y, 0));
		// A positive scroll means the row slid left and uncovered its menu, whose first child is
		// the delete item.
		assertTrue(row.getScrollX() > 0);
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		// Only the header and footer remain after the delete.
		assertEquals(2, rows.getAdapter().getCount());
		// Load.xml has no topic left, so the delete reaches the file as well as the list.
		assertFalse(read(PubUrl.BasePath + "Load.xml").contains("<topic"));
	}

	/** Follow or unfollow: user 1 follows album 101; unfollow, follow, then a failed unfollow. */
	@Test
	public void followAndUnfollow() {
		// Logged in as user 1, whose seeded follow of album 101 shows as like_active once the
		// state is loaded.
		saved(true, true);
		TopicDetail album = openFromFind();
		final View focus = album.findViewById(R.id.FocusButton);
		AppHost.waitFor("the followed state", () -> bg(focus) == R.drawable.like_active);
		focus.performClick();
		toast("取消关注成功");
		assertEquals(R.drawable.like, bg(focus));
		focus.performClick();
		toast("关注成功");
		assertEquals(R.drawable.like_active, bg(focus));
		// The first follows entry is removed on the server, so the next unfollow fails.
		StubServer.edit(db -> db.getAsJsonArray("follows").remove(0)); // unfollowed elsewhere
		focus.performClick();
		toast("取消关注失败，请检查网络或重试");
		// A failed unfollow keeps the followed image.
		assertEquals(R.drawable.like_active, bg(focus));
	}

	/** Comments: read them, an empty one is refused, a written one reaches the list when it is read again. */
	@Test
	public void readAndWriteComments() {
		saved(true, true);
		TopicDetail album = openFromFind();
		album.findViewById(R.id.main_tab_comm).performClick();
		final ListView comments = list(album.getWindow().getDecorView(), R.id.pullrefresh_comm);
		AppHost.waitFor("the comments", () -> comments.getChildCount() > 0);
		// The comment list shows the seeded comment by lisi in row 0.
		assertEquals("每天早上都听，很喜欢！", text(comments.getChildAt(0), R.id.ItemContent));
		assertEquals("lisi", text(comments.getChildAt(0), R.id.ItemName));
		View reply = album.findViewById(R.id.lay_reply);
		album.findViewById(R.id.WriteButton).performClick();
		assertEquals(View.VISIBLE, reply.getVisibility());
		// With the box empty, sending is refused with a toast.
		album.findViewById(R.id.btn_sendreply).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) album.findViewById(R.id.et_reply)).setText("新的一期什么时候播？");
		album.findViewById(R.id.btn_sendreply).performClick();
		// The box closes after a send, but the list is not refreshed yet.
		AppHost.waitFor("the reply box to close", () -> reply.getVisibility() == View.GONE);
		// Switching to the episodes tab and back reloads the comments, and the new one is first.
		album.findViewById(R.id.main_tab_menu).performClick();
		album.findViewById(R.id.main_tab_comm).performClick();
		AppHost.waitFor("the new comment", () -> comments.getChildCount() == 2);
		assertEquals("新的一期什么时候播？", text(comments.getChildAt(0), R.id.ItemContent));
		assertEquals("zhangsan", text(comments.getChildAt(0), R.id.ItemName));
	}

	/** Comments come 20 a page: pulling up at the end appends the next page. */
	@Test
	public void pullingUpAppendsTheNextPageOfComments() {
		TopicDetail album = openFromFind();
		// Adds 21 comments to album 101, so with the seeded one there are 22.
		StubServer.edit(db -> {
			for (int i = 0; i < 21; i++) {
				JsonObject c = new JsonObject();
				c.addProperty("tc_id", String.valueOf(100 + i));
				c.addProperty("top_id", "101");
				c.addProperty("tc_uid", "2");
				c.addProperty("tc_title", "留言" + i);
				c.addProperty("date", "2015-03-02 09:00:00");
				db.getAsJsonArray("comments").add(c);
			}
		});
		album.findViewById(R.id.main_tab_comm).performClick();
		PullToRefreshListView pull = (PullToRefreshListView) album.findViewById(R.id.pullrefresh_comm);
		final ListView comments = pull.getRefreshableView();
		// The first page stops at 20 items.
		AppHost.waitFor("page 1", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 20);
		// Drags the wrapper upward from y 400 through 370 to 100 at x 100, a pull at the end of
		// the list that loads the next page.
		AppHost.touch(pull, 100, 400, 370, 100, 100);
		AppHost.waitFor("page 2 appended", () -> comments.getAdapter().getCount() == 22);
		// Item 21, the last, is the seeded comment, so the appended page goes after the first.
		assertEquals("每天早上都听，很喜欢！", ((com.fenbevel.model.AComment) comments.getAdapter().getItem(21)).getCom_title());
	}

	/** Share the album: the share stand-in receives its text, title and link. */
	@Test
	public void shareAlbum() {
		TopicDetail album = openFromFind();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The count is read first, so the check depends only on this click.
		int before = share.getOpenShareCount();
		album.findViewById(R.id.ShareButton).performClick();
		assertEquals(before + 1, share.getOpenShareCount());
		assertEquals(album, share.getShareActivity());
		BaseShareContent wx = share.getShareContent(SHARE_MEDIA.WEIXIN);
		assertTrue(wx.getShareContent(), wx.getShareContent().contains("收听【早间新闻】，你也来听听吧。"));
		// The WeChat title is the same text as its content.
		assertEquals(wx.getShareContent(), wx.getTitle());
		assertEquals(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=101", wx.getTargetUrl());
		// For e-mail the link ends the body, as no separate link is checked.
		assertTrue(share.getShareContent(SHARE_MEDIA.EMAIL).getShareContent().endsWith(PubUrl.BaseUrl + "/Wap/Topic.aspx?t=101"));
	}

	/** Logged out, writing a comment and following are refused. */
	@Test
	public void loggedOutCannotCommentOrFollow() {
		TopicDetail album = openFromFind();
		album.findViewById(R.id.WriteButton).performClick();
		// No login was saved, so writing is refused before the reply box opens.
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, album.findViewById(R.id.lay_reply).getVisibility());
		// Clears the earlier toast, so the next check sees only the one from the follow tap.
		ShadowToast.reset();
		album.findViewById(R.id.FocusButton).performClick();
		assertEquals("请先登录。", ShadowToast.getTextOfLatestToast());
	}
}
