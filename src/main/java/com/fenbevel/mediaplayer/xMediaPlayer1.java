/*
 * Drives one shared Vitamio player through static state and shows a mini player bar, with title,
 * logo, play/pause button and seek bar, at the bottom of a given view group. The constructor must
 * run before the static methods: it stores the context, sets up the shared image loader and builds
 * the player with its listeners. Start loads MPUrl and prepares it asynchronously, and onPrepared
 * calls ReStart to begin playback. ShowMiniPlayer adds or removes the bar according to
 * mCurrentState, and a 900 ms timer copies the playback position into the seek bar.
 */
package com.fenbevel.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.utils.Log;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class xMediaPlayer1 {
	/**
	 * Set by the constructor and used by Start as the context for setDataSource.
	 */
	private static Context context;
	public static MediaPlayer mMediaPlayer = null;
	private static File saveDir;
	/**
	 * True while the user drags the seek bar, so the timer tasks leave the bar's progress alone
	 * until the drag ends.
	 */
	static boolean isperson;
	static int currentPlay = 0;

	public static String MPTitle;
	public static String MPLogo;
	public static int MPType;
	public static String MPContent;
	public static String MPUrl;
	public static String MPPID;
	public static String MPFID;

	public static final int PLAY_LIVE = 1;
	public static final int PLAY_VOD = 2;

	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_PREPARING = 1;
	public static final int STATE_PREPARED = 2;
	public static final int STATE_PLAYING = 3;
	public static final int STATE_PAUSED = 4;
	public static final int STATE_PLAYBACK_COMPLETED = 5;
	public static final int STATE_SUSPEND = 6;
	public static final int STATE_RESUME = 7;
	public static final int STATE_SUSPEND_UNSUPPORTED = 8;

	/**
	 * mCurrentState records what this class last did to the player, and mTargetState what was last
	 * requested; ReStart reads the old target to decide whether to rewind.
	 */
	public static int mCurrentState = STATE_IDLE;
	public static int mTargetState = STATE_IDLE;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	private static ImageLoader imageLoader = null;

	/**
	 * When nothing plays, any existing bar is removed; when playing, a bar is built only if none
	 * is found by id. Each playing call then refreshes the title and logo, so calling it
	 * repeatedly is fine.
	 */
	public static void ShowMiniPlayer(final ViewGroup anchorView,
			final Context context) {

		if (mCurrentState != STATE_PLAYING) {
			LinearLayout mInView = (LinearLayout) anchorView
					.findViewById(R.id.MiniPlayer);
			if (mInView != null) {
				anchorView.removeView(mInView);
			}
		} else {
			LinearLayout mInView = (LinearLayout) anchorView
					.findViewById(R.id.MiniPlayer);

			if (mInView == null) {

				mInView = (LinearLayout) ((LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.miniplayer, null);

				RelativeLayout.LayoutParams wmParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The bar fills the anchor's width and, in a RelativeLayout, sits at its bottom.
				wmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				anchorView.addView(mInView, wmParams);
				// The bar's progress timer ends with the bar: when it is removed or its screen goes.
				mInView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					public void onViewAttachedToWindow(View v) {
					}

					public void onViewDetachedFromWindow(View v) {
						((Timer) v.findViewById(R.id.player_bar).getTag()).cancel();
					}
				});

				final ImageButton player_btn = (ImageButton) mInView
						.findViewById(R.id.player_btn);
				final SeekBar seekBar = (SeekBar) mInView
						.findViewById(R.id.player_bar);

				// The bar's range is the media duration in milliseconds, cast to int, so progress
				// and seekTo share that unit; while the player prepares it is not known, and the
				// timer sets it once playback runs.
				if (mMediaPlayer.isPlaying())
					seekBar.setMax((int) mMediaPlayer.getDuration());
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar arg0) {
						// Dropping the thumb at progress 30000 seeks to 30000 ms, 30 s in, and
						// clears isperson so the timer updates the bar again.
						currentPlay = seekBar.getProgress();
						mMediaPlayer.seekTo(currentPlay);
						isperson = false;
					}

					@Override
					public void onStartTrackingTouch(SeekBar arg0) {
						isperson = true;
					}

					@Override
					public void onProgressChanged(SeekBar arg0, int arg1,
							boolean arg2) {
					}
				});

				// Every finished seek starts the player, so dragging the bar while paused resumes
				// playback; each new bar sets this listener again on the shared player.
				mMediaPlayer
						.setOnSeekCompleteListener(new io.vov.vitamio.MediaPlayer.OnSeekCompleteListener() {
							@Override
							public void onSeekComplete(io.vov.vitamio.MediaPlayer m) {
								m.start();
							}
						});

				// The bar is only built while playing, so it starts with the pause icon.
				player_btn.setBackgroundResource(R.drawable.puasebtn);

				// Updates the seek bar with the playback position unless the user is dragging it or
				// nothing plays (preparing, or released); the bar holds its timer as its tag
				Timer timer = new Timer();
				seekBar.setTag(timer);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						MediaPlayer player = mMediaPlayer;
						if (!isperson && player != null && player.isPlaying()) {
							seekBar.setMax((int) player.getDuration());
							seekBar.setProgress((int) player
									.getCurrentPosition());
						}
					}
				}, 0, 900);

				player_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (xMediaPlayer.mCurrentState == STATE_PLAYING) {
							xMediaPlayer.Pause();
							player_btn.setBackgroundResource(R.drawable.playbtn);

						} else {
							xMediaPlayer.ReStart();
							player_btn
									.setBackgroundResource(R.drawable.puasebtn);

							// Each resume schedules a new 900 ms timer in place of the bar's
							// earlier one, so one timer updates the bar.
							((Timer) seekBar.getTag()).cancel();
							Timer timer = new Timer();
							seekBar.setTag(timer);
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									MediaPlayer player = mMediaPlayer;
									if (!isperson && player != null && player.isPlaying()) {
										seekBar.setMax((int) player.getDuration());
										seekBar.setProgress((int) player
												.getCurrentPosition());
									}
								}
							}, 0, 900);
						}
					}
				});
			}

			final TextView title = (TextView) mInView
					.findViewById(R.id.player_title);
			final ImageView logo = (ImageView) mInView
					.findViewById(R.id.player_logo);

			// Clearing first keeps the previous logo from showing while the new one loads.
			logo.setImageDrawable(null);
			
			title.setText(xMediaPlayer.MPTitle);

			imageLoader.displayImage(xMediaPlayer.MPLogo, logo);	

		}
	}

	/**
	 * The cache directory is created only if it does not exist yet.
	 */
	public xMediaPlayer1(final Context context) {
		saveDir = new File(PubUrl.CachePath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}

		xMediaPlayer1.context = context;

		// RGB_565 stores 2 bytes per pixel instead of 4, and the weak memory cache lets cached
		// bitmaps be collected under memory pressure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(options).memoryCache(
				new WeakMemoryCache());

		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		// The listener fields are initialised before this constructor body runs, so none of them
		// is null when it is attached here.
		mMediaPlayer = new MediaPlayer(context.getApplicationContext(), false);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnInfoListener(mInfoListener);
	}

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// Once the state is no longer STATE_PLAYING, the next ShowMiniPlayer call removes the
			// bar.
			mCurrentState = STATE_PLAYBACK_COMPLETED;
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			// Reports every error as handled and leaves mCurrentState unchanged.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.d("onInfo: (%d, %d)", what, extra);
			return true;
		}
	};

	MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d("onPrepared");
			// Start does not change mTargetState, so this starts playback and rewinds to 0 unless
			// Pause was the last request.
			xMediaPlayer1.ReStart();
		}
	};

	/**
	 * An empty MPUrl does nothing, and a null MPUrl or any failing player call ends quietly in the
	 * catch. The state becomes STATE_PLAYING right after prepareAsync, before preparation ends, so
	 * the bar already shows while the player prepares.
	 */
	public static void Start() {
		try {
			if (!MPUrl.equalsIgnoreCase("")) {
				mMediaPlayer.reset();
				Uri uri = Uri.parse(MPUrl);
				mMediaPlayer.setDataSource(context, uri);
				mMediaPlayer.prepareAsync();
				mCurrentState = STATE_PLAYING;
				mMediaPlayer.seekTo(0L);
			}
		} catch (Exception e) {
			return;
		}

	}

	public static void ReStart() {
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			// A start after Start (from onPrepared) seeks to the beginning; resuming after Pause
			// goes on from where it paused.
			if (mTargetState != STATE_PAUSED)
				mMediaPlayer.seekTo(0L);
		}
		// Set only after the check above, which needs the earlier target.
		mTargetState = STATE_PLAYING;
	}

	public static void Pause() {
		if (isInPlaybackState()) {
			// pause is called only on a running player, but the state becomes STATE_PAUSED either
			// way.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * Afterwards mMediaPlayer is null until the constructor runs again; the timer tasks check for
	 * null and skip.
	 */
	public static void Suspend() {
		if (isInPlaybackState()) {
			release(false);
			mCurrentState = STATE_SUSPEND_UNSUPPORTED;
		}
	}

	protected static boolean isInPlaybackState() {
		// Returns true, so the checks in ReStart, Pause and Suspend always pass.
		return (true);
	}

	/**
	 * Suspend passes false, so the requested target state survives the release.
	 */
	private static void release(boolean cleartargetstate) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;

			mCurrentState = STATE_IDLE;
			if (cleartargetstate) {
				mTargetState = STATE_IDLE;
			}
		}
	}
}
