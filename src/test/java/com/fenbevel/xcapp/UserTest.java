/*
 * Drives the app through Robolectric as a user would, starting each test with AppHost.start() and
 * moving between tabs and screens by clicks, taps and AppHost.follow on the activity each screen
 * starts. Results are checked in views, toasts, the UserInfo shared preferences, the PubUrl
 * statics (IsLogin, user, IsWiFi) and the StubServer's data. Tests that need extra server rows add
 * them with StubServer.edit before opening the screen that reads them. The helpers at the bottom
 * build on each other: loginScreen opens the login from the User tab, submit fills and sends it,
 * and logInOn waits for success and passes the result back through Loading.
 */
package com.fenbevel.xcapp;

import static com.fenbevel.xcapp.AppHost.text;
import static com.fenbevel.xcapp.AppHost.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.fenbevel.pulldownview.PullToRefreshListView;
import com.fenbevel.stubserver.StubServer;
import com.fenbevel.util.PubUrl;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Service and User tabs, run from the app's start on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
	// Service tab: the grid of service links; a cell opens its link
	@Test
	public void serviceCellOpensItsLink() {
		// Tab index 3 is the Service tab; tab() idles the main looper so the switched-to activity
		// is current before the cast.
		Service service = (Service) tab(AppHost.start(), 3);
		GridView grid = (GridView) service.findViewById(R.id.item2);
		// The grid fills from the server asynchronously, so the test waits until all three links
		// are laid out; getChildAt(0) could return null before then.
		AppHost.waitFor("the service links", () -> grid.getChildCount() == 3);
		View cell = grid.getChildAt(0);
		assertEquals("天气预报", text(cell, R.id.ItemTitle));
		ImageView icon = (ImageView) cell.findViewById(R.id.ItemImage);
		AppHost.waitFor("the link's icon", () -> icon.getDrawable() != null);
		// Position 0 goes through the grid's item listener, and next() then takes the view intent
		// it started from the application's queue.
		grid.performItemClick(cell, 0, 0);
		Intent open = next();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://radio-api.example/Wap/weather.html", open.getDataString());
	}

	// Log in: the User tab shows the name and photo, the login is kept in UserInfo
	@Test
	public void logInShowsNameAndPhoto() {
		Loading loading = AppHost.start();
		User user = (User) tab(loading, 4);
		ImageView photo = (ImageView) user.findViewById(R.id.iv_photo);
		// The photo's drawable from before login is kept so the wait below notices any new image,
		// whatever the placeholder is.
		Drawable unknown = photo.getDrawable();
		logIn(loading, "zhangsan", "123456");
		assertEquals("zhangsan", text(user, R.id.tv_nickname));
		// The comparison is by identity, because the photo loads after the nickname has been set.
		AppHost.waitFor("the user's photo", () -> photo.getDrawable() != unknown);
		SharedPreferences info = prefs();
		assertEquals("1", info.getString("user_id", ""));
		assertEquals("u1.png", info.getString("user_photo", ""));
		// The default passed to getBoolean is true, so a false result shows the login wrote the
		// flag itself.
		assertFalse(info.getBoolean("Regtion", true));
	}

	// Login errors: empty field, wrong password
	@Test
	public void logInRefusesEmptyFieldsAndWrongPassword() {
		UserLogin login = loginScreen(AppHost.start());
		// The password is a single space and the empty-field toast is still expected, so
		// whitespace-only input counts as empty.
		submit(login, "zhangsan", " ");
		toast("用户名或者密码不能为空");
		submit(login, "zhangsan", "654321");
		toast("登录失败，用户名或者密码不正确");
		// After both refusals the login screen stays open and the global login flag stays false.
		assertFalse(login.isFinishing());
		assertFalse(PubUrl.IsLogin);
	}

	// Register (incomplete, mismatched, taken name), then the new account logs in
	@Test
	public void registerThenLogIn() {
		Loading loading = AppHost.start();
		UserLogin login = loginScreen(loading);
		login.findViewById(R.id.RegButton).performClick();
		UserReg reg = (UserReg) AppHost.follow(login);
		// The same registration screen is reused for all four attempts: missing phone, mismatched
		// passwords, the taken name zhangsan, then valid input.
		register(reg, "wangwu", "", "abc123", "abc123");
		toast("资料填写不完整");
		register(reg, "wangwu", "13800000003", "abc123", "abc124");
		toast("密码和确认密码不匹配");
		register(reg, "zhangsan", "13800000003", "abc123", "abc123");
		toast("注册失败,用户名已存在或网络异常");
		register(reg, "wangwu", "13800000003", "abc123", "abc123");
		toast("注册成功");
		// Success finishes only the registration screen, which leaves the login screen open
		// underneath for logInOn.
		assertTrue(reg.isFinishing());
		logInOn(login, loading, "wangwu", "abc123");
		assertEquals("wangwu", text(tab(loading, 4), R.id.tv_nickname));
	}

	// Reset a forgotten password: account check, SMS code, new password; then it logs in
	@Test
	public void resetPasswordWithSmsCode() {
		Loading loading = AppHost.start();
		UserLogin login = loginScreen(loading);
		login.findViewById(R.id.GetPwdButton).performClick();
		UserPwd pwd = (UserPwd) AppHost.follow(login);
		set(pwd, R.id.Et_Name, "zhangsan");
		set(pwd, R.id.Et_Phone, "13800000009");
		click(pwd, R.id.Btn_Back);
		// This phone does not belong to zhangsan, so the account check fails before any code step
		// appears.
		toast("验证失败,不存在用户名或者手机号");
		set(pwd, R.id.Et_Phone, "13800000001");
		click(pwd, R.id.Btn_Back);
		// The code layout becomes visible only after the server's asynchronous reply to the
		// account check.
		AppHost.waitFor("the code step", () -> pwd.findViewById(R.id.lay_inputcode).getVisibility() == View.VISIBLE);
		set(pwd, R.id.Et_Code, "0");
		click(pwd, R.id.Btn_OK);
		// A code entered before any code has been requested is refused.
		toast("验证码输入不正确");
		click(pwd, R.id.Btn_GetCode);
		toast("发送成功。");
		// Reading index 0 relies on the outbox holding only the message this test caused.
		JsonObject sms = StubServer.smsOutbox().get(0);
		assertEquals("13800000001", sms.get("phone").getAsString());
		// The regex keeps the message's final five digits, so text ending in "12345" gives
		// "12345".
		String code = sms.get("context").getAsString().replaceAll(".*?(\\d{5})$", "$1");
		set(pwd, R.id.Et_Code, "00000");
		click(pwd, R.id.Btn_OK);
		toast("验证码输入不正确");
		set(pwd, R.id.Et_Code, code);
		click(pwd, R.id.Btn_OK);
		// No wait is needed here: after a correct code the new-password layout is visible at once.
		assertEquals(View.VISIBLE, pwd.findViewById(R.id.lay_updatepwd).getVisibility());
		set(pwd, R.id.Et_Pwd, "654321");
		set(pwd, R.id.Et_Repwd, "654320");
		click(pwd, R.id.Btn_Submit);
		toast("确认密码输入不正确");
		set(pwd, R.id.Et_Repwd, "654321");
		click(pwd, R.id.Btn_Submit);
		toast("修改成功。");
		assertTrue(pwd.isFinishing());
		// Only the new password is tried, so a successful login shows the reset reached the
		// server.
		logInOn(login, loading, "zhangsan", "654321");
		assertTrue(PubUrl.IsLogin);
	}

	// Change phone and password, log out; the new password then logs in
	@Test
	public void changePhoneAndPasswordThenLogOutAndBackIn() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		user.findViewById(R.id.tv_nickname).performClick();
		// While the user is logged in, tapping the nickname opens UserUpdate instead of the login
		// screen, with the phone field filled in.
		UserUpdate update = (UserUpdate) AppHost.follow(user);
		assertEquals("13800000001", text(update, R.id.NameEditText));
		click(update, R.id.LoginButton);
		// The password field is still empty, so the update is refused.
		toast("手机号或者密码不能为空");
		set(update, R.id.NameEditText, "13900000001");
		set(update, R.id.PwdEditText, "abcdef");
		click(update, R.id.LoginButton);
		// The update runs asynchronously, and the screen finishes only once it succeeds.
		AppHost.waitFor("the update", update::isFinishing);
		assertEquals("13900000001", prefs().getString("user_phone", ""));

		// These rows are driven by tap(), which sends real touch events through the window root
		// instead of calling performClick.
		tap(user.findViewById(R.id.lay_mysetting));
		UserSetting setting = (UserSetting) AppHost.follow(user);
		click(setting, R.id.btn_loginout);
		assertFalse(PubUrl.IsLogin);
		// The default is false, so true here shows that logging out wrote the flag back.
		assertTrue(setting.getSharedPreferences("UserInfo", 0).getBoolean("Regtion", false));
		logInOn(loginScreen(loading), loading, "zhangsan", "abcdef");
		// The changed phone comes back from the server with the new login.
		assertEquals("13900000001", PubUrl.user.getUser_phone());
	}

	// Change the photo: the picker's camera answer is uploaded and then served from /File/
	@Test
	public void changePhotoUploadsIt() throws Exception {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		pickPhoto(loading, user);
		toast("上传成功");
		String name = prefs().getString("user_photo", "");
		// The upload gives the photo a new file name, stored both in UserInfo and in PubUrl.user.
		assertFalse(name.equals("u1.png"));
		assertEquals(name, PubUrl.user.getUser_photo());
		File saved = new File(PubUrl.CachePath, name);
		try (InputStream served = new URL(PubUrl.BaseUrl + "/File/" + name).openStream()) {
			// The bytes served from the stub's /File/ path must equal the locally cached copy.
			assertArrayEquals(Files.readAllBytes(saved.toPath()), served.readAllBytes());
		}
	}

	// Update errors: the server no longer has the account
	@Test
	public void updatesFailWhenTheServerRefuses() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		// The first user row is removed on the server while the app still holds the login, so
		// server-side changes fail.
		StubServer.edit(db -> db.getAsJsonArray("users").remove(0));
		pickPhoto(loading, user);
		toast("上传失败");
		user.findViewById(R.id.tv_nickname).performClick();
		UserUpdate update = (UserUpdate) AppHost.follow(user);
		set(update, R.id.PwdEditText, "abcdef");
		click(update, R.id.LoginButton);
		toast("修改失败，请检查网络");
		assertFalse(update.isFinishing());
		// Without user_id in UserInfo, the upload is expected to fail as well.
		prefs().edit().remove("user_id").commit();
		pickPhoto(loading, user);
		toast("上传失败");
	}

	// My follows (a row opens the album, pulling up asks for more), unfollow
	@Test
	public void followsOpenAnAlbumAndUnfollow() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		StubServer.edit(db -> {
			// Two follows for user 1 are added before the screen opens; with them the list is
			// expected to show three rows.
			db.getAsJsonArray("follows").add(row("uf_id", "10002", "uf_uid", "1", "uf_topid", "102"));
			db.getAsJsonArray("follows").add(row("uf_id", "10000", "uf_uid", "1", "uf_topid", "103"));
		});
		tap(user.findViewById(R.id.lay_myfocus));
		UserFocus focus = (UserFocus) AppHost.follow(user);
		PullToRefreshListView pull = (PullToRefreshListView) focus.findViewById(R.id.pullrefresh);
		ListView list = pull.getRefreshableView();
		AppHost.waitFor("the follows", () -> list.getChildCount() == 3);
		list.getChildAt(1).performClick();
		TopicDetail album = (TopicDetail) AppHost.follow(focus);
		// Row 1 is album 101, which neither added row points at (102, 103), so the row order comes
		// from the server.
		assertEquals("101", album.getIntent().getStringExtra("id"));
		// The album is ready once its title matches the tapped row's title.
		AppHost.waitFor("the album", () -> text(album, R.id.topic_title).equals(text(list.getChildAt(1), R.id.ItemTitle)));
		deleteRows(list, "follows");
	}

	// Paging: a pull-up after a failed first load loads page 1; pulling up at the end appends the next page (follows, then mail)
	@Test
	public void pullingUpAppendsTheNextPage() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		StubServer.edit(db -> {
			// 21 rows in each table make one full page of 20 plus a non-empty second page.
			for (int i = 0; i < 21; i++) {
				db.getAsJsonArray("follows").add(row("uf_id", String.valueOf(10002 + i), "uf_uid", "1", "uf_topid", "102"));
				db.getAsJsonArray("emails").add(row("id", String.valueOf(900 + i), "receiveid", "1", "content", "m" + i, "createtime", "2015-01-01 08:00:00", "flag", "0"));
			}
		});
		tap(user.findViewById(R.id.lay_myfocus));
		// Both screens are opened up front, and each pass of the loop follows the next one:
		// follows first, then mail.
		tap(user.findViewById(R.id.lay_myemail));
		String port = System.getProperty("http.proxyPort");
		for (int screen = 0; screen < 2; screen++) {
			// Setting the proxy port to 1 makes the screen's first load fail, as the awaited error
			// toast confirms; the saved port is restored right after.
			System.setProperty("http.proxyPort", "1");
			PullToRefreshListView pull = (PullToRefreshListView) AppHost.follow(user).findViewById(R.id.pullrefresh);
			ListView list = pull.getRefreshableView();
			toast("数据读取失败，请检查网络连接");
			System.setProperty("http.proxyPort", port);
			// A pull gesture after the failed load fetches page 1.
			AppHost.touch(pull, 10, 300, 280, 0, 0);
			AppHost.waitFor("page 1", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
			list.setSelection(19);
			// Row 19 is selected to reach the end of the list, and idling lets the scroll settle
			// so the next gesture counts as pulling up at the end.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			AppHost.touch(pull, 10, 300, 280, 0, 0);
			AppHost.waitFor("page 2 appended", () -> list.getAdapter().getCount() > 20);
		}
	}

	// My mail, delete a mail
	@Test
	public void mailListAndDelete() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		// The added mail is dated earlier than the row asserted at the top, so it is not expected
		// first.
		StubServer.edit(db -> db.getAsJsonArray("emails").add(row("id", "0", "receiveid", "1", "content", "m0", "createtime", "2015-02-01 08:00:00", "flag", "0")));
		tap(user.findViewById(R.id.lay_myemail));
		UserEmail mail = (UserEmail) AppHost.follow(user);
		ListView list = ((PullToRefreshListView) mail.findViewById(R.id.pullrefresh)).getRefreshableView();
		AppHost.waitFor("the mail", () -> list.getChildCount() == 3);
		assertEquals("您关注的专辑《早间新闻》已更新。", text(list.getChildAt(0), R.id.ItemContent));
		assertEquals("2015-03-02 09:00:00", text(list.getChildAt(0), R.id.ItemTitle));
		deleteRows(list, "emails");
	}

	// The mobile-data switch; the next start restores it and the login
	@Test
	public void nextStartRestoresLoginAndSwitch() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		tap(user.findViewById(R.id.lay_mysetting));
		UserSetting setting = (UserSetting) AppHost.follow(user);
		setting.findViewById(R.id.wifi_btn).performClick();
		// The default is true, so false shows the switch was saved.
		assertFalse(prefs().getBoolean("user_wifi", true));
		// A fresh start re-reads UserInfo, which restores the login, the data switch and the
		// nickname.
		User again = (User) tab(AppHost.start(), 4);
		assertTrue(PubUrl.IsLogin);
		assertFalse(PubUrl.IsWiFi);
		assertEquals("zhangsan", text(again, R.id.tv_nickname));
	}

	// Clear the cache, about us, the QR code
	@Test
	public void clearCacheAboutUsAndQrCode() {
		Loading loading = AppHost.start();
		User user = logIn(loading, "zhangsan", "123456");
		// The wait ensures the cache holds a file, so its size cannot already read "0K".
		AppHost.waitFor("the cached photo", () -> new File(PubUrl.CachePath, "u1.png").exists());
		tap(user.findViewById(R.id.lay_mysetting));
		UserSetting setting = (UserSetting) AppHost.follow(user);
		assertFalse(text(setting, R.id.hc_txt).equals("0K"));
		click(setting, R.id.lay_hc);
		assertEquals("0K", text(setting, R.id.hc_txt));
		assertFalse(new File(PubUrl.CachePath, "u1.png").exists());
		click(setting, R.id.lay_our);
		assertTrue(AppHost.follow(setting) instanceof Our);
		click(user, R.id.lay_myewm);
		assertTrue(AppHost.follow(user) instanceof ErWeiMa);
	}

	// ---- the user's hands ----

	private static Activity tab(Loading loading, int n) {
		((TabHost) loading.findViewById(R.id.tabhost)).setCurrentTab(n);
		// Idling runs the tab switch's posted work, so the group's current activity is the newly
		// chosen tab.
		shadowOf(Looper.getMainLooper()).idle();
		return loading.groupActivity.getCurrentActivity();
	}

	private static UserLogin loginScreen(Loading loading) {
		User user = (User) tab(loading, 4);
		// While logged out, tapping the nickname starts UserLogin.
		user.findViewById(R.id.tv_nickname).performClick();
		return (UserLogin) AppHost.follow(user);
	}

	private static User logIn(Loading loading, String name, String pwd) {
		logInOn(loginScreen(loading), loading, name, pwd);
		// After the result returns, the group's current activity is the User tab.
		return (User) loading.groupActivity.getCurrentActivity();
	}

	/** Logs in on an open login screen; its result goes back through Loading to the User tab. */
	private static void logInOn(UserLogin login, Loading loading, String name, String pwd) {
		submit(login, name, pwd);
		// The login screen finishes only after a successful server reply, so its result exists
		// only once this wait is over.
		AppHost.waitFor("the login", login::isFinishing);
		AppHost.returnResult(login, loading);
	}

	private static void submit(UserLogin login, String name, String pwd) {
		set(login, R.id.NameEditText, name);
		set(login, R.id.PwdEditText, pwd);
		// Both fields are filled before the click, because the click reads them.
		click(login, R.id.LoginButton);
	}

	private static void register(UserReg reg, String name, String phone, String pwd, String repwd) {
		set(reg, R.id.NameEditText, name);
		set(reg, R.id.PhoneEditText, phone);
		set(reg, R.id.PwdEditText, pwd);
		set(reg, R.id.RePwdEditText, repwd);
		// All four fields are overwritten on each call, so the previous attempt leaves nothing
		// behind.
		click(reg, R.id.RegButton);
	}

	/** Photo → picker → "拍照"; the camera answers with a thumbnail under "data". */
	private static void pickPhoto(Loading loading, User user) {
		user.findViewById(R.id.iv_photo).performClick();
		SelectPicPopupWindow picker = (SelectPicPopupWindow) AppHost.follow(user);
		click(picker, R.id.btn_take_photo);
		Intent camera = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap shot = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xFF3366CC);
		// receiveResult hands the fake camera answer to the picker as if the camera had returned;
		// returnResult then forwards the picker's own result through Loading.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		AppHost.returnResult(picker, loading);
	}

	/**
	 * Deletes the first two rows, the second tapped while the first one's reply waits (删除成功, both
	 * gone and the third row left), then the third, which the server dropped meanwhile (删除失败).
	 */
	private static void deleteRows(ListView list, String table) {
		// The third row's tag is saved to identify it after the first two are gone.
		Object third = list.getChildAt(2).findViewById(R.id.ItemTitle).getTag();
		list.getChildAt(0).findViewById(R.id.ItemDel).performClick();
		// This loop spins until the main looper has a queued message, so the second tap lands
		// while the first delete's reply is still waiting.
		while (shadowOf(Looper.getMainLooper()).isIdle())
			Thread.onSpinWait();
		list.getChildAt(1).findViewById(R.id.ItemDel).performClick();
		toast("删除成功");
		// Both deletes must land, leaving only one row.
		AppHost.waitFor("the rows to go", () -> list.getChildCount() == 1);
		assertEquals(third, list.getChildAt(0).findViewById(R.id.ItemTitle).getTag());
		// The last row of the server's table is removed, so the remaining row's delete gets a
		// failure reply.
		StubServer.edit(db -> db.getAsJsonArray(table).remove(db.getAsJsonArray(table).size() - 1));
		list.getChildAt(0).findViewById(R.id.ItemDel).performClick();
		toast("删除失败");
		// A failed delete leaves its row in the list.
		assertEquals(1, list.getChildCount());
	}

	/** A tap as the system delivers it: down and up through the window's root at the view's centre. */
	private static void tap(View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The tap goes to the view's centre: a view at (0, 100) that is 360 by 80 gives (180,
		// 140).
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, which keeps the gesture a short tap.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void click(Activity a, int id) {
		// performClick runs the click listener directly, with no touch events.
		a.findViewById(id).performClick();
	}

	/**
	 * The text is set directly, without key events.
	 */
	private static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static Intent next() {
		// Robolectric removes and returns the oldest started intent, or null when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE, and this reads the same UserInfo file the app writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0);
	}

	private static JsonObject row(String... kv) {
		JsonObject o = new JsonObject();
		// Arguments are read as key/value pairs, so row("id", "0", "flag", "0") gives
		// {"id":"0","flag":"0"}; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2)
			o.addProperty(kv[i], kv[i + 1]);
		return o;
	}
}
