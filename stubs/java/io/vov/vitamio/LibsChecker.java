// Stand-in for Vitamio's LibsChecker, which checks that the native decoder libraries are unpacked
// before a screen goes on. This stand-in plays through the host's android.media.MediaPlayer, which
// needs no libraries, so they are always present.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
	public static boolean checkVitamioLibs(Activity ctx) {
		return Vitamio.isInitialized(ctx);
	}
}
