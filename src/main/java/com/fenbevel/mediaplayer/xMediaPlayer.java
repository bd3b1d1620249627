/*
 * Drives one app-wide audio and video player from static methods. Callers set the MP fields and
 * call Start, which resets the player chosen by MPType and prepares the URL asynchronously;
 * playback then begins in a prepared listener. ShowMiniPlayer adds or removes a bottom control bar
 * on a screen according to mCurrentState, wiring a play/pause button, a title, a logo and, for
 * on-demand media, a seek bar refreshed by a Timer. Start, ReStart and Pause use the players
 * without null checks, so a new xMediaPlayer must be constructed before Start and again after
 * Suspend.
 */
package com.fenbevel.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import io.vov.vitamio.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Static holder for the app-wide mini player. Live streams (PLAY_LIVE) use the Vitamio player and
 * on-demand media (PLAY_VOD) uses the platform MediaPlayer. All state is static, so every
 * constructor call releases and replaces both players and the shared ImageLoader configuration.
 */
public class xMediaPlayer {
    private static Context context;
    private static ImageLoader imageLoader = null;
    private static File saveDir;
    /**
     * These describe the current media and are read by Start and ShowMiniPlayer; MPUrl must be
     * non-null before Start, which calls equalsIgnoreCase on it.
     */
    public static String MPUrl;
    public static String MPTitle;
    public static String MPLogo;
    public static String MPContent;
    public static String MPPID;
    public static String MPFID;

    /**
     * Selects the player: PLAY_LIVE uses mMediaPlayer, and any other value uses xmMediaPlayer.
     */
    public static int MPType;

    public static final int PLAY_LIVE = 1;// 直播
    public static final int PLAY_VOD = 2;// 点播

    public static io.vov.vitamio.MediaPlayer mMediaPlayer = null; // 直播
    public static MediaPlayer xmMediaPlayer = null; // 点播

    private io.vov.vitamio.MediaPlayer.OnCompletionListener mOnCompletionListener;
    private io.vov.vitamio.MediaPlayer.OnErrorListener mOnErrorListener;
    private io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private io.vov.vitamio.MediaPlayer.OnInfoListener mOnInfoListener;
    private io.vov.vitamio.MediaPlayer.OnPreparedListener mOnPreparedListener;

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
     * mCurrentState decides whether ShowMiniPlayer shows the bar and which action the play button
     * takes; mTargetState holds the last state asked for by ReStart, Pause or release(true).
     */
    public static int mCurrentState = STATE_IDLE; //当前播放状态
    public static int mTargetState = STATE_IDLE; //全局播放状态

    public xMediaPlayer(Context context) {
        saveDir = new File(PubUrl.CachePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        // The Context goes into a static field, which Start later uses to set the live player's
        // data source.
        this.context = context;
        DisplayImageOptions imgoption = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).defaultDisplayImageOptions(imgoption)
                .memoryCache(new WeakMemoryCache()).build();
        // Initializes the shared loader with the same options the category adapter uses;
        // ShowMiniPlayer loads MPLogo through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // Frees any players from an earlier construction before replacing them, resetting
        // mCurrentState to STATE_IDLE but keeping mTargetState.
        release(false);
        mMediaPlayer = new io.vov.vitamio.MediaPlayer(context.getApplicationContext(), false);
        // Java runs field initializers before the constructor body, so the listener fields
        // declared below are already set here and none of them is null.
        mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
        //监听视频播放完的代码
        mMediaPlayer.setOnCompletionListener(mCompletionListener);
        //监听视频播放准备的代码
        mMediaPlayer.setOnPreparedListener(mPreparedListener);
        //监听视频播放出错
        mMediaPlayer.setOnErrorListener(mErrorListener);

        mMediaPlayer.setOnInfoListener(mInfoListener);

        // The on-demand player gets no listeners yet; Start attaches preparedListener before each
        // prepare.
        xmMediaPlayer = new MediaPlayer();
        xmMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

    }

