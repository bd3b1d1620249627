// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (the live-stream player). The real one decodes
// with bundled native libraries; this stand-in hands every call on to the host's
// android.media.MediaPlayer and passes the host's callbacks back to the Vitamio-style listeners.
package io.vov.vitamio;

import java.io.IOException;

import android.content.Context;
import android.net.Uri;

public class MediaPlayer {
	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(MediaPlayer mp);
	}

	private final android.media.MediaPlayer host;

	/** preferHWDecoder has no meaning for the host player; it chooses its own decoder. */
	public MediaPlayer(Context ctx, boolean preferHWDecoder) {
		host = new android.media.MediaPlayer();
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		// Vitamio opens streams through its own native code, while this stub hands the uri to the
		// host player, so a stream type that only Vitamio plays, such as RTMP, fails here.
		host.setDataSource(context, uri);
	}

	public void prepareAsync() {
		host.prepareAsync();
	}

	public void start() {
		host.start();
	}

	public void pause() {
		host.pause();
	}

	public void stop() {
		host.stop();
	}

	public void reset() {
		host.reset();
	}

	public void release() {
		host.release();
	}

	public boolean isPlaying() {
		return host.isPlaying();
	}

	public long getDuration() {
		return host.getDuration();
	}

	public long getCurrentPosition() {
		return host.getCurrentPosition();
	}

	public void seekTo(long msec) {
		host.seekTo((int) msec);
	}

	public void setOnCompletionListener(final OnCompletionListener l) {
		host.setOnCompletionListener(l == null ? null : new android.media.MediaPlayer.OnCompletionListener() {
			public void onCompletion(android.media.MediaPlayer mp) {
				l.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener l) {
		host.setOnErrorListener(l == null ? null : new android.media.MediaPlayer.OnErrorListener() {
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				return l.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnBufferingUpdateListener(final OnBufferingUpdateListener l) {
		host.setOnBufferingUpdateListener(l == null ? null : new android.media.MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				l.onBufferingUpdate(MediaPlayer.this, percent);
			}
		});
	}

	public void setOnInfoListener(final OnInfoListener l) {
		host.setOnInfoListener(l == null ? null : new android.media.MediaPlayer.OnInfoListener() {
			// The what and extra codes are the host player's own, passed on unchanged rather than
			// mapped to Vitamio's info codes.
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				return l.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnPreparedListener(final OnPreparedListener l) {
		host.setOnPreparedListener(l == null ? null : new android.media.MediaPlayer.OnPreparedListener() {
			public void onPrepared(android.media.MediaPlayer mp) {
				l.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnSeekCompleteListener(final OnSeekCompleteListener l) {
		host.setOnSeekCompleteListener(l == null ? null : new android.media.MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(android.media.MediaPlayer mp) {
				l.onSeekComplete(MediaPlayer.this);
			}
		});
	}
}
