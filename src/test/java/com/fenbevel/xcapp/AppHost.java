package com.fenbevel.xcapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenbevel.stubserver.StubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for tests: the replacement server (once per JVM, its data reset for each
 * start), starting the app the way a user does, following screens and waiting for the app's
 * background threads.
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

	/** Serves, then starts the activity of the app's launcher intent (Welcome), as a tap on its icon does. */
	public static Activity launch() {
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

	private static Activity build(Intent intent) {
		try {
			Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
