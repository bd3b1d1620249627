// Stand-in for the Vitamio player library's entry class (io.vov.vitamio.Vitamio). The real library
// unpacks native decoders on first run; here the host (android.media.MediaPlayer) does the decoding,
// so there is nothing to unpack and the library always counts as initialised.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {
	public static boolean isInitialized(Context ctx) {
		return true;
	}
}
