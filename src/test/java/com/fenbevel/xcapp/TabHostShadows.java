package com.fenbevel.xcapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host shadows (registered in robolectric.properties) that let Loading's tabs run as on a device:
 * Robolectric's own TabHost shadow only records the specs and starts no tab activity, and its
 * Activity shadow reports no parent for activities a LocalActivityManager embeds.
 */
public final class TabHostShadows {
	private TabHostShadows() {
	}

	/** The real TabHost runs (its tabs start their activities in Loading's LocalActivityManager). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Likewise for the tab specs. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** LocalActivityManager launches through ActivityThread, which asks this; there is no SDK sandbox here. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** getParent() of an embedded (tab) activity is the activity that embeds it. */
	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		@RealObject
		Activity real;

		@Override
		@Implementation
		protected Activity getParent() {
			Activity set = super.getParent();
			return set != null ? set : (Activity) ReflectionHelpers.getField(real, "mParent");
		}
	}
}
