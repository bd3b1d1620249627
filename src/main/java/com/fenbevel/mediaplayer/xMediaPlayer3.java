/*
 * Plays one program at a time, using the native SmartPlayer handle for live streams (MPType
 * PLAY_LIVE) and the Android MediaPlayer for files, and shows a mini control bar for whatever is
 * playing. All state is static and shared across the process, so callers fill MPUrl, MPType,
 * MPTitle and MPLogo and then call Start, ReStart, Pause or Suspend. The constructor must run
 * first, because it creates libPlayer, both players, the image loader and the stored context that
 * every static method uses. mCurrentState links the pieces: Start and ReStart set it to playing,
 * Pause and Suspend change it, and ShowMiniPlayer shows or removes the bar from it.
 */
package com.fenbevel.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daniulive.smartplayer.EventHandeV2;
import com.daniulive.smartplayer.SmartPlayerJniV2;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbevel.util.PubUrl;
import com.fenbevel.xcapp.R;

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class xMediaPlayer3 {

	/**
	 * Created by the constructor and set to null by release, so a new instance is needed before
	 * the static methods can use it again.
	 */
	public static io.vov.vitamio.MediaPlayer mMediaPlayer = null;
	public static MediaPlayer xmMediaPlayer = null;

	private static File saveDir;

	/**
	 * Native handle returned by SmartPlayerOpen, with 0 meaning none is open; InitAndSetConfig
	 * closes the old one before opening another, and Pause closes it and sets 0.
	 */
	private static long playerHandle = 0;

	private static SmartPlayerJniV2 libPlayer = null;

	/**
	 * These flags are private and never assigned in this class, so playback always runs unmuted,
	 * without low latency, with fast startup and without the hardware decoder.
	 */
	private static boolean isMute = false;
	private static boolean isLowLatency = false;
	private static boolean isFastStartup = true;
	private static boolean isHardwareDecoder = false;

	/**
	 * True only while the native handle has been started and not yet stopped; Start's VOD path
	 * uses it to stop the live stream first.
	 */
	private static Boolean isPlaying = false;
	
	public static String MPFID;	// id
	public static String MPUrl;	// play url
	public static int MPType;// 1: live, 2: video file
	public static String MPPID;	// program id
	public static String MPTitle;
	public static String MPContent;
	public static String MPLogo;

	public static final int PLAY_LIVE = 1; 
	public static final int PLAY_VOD = 2; 
	
	public static final int STATE_ERROR              = -1;
    public static final int STATE_IDLE               = 0;
    public static final int STATE_PREPARING          = 1;
    public static final int STATE_PREPARED           = 2;
    public static final int STATE_PLAYING            = 3;
    public static final int STATE_PAUSED             = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public static final int STATE_SUSPEND = 6;
	public static final int STATE_RESUME = 7;
	public static final int STATE_SUSPEND_UNSUPPORTED = 8;
    
	/**
	 * Read by ShowMiniPlayer, which shows the bar only in STATE_PLAYING; the vitamio completion
	 * listener sets STATE_PLAYBACK_COMPLETED.
	 */
	public static int mCurrentState = STATE_IDLE;
	public static int mTargetState  = STATE_IDLE;
    
    /**
     * currentPlay holds the last seek target in milliseconds; isperson stays true while the user
     * drags the seek bar, so the timer does not move the thumb under the finger.
     */
    static int currentPlay = 0;
    static boolean isperson;
    
    /**
     * Stored by the constructor; InitAndSetConfig opens the native handle with its application
     * context.
     */
    private static Context context;
    
    /**
     * The process-wide ImageLoader singleton; ShowMiniPlayer loads logos with it, so it needs the
     * constructor to have run.
     */
    private static ImageLoader imageLoader = null;

    static {
        // Runs once when the class loads, so the native library is present before any
        // SmartPlayerJniV2 call.
        System.loadLibrary("SmartPlayer");
    }

	private io.vov.vitamio.MediaPlayer.OnCompletionListener mCompletionListener =
		new io.vov.vitamio.MediaPlayer.OnCompletionListener() {  
	    @Override  
	    public void onCompletion(io.vov.vitamio.MediaPlayer mp) {
	    	mCurrentState = STATE_PLAYBACK_COMPLETED;
	    }};
	    
    private io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private io.vov.vitamio.MediaPlayer.OnCompletionListener mOnCompletionListener;
    private io.vov.vitamio.MediaPlayer.OnPreparedListener mOnPreparedListener;   
    private io.vov.vitamio.MediaPlayer.OnErrorListener mOnErrorListener;  
    /**
     * Returns true, reporting the error as handled, and leaves mCurrentState unchanged.
     */
    private io.vov.vitamio.MediaPlayer.OnErrorListener mErrorListener =
    	new io.vov.vitamio.MediaPlayer.OnErrorListener() {
	    @Override
		public boolean onError(io.vov.vitamio.MediaPlayer mp, int framework_err, int impl_err) {
			return true;
		}
	};
    private io.vov.vitamio.MediaPlayer.OnInfoListener mOnInfoListener;   
    private io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
    	new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(io.vov.vitamio.MediaPlayer mp, int percent) {
				
			}
	};    
    /**
     * Only logs the what and extra codes; returning true marks the info as handled.
     */
    private io.vov.vitamio.MediaPlayer.OnInfoListener mInfoListener =
        new io.vov.vitamio.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
                Log.d("onInfo: (%d, %d)", what, extra);
                return true;
            }
	};
	
	io.vov.vitamio.MediaPlayer.OnPreparedListener mPreparedListener =
		new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
		public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
			Log.d("onPrepared");
			// Once the vitamio player is prepared it starts immediately through ReStart, which
			// for PLAY_LIVE starts the native player through Start.
			ReStart();
		}
	};

	/**
	 * Each construction replaces every shared static: the cache folder is created when missing,
	 * and a new JNI wrapper, image loader setup and both players are made.
	 */
	public xMediaPlayer3(Context mcontext) {
		saveDir = new File(PubUrl.CachePath);
		if(!saveDir.exists())
		    saveDir.mkdirs();

	    context = mcontext;
        libPlayer = new SmartPlayerJniV2();
        
        // RGB_565 uses 2 bytes per pixel instead of 4, so a 200 by 200 logo takes 80,000 bytes
        // rather than 160,000.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
    	ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
			.defaultDisplayImageOptions(options)
			.memoryCache(new WeakMemoryCache());
    	ImageLoaderConfiguration config = builder.build();
    	imageLoader = ImageLoader.getInstance();
    	imageLoader.init(config);
	    
        mMediaPlayer = new io.vov.vitamio.MediaPlayer(context.getApplicationContext(), false);
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        mMediaPlayer.setOnErrorListener(mErrorListener);
        mMediaPlayer.setOnInfoListener(mInfoListener);

        xmMediaPlayer = new MediaPlayer();  		
        // The music stream makes the media volume keys control file playback.
        xmMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * When playing, this reuses the bar already under anchorView or inflates and attaches a new
	 * one, then refreshes the title, logo and progress on every call; in any other state it
	 * removes the bar. For example, two calls while playing add the bar once, and the second call
	 * refreshes its text and swaps its timer.
	 */
	public static void ShowMiniPlayer(ViewGroup anchorView, final Context context) {
		if (mCurrentState == STATE_PLAYING) {
			LinearLayout mInView = (LinearLayout) anchorView.findViewById(R.id.MiniPlayer);
			if (mInView == null) {
				LayoutInflater mInflater = (LayoutInflater) context
		                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with a null root drops the layout params of the XML root, so wmParams
				// below supplies the width, height and bottom rule.
				mInView = (LinearLayout) mInflater.inflate(R.layout.miniplayer, null);
			    // 创建布局容器
		        RelativeLayout.LayoutParams wmParams = new RelativeLayout.LayoutParams(
		        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		        // The bottom rule takes effect only when anchorView is a RelativeLayout.
		        wmParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		        anchorView.addView(mInView, wmParams);
				// The bar's progress timer ends with the bar: when it is removed or its screen goes.
				mInView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
					public void onViewAttachedToWindow(View v) {
					}

					public void onViewDetachedFromWindow(View v) {
						Timer timer = (Timer) v.findViewById(R.id.player_bar).getTag();
						if (timer != null) timer.cancel();
					}
				});
		        
				final ImageButton player_btn = (ImageButton) mInView.findViewById(R.id.player_btn);
				// The bar is built only while playing, so it starts with the pause icon.
				player_btn.setBackgroundResource(R.drawable.puasebtn);
		        player_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						if (xMediaPlayer.mCurrentState == STATE_PLAYING) {
							xMediaPlayer.Pause();
							player_btn.setBackgroundResource(R.drawable.playbtn);
						} else {
							xMediaPlayer.ReStart();
							player_btn.setBackgroundResource(R.drawable.puasebtn);
						}
					}
		        });
			}
	        TextView title = (TextView) mInView.findViewById(R.id.player_title);
			ImageView logo = (ImageView) mInView.findViewById(R.id.player_logo);
			// Clearing the old logo first keeps the previous program's image from showing while
			// displayImage loads the new one asynchronously.
			logo.setImageDrawable(null);
	        title.setText(xMediaPlayer.MPTitle);
	        imageLoader.displayImage(xMediaPlayer.MPLogo, logo);
	        
	        final SeekBar seekBar = (SeekBar)mInView.findViewById(R.id.player_bar); 
			// A live stream has no position to show, so its seek bar is hidden and it gets no
			// timer.
			if (MPType == PLAY_LIVE) {
	        	seekBar.setVisibility(View.GONE);
	        } else {
	        	seekBar.setVisibility(View.VISIBLE);
				// MPType is never PLAY_LIVE in this branch, so the max always comes from
				// xmMediaPlayer's duration in milliseconds, once it plays (while it prepares the
				// duration is not known; the timer sets it then).
				if (MPType == PLAY_LIVE) {
					seekBar.setMax((int) mMediaPlayer.getDuration());
				} else if (xmMediaPlayer.isPlaying()) {
					seekBar.setMax(xmMediaPlayer.getDuration());
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onStopTrackingTouch(SeekBar seekBar) {	
						// Progress is in milliseconds because the bar's max comes from
						// getDuration.
						currentPlay = seekBar.getProgress();
						if (MPType == PLAY_LIVE ) {
							mMediaPlayer.seekTo(currentPlay);
						} else {
							xmMediaPlayer.seekTo(currentPlay);
						}
						// Clearing the flag after the seek lets the timer update the bar again.
						isperson = false;				
					}
	
					public void onStartTrackingTouch(SeekBar seekBar) {	
						isperson = true;
					}
	
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {			
					}
				});  
				 
				// Set on the shared vitamio player each time, replacing the previous listener; it
				// resumes that player once a seek finishes.
				mMediaPlayer.setOnSeekCompleteListener(new io.vov.vitamio.MediaPlayer.OnSeekCompleteListener() {							
					@Override
					public void onSeekComplete(io.vov.vitamio.MediaPlayer m) {
						m.start();
					}
				});
				
				//定时器记录播放进度
				Timer mTimer = new Timer();
				// One Timer per bar: a later call replaces the bar's earlier one.
				if (seekBar.getTag() != null) ((Timer) seekBar.getTag()).cancel();
				seekBar.setTag(mTimer);
				// A delay of 0 makes the first update run at once; later runs come at fixed
				// intervals on the Timer's own thread.
				mTimer.schedule(new TimerTask(){
					@Override
					public void run() {	
						MediaPlayer player = xmMediaPlayer;
						if (isperson) {
							return;
						} else if (MPType == PLAY_LIVE || player == null || !player.isPlaying()) {
							return;
						} else {
							// This runs on the timer thread every 900 ms, copying the duration and
							// the playback position in milliseconds into the bar.
							seekBar.setMax(player.getDuration());
							seekBar.setProgress(player.getCurrentPosition());
						}
					}
				}, 0, 900);  //每900毫秒执行一次
			}
		} else {
			// Removing the bar detaches it, and the attach listener then cancels its timer.
			LinearLayout mInView = (LinearLayout) anchorView.findViewById(R.id.MiniPlayer);
			if (mInView != null) {
				anchorView.removeView(mInView);
			}					
		}
	}
	
	/**
	 * MPUrl must be set before calling, since equalsIgnoreCase is called on it; an empty URL
	 * returns with nothing stopped or started.
	 */
	public static void Start() {
		
		if (MPUrl.equalsIgnoreCase("")) {return;}
		// Live streams go through the native SmartPlayer handle, and VOD goes through the Android
		// MediaPlayer; each path first stops what the other plays. The vitamio player is only
		// stopped here.
		if (MPType == PLAY_LIVE ) {
			if (xmMediaPlayer.isPlaying()) {
				xmMediaPlayer.stop();
			}
			Log.i("play", "Start playback stream++");
			// Replaces any earlier native handle with a fresh one set to MPUrl.
			InitAndSetConfig();
	        
			libPlayer.SmartPlayerSetSurface(playerHandle, null);
			libPlayer.SmartPlayerSetAudioOutputType(playerHandle, 0);
	        
			if(isMute) {
				int mute = isMute ? 1 : 0;
				libPlayer.SmartPlayerSetMute(playerHandle, mute);
			}
	        
			if(isHardwareDecoder) {
				Log.i("play", "check isHardwareDecoder: " + isHardwareDecoder);

				int hwChecking = 0;
				// The decoder check result is only logged and does not change the path taken.
				hwChecking = libPlayer.SetSmartPlayerVideoHWDecoder(playerHandle, (isHardwareDecoder ? 1 : 0));
				Log.i("play", "[daniulive] hwChecking: " + hwChecking);
			}
	        
			libPlayer.SmartPlayerSetLowLatencyMode(playerHandle, (isLowLatency ? 1 : 0));
	              
			libPlayer.SmartPlayerSetRotation(playerHandle, 0);
	        
			// On a nonzero result the handle stays open and isPlaying and mCurrentState keep their
			// earlier values.
			int iPlaybackRet = libPlayer.SmartPlayerStartPlay(playerHandle);
			if(iPlaybackRet != 0) {
				Log.e("play", "StartPlayback strem failed..");
				return;
			} else {
				// isPlaying and the state become playing only when the native start returns 0.
				isPlaying = true;
				mCurrentState = STATE_PLAYING;
				Log.i("play", "Start playback stream--");
			}
		} else {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			if (isPlaying) {
				libPlayer.SmartPlayerStopPlay(playerHandle);
				isPlaying = false;
			}
			
			// reset returns the player to the idle state; without it, setDataSource on a player
			// that has already been prepared throws IllegalStateException.
			xmMediaPlayer.reset();
			
			try {
				xmMediaPlayer.setDataSource(MPUrl);
				xmMediaPlayer.setOnPreparedListener(preparedListener);
				// prepareAsync returns at once and preparedListener starts playback later, yet the
				// state is set to playing now, so the mini bar can appear before the duration is
				// known; if any call here throws, the error is only printed and the state is left
				// unchanged.
				xmMediaPlayer.prepareAsync(); 
				mCurrentState = STATE_PLAYING;			
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}			
	}
	
	/**
	 * Shared by every VOD start, so each prepared source begins playing as soon as it is ready.
	 */
	static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {  
        @Override  
        public void onPrepared(MediaPlayer mp) { 
        	mp.start();
        }
	};
	
	/**
	 * For live streams, resuming goes through Start, which reconnects on a new handle; for files,
	 * start continues from the paused position. mTargetState becomes STATE_PLAYING in every case.
	 */
	public static void ReStart() {
		if (isInPlaybackState()) {
			if (MPType == PLAY_LIVE) {
				Start();
				mCurrentState = STATE_PLAYING;
			} else {
				xmMediaPlayer.start();
				mCurrentState = STATE_PLAYING;
			}
		}
		mTargetState = STATE_PLAYING;
	}
	
	/**
	 * For files, this pauses only a player that is playing but records STATE_PAUSED anyway; if the
	 * live path fails to start or stop, the early return leaves both mCurrentState and
	 * mTargetState unchanged.
	 */
	public static void Pause() {
		if(isInPlaybackState()) {
			// For live streams, pausing opens a fresh native handle (which stops and closes the
			// playing one), starts it, then stops and closes it. Afterwards playerHandle is 0 and
			// isPlaying is false, so resuming goes through Start to open a new handle.
			if (MPType == PLAY_LIVE) {
				Log.i("play", "Start playback stream++");
				InitAndSetConfig();
		        
				libPlayer.SmartPlayerSetSurface(playerHandle, null);
				libPlayer.SmartPlayerSetAudioOutputType(playerHandle, 0);
		        
				if(isMute) {
					int mute = isMute ? 1 : 0;
					libPlayer.SmartPlayerSetMute(playerHandle, mute);
				}
		        
				if(isHardwareDecoder) {
					Log.i("play", "check isHardwareDecoder: " + isHardwareDecoder);

					int hwChecking = 0;
					hwChecking = libPlayer.SetSmartPlayerVideoHWDecoder(playerHandle, (isHardwareDecoder ? 1 : 0));
					Log.i("play", "[daniulive] hwChecking: " + hwChecking);
				}
		        
				libPlayer.SmartPlayerSetLowLatencyMode(playerHandle, (isLowLatency ? 1 : 0));
		              
				libPlayer.SmartPlayerSetRotation(playerHandle, 0);
		        
				int iPlaybackRet = libPlayer.SmartPlayerStartPlay(playerHandle);
				if(iPlaybackRet != 0) {
					Log.e("play", "StartPlayback strem failed..");
					return;
				} else {
					isPlaying = true;
					Log.i("play", "Start playback stream--");
				}
				
				// 停止播放
				if(isPlaying) {
					Log.i("play", "Stop playback stream++");
					// If stopping fails, the return leaves isPlaying true and the handle open.
					int iRet = libPlayer.SmartPlayerStopPlay(playerHandle);
					if(iRet != 0) {
						Log.e("play", "SmartPlayerStopPlay strem failed..");
						return;
					} else {
						// Setting 0 after closing stops InitAndSetConfig from stopping and closing
						// this handle a second time.
						libPlayer.SmartPlayerClose(playerHandle);
						playerHandle = 0;
					}
		        
				}
		        
				isPlaying = false;
				Log.i("play", "Stop playback stream--");
			} else {
				if (xmMediaPlayer.isPlaying()) {
					xmMediaPlayer.pause();
				}
			}
			
			mCurrentState = STATE_PAUSED;
		}
		mTargetState = STATE_PAUSED;
	}

	/**
	 * Releases both Java players but not the native handle; release sets STATE_IDLE, and that is
	 * then overwritten. mTargetState is kept because release gets false.
	 */
	public static void Suspend() {
		if (isInPlaybackState()) {
			release(false);
			mCurrentState = STATE_SUSPEND_UNSUPPORTED;
		}
	}

    protected static boolean isInPlaybackState() {
    	// Always true, so the guards in ReStart, Pause and Suspend pass in every state.
    	return true;
    }

    /**
     * Each player is reset, released and set to null, so a second call does nothing;
     * cleartargetstate decides whether mTargetState also returns to idle.
     */
    private static void release(boolean cleartargetstate) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState  = STATE_IDLE;
            }
        }
        if (xmMediaPlayer != null) {
            xmMediaPlayer.reset();
            xmMediaPlayer.release();
            xmMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState  = STATE_IDLE;
            }
        }
    }
	
	private static void InitAndSetConfig() {
		// The handle opened before is stopped and closed first. A zero handle means the open
		// failed. All configuration is skipped in that case, but callers still go on to use
		// playerHandle.
		if (playerHandle != 0) {
			libPlayer.SmartPlayerStopPlay(playerHandle);
			libPlayer.SmartPlayerClose(playerHandle);
		}
		// The application context outlives any activity, so the native handle keeps no screen
		// alive.
		playerHandle = libPlayer.SmartPlayerOpen(context.getApplicationContext());
        
        if(playerHandle == 0) {
            Log.e("play", "surfaceHandle with nil..");
        } else {
            // Each new handle gets its own event callback object.
            libPlayer.SetSmartPlayerEventCallbackV2(playerHandle, new EventHandeV2());

            libPlayer.SmartPlayerSetBuffer(playerHandle, 1000);

            libPlayer.SmartPlayerSetFastStartup(playerHandle, isFastStartup ? 1 : 0);
            
            // enable snapshot feature
            libPlayer.SmartPlayerSaveImageFlag(playerHandle, 1);
            
            // A null URL is only logged and no URL is set, yet the handle stays open and callers
            // still try to start it.
            if(MPUrl == null) {
            	Log.e("play", "playback URL with NULL...");
            } else {
	            libPlayer.SmartPlayerSetUrl(playerHandle, MPUrl);
            }
        }
	}
}