    //播放完成监听器
    private io.vov.vitamio.MediaPlayer.OnCompletionListener mCompletionListener =
            new io.vov.vitamio.MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(io.vov.vitamio.MediaPlayer arg0) {

                    // Only the live player reports completion here; the on-demand player has no
                    // completion listener, so its end leaves mCurrentState unchanged.
                    mCurrentState = STATE_PLAYBACK_COMPLETED;
                }
            };
    // 错误监听器
    private io.vov.vitamio.MediaPlayer.OnErrorListener mErrorListener =
            new io.vov.vitamio.MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(io.vov.vitamio.MediaPlayer mp, int framework_err, int impl_err) {

                    // Returning true marks the error as handled, so the completion listener is not
                    // called and mCurrentState is left as it was.
                    return true;
                }
            };
    // 缓冲监听器
    private io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener =
            new io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(io.vov.vitamio.MediaPlayer arg0, int percent) {
                }
            };

    // 信息监听器
    private io.vov.vitamio.MediaPlayer.OnInfoListener mInfoListener = new io.vov.vitamio.MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(io.vov.vitamio.MediaPlayer mp, int what, int extra) {
            // Vitamio's Log takes a format string, filled here with the info code and its extra
            // value.
            Log.d("onInfo: (%d, %d)", what, extra);
            return true;
        }
    };

    //准备完成监听器
    io.vov.vitamio.MediaPlayer.OnPreparedListener mPreparedListener = new io.vov.vitamio.MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(io.vov.vitamio.MediaPlayer mp) {
            Log.d("onPrepared");
            // A live stream starts playing here rather than in Start; ReStart chooses the player
            // by MPType, so MPType must still be PLAY_LIVE when preparation finishes.
            xMediaPlayer.ReStart();
        }
    };

    static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer player) {
            // Starts on-demand playback as soon as preparation finishes, without touching
            // mCurrentState, which Start already set to STATE_PLAYING.
            player.start();
        }
    };


    public static void ShowMiniPlayer(final ViewGroup anchorView, final Context context) {

        // Start sets STATE_PLAYING right after prepareAsync, so the bar appears while media is
        // still preparing. After Pause the state is STATE_PAUSED, so the next call removes the
        // bar, and its detach listener then cancels its timer.
        if (mCurrentState != STATE_PLAYING) {
            final LinearLayout mInView = (LinearLayout) anchorView.findViewById(R.id.MiniPlayer);
            if (mInView != null)
                anchorView.removeView(mInView);
        } else {
            LinearLayout mInView = (LinearLayout) anchorView.findViewById(R.id.MiniPlayer);
            // The bar is inflated once per anchor and reused afterwards; later calls only refresh
            // the title, the logo and the seek bar.
            if (mInView == null) {

                final LayoutInflater inflater = (LayoutInflater) context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                mInView = (LinearLayout) inflater.inflate(R.layout.miniplayer, null);
                // These are RelativeLayout parameters, so the bottom alignment only takes effect
                // when anchorView is a RelativeLayout.
                RelativeLayout.LayoutParams wmParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // The bar is only built while playing, so the button starts with the pause image.
                player_btn.setBackgroundResource(R.drawable.puasebtn);
                player_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle follows mCurrentState, not the player itself; Pause and
                        // ReStart act on whichever player MPType selects.
                        if (mCurrentState == STATE_PLAYING) {
                            Pause();
                            player_btn.setBackgroundResource(R.drawable.playbtn);
                        } else {
                            ReStart();
                            player_btn.setBackgroundResource(R.drawable.puasebtn);
                        }
                    }
                });
            }

            //播放标题
            final TextView title = (TextView) mInView.findViewById(R.id.player_title);
            //播放logo
            final ImageView logo = (ImageView) mInView.findViewById(R.id.player_logo);
            // Clearing the logo first keeps the previous media's picture from showing while the
            // new one loads.
            logo.setImageDrawable(null);
            title.setText(MPTitle);

            imageLoader.displayImage(MPLogo, logo);

            //进度条
            final SeekBar seekBar = (SeekBar) mInView.findViewById(R.id.player_bar);
            // Live streams get no seek bar and no progress timer.
            if (MPType == PLAY_LIVE) {
                seekBar.setVisibility(View.GONE);
            } else {
                seekBar.setVisibility(View.VISIBLE);

                // Inside this branch MPType is never PLAY_LIVE, so the max always comes from the
                // on-demand player, once it plays (while it prepares the duration is not known; the
                // timer sets it then).
                if (MPType == PLAY_LIVE)
                    seekBar.setMax((int) mMediaPlayer.getDuration());
                else if (xmMediaPlayer.isPlaying())
                    seekBar.setMax((int) xmMediaPlayer.getDuration());

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The timer fills progress from getDuration and getCurrentPosition, so the
                        // value is in milliseconds and goes straight to seekTo.
                        currentPlay = seekBar.getProgress();

                        if (MPType == PLAY_LIVE)
                            mMediaPlayer.seekTo(currentPlay);
                        else
                            xmMediaPlayer.seekTo(currentPlay);

                        // Clearing the flag lets the timer resume progress updates after the drag
                        // ends.
                        isperson = false;
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isperson = true;
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }
                });


                // Any completed seek on the live player starts it again.
                mMediaPlayer.setOnSeekCompleteListener(new io.vov.vitamio.MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(io.vov.vitamio.MediaPlayer mp) {
                        mp.start();
                    }
                });

                //每900毫秒刷新一次进度
                Timer timer = new Timer();
                // One Timer per bar: a later call replaces the bar's earlier one, and the bar
                // cancels it when it leaves its window. SeekBar.setProgress is called from the
                // timer thread.
                if (seekBar.getTag() != null) ((Timer) seekBar.getTag()).cancel();
                seekBar.setTag(timer);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Copied to a local so the null check and the calls below see the same
                        // player, even if release sets the field to null meanwhile.
                        MediaPlayer player = xmMediaPlayer;
                        // Skip the update while the user drags, so the thumb does not jump under
                        // their finger, and while no on-demand player plays (preparing, or released).
                        if (!isperson) {
                            if (MPType != PLAY_LIVE && player != null && player.isPlaying()) {
                                seekBar.setMax(player.getDuration());
                                seekBar.setProgress(player.getCurrentPosition());
                            }
                        }
                    }
                }, 0, 900);
            }
        }
    }

    /**
     * These are shared by every bar's timer and seek listener: isperson is true while the user
     * drags a thumb, and currentPlay keeps the last position sought, in milliseconds.
     */
    static boolean isperson = false;
    static int currentPlay = 0;

    public static void Start() {

        // An empty URL is ignored and leaves the state unchanged, while a null one throws
        // NullPointerException.
        if (MPUrl.equalsIgnoreCase("")) return;

        // Before one player is prepared, the other is stopped if it is playing, so only one source
        // plays at a time.
        if (MPType == PLAY_LIVE) {
            if (xmMediaPlayer.isPlaying()) {
                xmMediaPlayer.stop();
            }

            // reset returns the player to its idle state, which setDataSource requires, whatever
            // the player was doing before.
            mMediaPlayer.reset();
            try {
                Uri videoURI = Uri.parse(MPUrl);
                mMediaPlayer.setDataSource(context, videoURI);
                mMediaPlayer.prepareAsync();
                // The state becomes STATE_PLAYING before preparation ends, and playback itself
                // starts in mPreparedListener. If setDataSource or prepareAsync throws, the trace
                // is printed and the state is left unchanged.
                mCurrentState = STATE_PLAYING;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }

            xmMediaPlayer.reset();
            try {
                xmMediaPlayer.setDataSource(MPUrl);
                xmMediaPlayer.setOnPreparedListener(preparedListener);
                xmMediaPlayer.prepareAsync();
                // As on the live path, the state is marked playing now, and preparedListener
                // starts the player once it is prepared.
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

    protected static boolean isInPlaybackState() {
        // Always true, so ReStart, Pause and Suspend never skip their player calls.
        return true;
    }

    /**
     * Frees both players and leaves both fields null, so afterwards Start, ReStart and Pause throw
     * NullPointerException until a new xMediaPlayer is constructed; cleartargetstate also resets
     * mTargetState to STATE_IDLE.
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

        if (xmMediaPlayer != null) {

            xmMediaPlayer.reset();
            xmMediaPlayer.release();
            xmMediaPlayer = null;

            mCurrentState = STATE_IDLE;
            if (cleartargetstate) {
                mTargetState = STATE_IDLE;
            }
        }
    }

    public static void ReStart() {
        // Calls start on the player that MPType chooses; both the play button and
        // mPreparedListener, once a live stream is prepared, come through here.
        if (isInPlaybackState()) {
            if (MPType == PLAY_LIVE) {
                mMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            } else {
                xmMediaPlayer.start();
                mCurrentState = STATE_PLAYING;
            }
        }
        mTargetState = STATE_PLAYING;
    }

    public static void Pause() {
        if (isInPlaybackState()) {
            if (MPType == PLAY_LIVE) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                }
            } else {
                if (xmMediaPlayer.isPlaying()) {
                    xmMediaPlayer.pause();
                }
            }
            // The state becomes STATE_PAUSED even when the player was not playing, for example
            // while it was still preparing.
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    public static void Suspend() {
        if (isInPlaybackState()) {
            // Suspending frees both players rather than pausing them, so resuming means
            // constructing a new xMediaPlayer and calling Start again.
            release(false);
            mCurrentState = STATE_SUSPEND_UNSUPPORTED;
        }
    }
}
