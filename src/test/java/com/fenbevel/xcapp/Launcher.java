package com.fenbevel.xcapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, for a person to look at: the replacement server, the launcher
 * intent, the splash's three seconds, and a PNG in target/ of each screen reached.
 * Run with: mvn test -Dtest=Launcher (the default test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	@Test
	public void start() throws Exception {
		Activity welcome = AppHost.launch();
		save(welcome, "1-welcome.png");
		Loading loading = (Loading) AppHost.afterSplash(welcome);
		Activity find = loading.groupActivity.getCurrentActivity();
		final LinearLayout columns = (LinearLayout) find.findViewById(R.id.gz_kind1);
		AppHost.waitFor("Find's columns", () -> columns.getChildCount() > 0);
		final ImageView first = (ImageView) columns.findViewById(R.id.find_iv_xb1);
		AppHost.waitFor("the columns' pictures", () -> first.getDrawable() != null);
		save(loading, "2-loading-find.png");
	}

	private static void save(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels;
		int h = a.getResources().getDisplayMetrics().heightPixels;
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File f = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Launcher: saved " + f.getAbsolutePath());
	}
}
