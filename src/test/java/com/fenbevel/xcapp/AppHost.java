package com.fenbevel.xcapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenbevel.mediaplayer.xMediaPlayer;
import com.fenbevel.stubserver.StubServer;
import com.fenbevel.util.PubUrl;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Does the host's part for tests: the replacement server (once per JVM, its data reset for each
 * start), starting the app the way a user does (as a new process), following screens and waiting
 * for the app's background threads; and the few things every test does by hand (texts, toasts, touches).
 */
public final class AppHost {
	private static int port = -1;

	private AppHost() {
	}

	/** Starts the replacement server once, points the JVM's http proxy at it, resets its data. */
	public static synchronized void serve() {
		try {
			if (port < 0) port = StubServer.start(0);
			StubServer.useAsProxy(port);
			StubServer.reset();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Clears the statics a new process of the app starts without (login, Wi-Fi flag, BBS flag, word list, player state). */
	public static void freshProcess() {
		PubUrl.IsLogin = false;
		PubUrl.user = null;
		PubUrl.IsWiFi = true;
		PubUrl.ShowBBS = false;
		PubUrl.KeyWords = new String[] {};
		xMediaPlayer.mCurrentState = xMediaPlayer.STATE_IDLE;
	}

	/** Saves the login Welcome restores at start: the seed's zhangsan (photo u1.png, phone 13800000001) as user userId. */
	public static void savedLogin(String userId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
				.putBoolean("Regtion", false).putString("user_id", userId).putString("user_account", "zhangsan")
				.putString("user_photo", "u1.png").putString("user_phone", "13800000001").commit();
	}

	/** As a new process: fresh statics, serves, then starts the launcher intent's activity (Welcome), as a tap on its icon does. */
	public static Activity launch() {
		freshProcess();
		serve();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", launcher);
		return build(launcher);
	}

	/** Lets the splash's three seconds pass and returns the screen it opened (Loading). */
	public static Activity afterSplash(Activity welcome) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return follow(welcome);
	}

	/** The whole start: launcher, splash, Loading with its tabs. */
	public static Loading start() {
		return (Loading) afterSplash(launch());
	}

	/**
	 * Builds and shows the next activity that {@code from} started; a tab child's starts go
	 * through its parent (Loading), so those are looked up there.
	 */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null && from.getParent() != null)
			next = shadowOf(from.getParent()).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
		return build(next);
	}

	/** Runs the main looper and waits (10 s at most) until the app's background work makes cond true. */
	public static void waitFor(String what, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Hands a finished screen's result to the screen that started it, as Android does. */
	public static void returnResult(Activity finished, Activity starter) {
		assertTrue(finished.isFinishing());
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the TextView id in v. */
	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id on screen a. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the latest toast reads text, then clears it so that the next wait needs a new toast. */
	public static void toast(String text) {
		waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** A finger on v at x: down at the first y, moving through the next, up at the last (one y: down only). */
	public static void touch(View v, float x, float... ys) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, x, ys[i], 0));
		}
	}

	private static Activity build(Intent intent) {
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Robolectric's own TabHost and TabSpec shadows only pretend (no tab content, no child
	 * activities); these empty ones (named, like TabActivities, in robolectric.properties) let the real TabHost run
	 * Loading's tabs through its LocalActivityManager.
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * LocalActivityManager starts tab activities through ActivityThread internals Robolectric
	 * lacks; this hands them to Robolectric's ActivityController instead, as Android does for a
	 * host that is only created: the child is created and started with the host as its parent,
	 * and restarted when its tab is chosen again with FLAG_ACTIVITY_CLEAR_TOP.
	 */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<? extends Activity> c = started.get(id);
			if (c != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
					|| !intent.filterEquals(c.getIntent()))) {
				c.stop().destroy();
				c = null;
			}
			if (c == null) {
				c = Robolectric.buildActivity(activityClass(intent), intent);
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(Activity.class, c.get(), "mParent", parent);
				shadowOf(c.get()).setParent(parent); // Robolectric answers getParent() from its shadow
				ReflectionHelpers.setField(Activity.class, c.get(), "mEmbeddedID", id);
				c.create().start().postCreate(null);
				started.put(id, c);
			}
			current = c.get();
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}
	}
}
