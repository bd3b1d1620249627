/*
 * Robolectric tests that start the app with AppHost.start() against the stub server and drive the
 * Find and BBS tabs: the banner, the album columns, the post feed, likes, favourites, sharing and
 * writing a post. The helpers reach a tab through the Loading activity's TabHost and
 * groupActivity, wait for lists to fill, and build or read post records. StubServer.edit changes
 * the server's data while a test runs, so later reads see the change. A network failure is made by
 * pointing the http.proxyPort system property at a port that has just been closed, then restoring
 * it. Tests that need a login call AppHost.savedLogin before AppHost.start.
 */
package com.fenbevel.xcapp;

import static com.fenbevel.xcapp.AppHost.text;
import static com.fenbevel.xcapp.AppHost.toast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.stubserver.StubServer;
import com.fenbevel.util.FaceConversionUtil;
import com.fenbevel.util.PubUrl;
import com.fenbevel.util.SocketUtil;
import com.fenbevel.util.ViewFlow;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Find and BBS tabs (banner, columns, posts), from the app's start on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FindBbsTest {
	/** Browse Find (with the sensitive-word list, the OpenBBS flag and the emoji table started there). */
	@Test
	public void findShowsPagingBannerAndColumnsAndReloads() {
		// find() reads the group's current activity without switching tabs, so this relies on Find
		// being the tab shown right after start.
		Find find = find(AppHost.start());
		LinearLayout columns = (LinearLayout) find.findViewById(R.id.gz_kind1);
		AppHost.waitFor("two columns", () -> columns.getChildCount() == 2);
		View first = columns.getChildAt(0);
		assertEquals("热门专辑", text(first, R.id.find_tv_xbbt));
		assertEquals("早间新闻", text(first, R.id.find_tv_xbbt1));
		assertEquals("每天早上七点，新闻早知道", text(first, R.id.find_tv_xb1));
		assertEquals("城市故事", text(first, R.id.find_tv_xbbt3));
		ImageView pic = (ImageView) first.findViewById(R.id.find_iv_xb1);
		AppHost.waitFor("the album picture", () -> pic.getDrawable() != null);
		ViewFlow banner = (ViewFlow) find.findViewById(R.id.viewflow);
		AppHost.waitFor("the banner", () -> banner.getSelectedView() != null);
		assertEquals("电台新版客户端上线", text(banner.getSelectedView(), R.id.pictext));
		nextSlide();
		assertEquals("最受欢迎节目投票", text(banner.getSelectedView(), R.id.pictext));
		// Find starts three separate loads (the sensitive words, the OpenBBS flag and the emoji
		// table); the wait covers all three, and the word list is expected to hold exactly two
		// entries.
		AppHost.waitFor("the word list, OpenBBS and emoji", () -> PubUrl.KeyWords.length == 2 && PubUrl.ShowBBS
				&& !FaceConversionUtil.getInstace().emojiLists.isEmpty());
		assertEquals("敏感词", PubUrl.KeyWords[0]);
		assertTrue(ShadowDialog.getShownDialogs().contains(find.progressDialog)); // shown at start,
		assertFalse(find.progressDialog.isShowing()); // gone once the columns are in

		String proxyPort = System.getProperty("http.proxyPort"); // a failed reload ends the pull too
		// closedPort() returns a port with nothing listening, so requests through this proxy are
		// refused and the pull fails; the check is that the progress dialog still goes away.
		System.setProperty("http.proxyPort", String.valueOf(closedPort()));
		AppHost.touch(find.findViewById(R.id.main_pull_refresh_view), 100, 10, 40, 310, 310);
		AppHost.waitFor("the failed reload", () -> !find.progressDialog.isShowing());
		// The proxy is restored before editing the data and pulling again; otherwise the second
		// reload would fail too.
		System.setProperty("http.proxyPort", proxyPort);
		// Renames the first column and moves the sixth topic to tt_id 9, which the checks below
		// expect to leave the second column with two albums.
		StubServer.edit(db -> {
			db.getAsJsonArray("types").get(0).getAsJsonObject().addProperty("tt_name", "本周热门");
			db.getAsJsonArray("topics").get(5).getAsJsonObject().addProperty("tt_id", "9");
		});
		AppHost.touch(find.findViewById(R.id.main_pull_refresh_view), 100, 10, 40, 310, 310);
		AppHost.waitFor("the reloaded columns", () -> columns.getChildCount() == 2
				&& "本周热门".equals(text(columns.getChildAt(0), R.id.find_tv_xbbt)));
		assertEquals("汽车生活", text(columns.getChildAt(1), R.id.find_tv_xbbt2)); // a column of two albums
		// The empty third slot is checked as INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, ((View) columns.getChildAt(1).findViewById(R.id.find_iv_xb3).getParent()).getVisibility());
	}

	/** Open a banner item: a post, the vote page, an outside link. */
	@Test
	public void bannerOpensPostVotePageAndLink() {
		// The login must be saved before start; it is what puts uid=1 into the vote page's URL
		// below.
		AppHost.savedLogin("1");
		Loading loading = AppHost.start();
		ViewFlow banner = (ViewFlow) find(loading).findViewById(R.id.viewflow);
		AppHost.waitFor("the banner", () -> banner.getSelectedView() != null);
		banner.getSelectedView().performClick();
		BBS_Detail post = (BBS_Detail) AppHost.follow(loading);
		AppHost.waitFor("the post", () -> "电台新版客户端上线".equals(text(post, R.id.new_title)));

		nextSlide();
		banner.getSelectedView().performClick();
		Activity vote = AppHost.follow(loading);
		assertTrue(vote instanceof WebViewActivity);
		assertEquals("http://radio-api.example/Wap/Activitys.aspx?a=1&uid=1", vote.getIntent().getStringExtra("url"));

		nextSlide();
		banner.getSelectedView().performClick();
		// This slide starts an ACTION_VIEW intent from loading instead of an app screen, so the
		// intent is read directly rather than followed.
		Intent link = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://radio-api.example/Wap/about.html", link.getDataString());
	}

	/** A column's "more": MoreActivity's grid, a cell opens the album. */
	@Test
	public void moreShowsColumnGridAndOpensAlbum() {
		Loading loading = AppHost.start();
		LinearLayout columns = (LinearLayout) find(loading).findViewById(R.id.gz_kind1);
		AppHost.waitFor("the columns", () -> columns.getChildCount() == 2);
		columns.getChildAt(1).findViewById(R.id.find_tv_xbgd).performClick();
		MoreActivity more = (MoreActivity) AppHost.follow(loading);
		assertEquals("精品栏目", text(more, R.id.Tv_ChannelName));
		GridView grid = (GridView) more.findViewById(R.id.item2);
		AppHost.waitFor("the grid", () -> grid.getAdapter() != null && grid.getChildCount() == 3);
		assertEquals("汽车生活", text(grid.getChildAt(1), R.id.ItemTitle));
		// Item position 1 is the second cell, "汽车生活", whose album has id 105.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Activity album = AppHost.follow(more);
		assertTrue(album instanceof TopicDetail);
		assertEquals("105", album.getIntent().getStringExtra("id"));
	}

	/** Browse posts: 20 a page, pull up for the next, pull down and the refresh button reload. */
	@Test
	public void postsPageAndReload() {
		Loading loading = AppHost.start();
		// The 20 posts are added before the BBS tab is opened, so its first read already includes
		// them; the newest, 帖子29, is expected at the top.
		StubServer.edit(db -> {
			JsonArray news = db.getAsJsonArray("news");
			for (int i = 10; i < 30; i++)
				news.add(post(String.valueOf(i), "2", "帖子" + i));
		});
		BBS bbs = bbs(loading);
		ListView list = rows(bbs);
		assertEquals(20, list.getAdapter().getCount());
		assertEquals("帖子29", text(list.getChildAt(0), R.id.news_title));
		assertEquals("zhangsan", text(list.getChildAt(0), R.id.news_name));
		assertEquals("赞0", text(list.getChildAt(0), R.id.txt_zancount));
		// Scrolling to the last row and idling lets the list see it is at its end; the touch then
		// drags up from y 400 to 370 to ask for page 2, which brings the count from 20 to 22.
		list.setSelection(19);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(bbs.findViewById(R.id.pullrefresh), 100, 400, 370, 100, 100);
		AppHost.waitFor("page 2", () -> list.getAdapter().getCount() == 22);

		StubServer.edit(db -> db.getAsJsonArray("news").add(post("40", "2", "新帖")));
		// Back at the top, the drag from y 10 to 40 is a pull down, which reads page 1 again: 20
		// rows with the new post first.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.touch(bbs.findViewById(R.id.pullrefresh), 100, 10, 40, 310, 310);
		AppHost.waitFor("the reload", () -> list.getAdapter().getCount() == 20 && "新帖".equals(title(list, 0)));
		StubServer.edit(db -> db.getAsJsonArray("news").add(post("41", "2", "又一帖")));
		// The refresh button reloads without any pull gesture.
		bbs.findViewById(R.id.iv_reflush).performClick();
		AppHost.waitFor("the refresh button", () -> "又一帖".equals(title(list, 0)));
	}

	/** Like a post. */
	@Test
	public void likePost() {
		ListView list = rows(bbs(AppHost.start()));
		list.getChildAt(1).findViewById(R.id.zan).performClick();
		toast("点赞成功");
		// news("1") reads the server's own record, so this checks the stored count and not just
		// the row's label.
		assertEquals("3", news("1").get("News_up").getAsString());
		// The server drops its first post while the list still shows it, so the same tap now gets
		// "点赞失败".
		StubServer.edit(db -> db.getAsJsonArray("news").remove(0));
		list.getChildAt(1).findViewById(R.id.zan).performClick();
		toast("点赞失败");
	}

	/** Favourite a post. */
	@Test
	public void favouritePost() {
		AppHost.savedLogin("1");
		BBS bbs = bbs(AppHost.start());
		ListView list = rows(bbs);
		list.getChildAt(1).findViewById(R.id.shouc).performClick();
		toast("收藏成功");
		// feed() asks the server directly, so IsFovous shows what the server kept for the second
		// post.
		assertTrue(feed().get(1).getAsJsonObject().get("IsFovous").getAsBoolean());
		StubServer.edit(db -> db.getAsJsonArray("news").remove(0));
		list.getChildAt(1).findViewById(R.id.shouc).performClick();
		toast("收藏失败");
	}

	/** Share a post. */
	@Test
	public void sharePost() {
		BBS bbs = bbs(AppHost.start());
		ListView list = rows(bbs);
		list.getChildAt(1).findViewById(R.id.fx).performClick();
		BaseShareContent wx = UMServiceFactory.getUMSocialService("com.umeng.share").getShareContent(SHARE_MEDIA.WEIXIN);
		assertEquals("电台新版客户端上线", wx.getTitle());
		assertEquals("http://radio-api.example/Wap/News.aspx?n=1", wx.getTargetUrl());
		// The share activity is the BBS tab itself.
		assertSame(bbs, UMServiceFactory.getUMSocialService("com.umeng.share").getShareActivity());
	}

	/** Write a post with a photo; it is then in the feed and readable with its picture. */
	@Test
	public void writePostWithPhotoThenReadIt() {
		AppHost.savedLogin("1");
		Loading loading = AppHost.start();
		BBS bbs = bbs(loading);
		ListView list = rows(bbs);
		bbs.findViewById(R.id.iv_write).performClick();
		BBS_Add add = (BBS_Add) AppHost.follow(bbs);
		add.findViewById(R.id.iv_selectimage).performClick();
		assertEquals(View.VISIBLE, add.findViewById(R.id.addimage_2).getVisibility());
		add.findViewById(R.id.iv_image_1).performClick();
		Activity popup = AppHost.follow(add);
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(popup.isFinishing());
		// The popup's result is handed to BBS_Add by hand, with the popup's own result code and
		// intent and a request intent naming SelectPicPopupWindow.
		shadowOf(add).receiveResult(new Intent(add, SelectPicPopupWindow.class), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// The image view's tag holds the saved photo's path, which the next lines use as a file.
		assertNotNull(add.findViewById(R.id.iv_image_1).getTag());

		((EditText) add.findViewById(R.id.edit_title)).setText("新人报到");
		((EditText) add.findViewById(R.id.edit_content)).setText("大家好，合影见 photo.png");
		// Moving the photo file away makes the upload fail with the network message; moving it
		// back lets the same form send.
		File shot = new File(add.findViewById(R.id.iv_image_1).getTag().toString()), away = new File(shot + ".x");
		assertTrue(shot.renameTo(away));
		send(add, "添加失败，请检查网络并重试。");
		assertTrue(away.renameTo(shot));
		send(add, "添加成功");
		assertTrue(add.isFinishing());

		// The refresh button reads the feed again so the new post appears at the top.
		bbs.findViewById(R.id.iv_reflush).performClick();
		AppHost.waitFor("the new post", () -> "新人报到".equals(title(list, 0)));
		list.getChildAt(0).performClick();
		// The detail screen is followed from loading, not from bbs.
		BBS_Detail detail = (BBS_Detail) AppHost.follow(loading);
		LinearLayout body = (LinearLayout) detail.findViewById(R.id.news_main);
		AppHost.waitFor("the post's text and photo", () -> body.getChildCount() == 2);
		assertEquals("大家好，合影见 photo.png", ((TextView) body.getChildAt(0)).getText().toString());
		ImageView shown = (ImageView) body.getChildAt(1);
		AppHost.waitFor("the uploaded photo", () -> shown.getDrawable() != null);
	}

	/** Read a post from the feed: title, date and the HTML content with its picture. */
	@Test
	public void readPost() {
		Loading loading = AppHost.start();
		ListView list = rows(bbs(loading));
		list.getChildAt(1).performClick();
		BBS_Detail detail = (BBS_Detail) AppHost.follow(loading);
		LinearLayout body = (LinearLayout) detail.findViewById(R.id.news_main);
		AppHost.waitFor("the post", () -> body.getChildCount() == 2);
		assertEquals("电台新版客户端上线", text(detail, R.id.main_title));
		assertEquals("电台新版客户端上线", text(detail, R.id.new_title));
		assertEquals("2015-03-01 10:00:00", text(detail, R.id.new_date));
		assertEquals("欢迎大家使用新版客户端收听节目。", ((TextView) body.getChildAt(0)).getText().toString());
		ImageView pic = (ImageView) body.getChildAt(1);
		AppHost.waitFor("the picture", () -> pic.getDrawable() != null);
	}

	/** Logged out: the vote, the favourite and writing a post ask for a login. */
	@Test
	public void loggedOutIsAskedToLogIn() {
		Loading loading = AppHost.start();
		ViewFlow banner = (ViewFlow) find(loading).findViewById(R.id.viewflow);
		AppHost.waitFor("the banner", () -> banner.getSelectedView() != null);
		nextSlide();
		banner.getSelectedView().performClick();
		assertEquals("请先登录，再进行投票。", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(loading).getNextStartedActivity());

		BBS bbs = bbs(loading);
		rows(bbs).getChildAt(0).findViewById(R.id.shouc).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		bbs.findViewById(R.id.iv_write).performClick();
		BBS_Add add = (BBS_Add) AppHost.follow(bbs);
		((EditText) add.findViewById(R.id.edit_title)).setText("标题");
		((EditText) add.findViewById(R.id.edit_content)).setText("内容");
		// Clears the earlier "请先登录" toast so the check after the tap cannot be met by that older
		// toast of the same text.
		ShadowToast.reset();
		add.findViewById(R.id.btn_addsend).performClick();
		toast("请先登录");
		assertFalse(add.isFinishing());
	}

	/** BBS_Add's checks: empty fields, the server's sensitive words, a failed send. */
	@Test
	public void writePostChecksFieldsWordsAndNetwork() {
		AppHost.savedLogin("1");
		Loading loading = AppHost.start();
		// Without the word list loaded the sensitive-word checks below would have nothing to
		// match.
		AppHost.waitFor("the word list", () -> PubUrl.KeyWords.length > 0);
		BBS bbs = bbs(loading);
		bbs.findViewById(R.id.iv_write).performClick();
		BBS_Add add = (BBS_Add) AppHost.follow(bbs);
		EditText title = (EditText) add.findViewById(R.id.edit_title), content = (EditText) add.findViewById(R.id.edit_content);
		content.setText("内容");
		send(add, "标题或者内容不能为空");
		title.setText("有违禁词的标题");
		send(add, "标题不能包含敏感词汇");
		title.setText("标题");
		content.setText("这里有敏感词");
		send(add, "内容不能包含敏感词汇");
		content.setText("内容");
		String proxyPort = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			send(add, "添加失败，请检查网络并重试。");
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
		assertFalse(add.isFinishing());
	}

	/** The feed's failure message when the server cannot be reached. */
	@Test
	public void postsFailWithoutNetwork() throws Exception {
		Loading loading = AppHost.start();
		String proxyPort = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", String.valueOf(closedPort()));
			// Switching to the BBS tab starts the feed read while the proxy points at the closed
			// port.
			bbs(loading);
			toast("数据读取失败，请检查网络连接");
		} finally {
			System.setProperty("http.proxyPort", proxyPort);
		}
	}

	// ---- helpers ----

	private static Find find(Loading loading) {
		// Returns whatever tab is current; it changes no tab.
		return (Find) loading.groupActivity.getCurrentActivity();
	}

	private static BBS bbs(Loading loading) {
		((TabHost) loading.findViewById(R.id.tabhost)).setCurrentTab(1);
		return (BBS) loading.groupActivity.getCurrentActivity();
	}

	/** The feed's list once its first page is shown. */
	private static ListView rows(BBS bbs) {
		ListView list = ((PullToRefreshListView) bbs.findViewById(R.id.pullrefresh)).getRefreshableView();
		// More than one drawn row is required because tests tap getChildAt(1).
		AppHost.waitFor("the posts", () -> list.getAdapter() != null && list.getChildCount() > 1);
		return list;
	}

	private static String title(ListView list, int row) {
		// Returns null while the row is not drawn yet, so the waits that compare a literal with
		// this value stay false instead of throwing.
		return list.getChildCount() > row ? text(list.getChildAt(row), R.id.news_title) : null;
	}

	/** Lets the banner's timer turn one slide. */
	private static void nextSlide() {
		// 4900 ms of main-looper time is enough for the banner's timer to fire once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
	}

	private static void send(BBS_Add add, String text) {
		add.findViewById(R.id.btn_addsend).performClick();
		toast(text);
	}

	/**
	 * Builds a post record with the server's field names: content equal to the title, no picture,
	 * user "1", no likes or dislikes, and a fixed date.
	 */
	private static JsonObject post(String id, String type, String title) {
		JsonObject n = new JsonObject();
		for (String[] kv : new String[][] { { "News_id", id }, { "News_type", type }, { "News_title", title },
				{ "News_content", title }, { "News_img", "" }, { "News_uid", "1" }, { "News_up", "0" }, { "News_down", "0" },
				{ "date", "2015-04-01 10:00:00" } })
			n.addProperty(kv[0], kv[1]);
		return n;
	}

	/** The feed as the server now reports it. */
	private static JsonArray feed() {
		// Checked exceptions from the request or the parse are rethrown unchecked so callers can
		// use feed() inside assertions.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("new_type", "1");
			// Posts new_type 1 to PubUrl.News through the app's own SocketUtil and parses the
			// reply as a JSON array.
			return JsonParser.parseString(SocketUtil.post(PubUrl.News, params, null)).getAsJsonArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static JsonObject news(String id) {
		AtomicReference<JsonObject> found = new AtomicReference<>();
		// Reads through StubServer.edit without changing anything; the deep copy keeps the
		// returned object apart from the live data. With no match it returns null; with duplicates
		// the last match wins.
		StubServer.edit(db -> db.getAsJsonArray("news").forEach(n -> {
			if (n.getAsJsonObject().get("News_id").getAsString().equals(id))
				found.set(n.getAsJsonObject().deepCopy());
		}));
		return found.get();
	}

	private static int closedPort() {
		// Port 0 lets the system pick a free port; the socket closes when the try block ends, so
		// nothing listens there afterwards.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
