/*
 * Manages one PLMediaPlayer through a process-wide shared instance, hands out a SurfaceView for
 * display, and turns SDK callbacks into calls on the plugin's listener interfaces. initMediaPlayer
 * stores the path and AVOptions and returns the view. The player itself is only built when Android
 * creates that view's surface, which runs prepare and starts asynchronous preparation. Once
 * prepared, listeners get onReady and onPrepared. start, pause and stop then act on the current
 * player, and release tears it down and gives up audio focus. Each listener lives in one field, so
 * a setter replaces the previous listener.
 */
package com.dorrobex.qiniuLive.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorrobex.qiniuLive.common.OnMediaPlayerEventListener;
import com.dorrobex.qiniuLive.common.OnMediaStateListener;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;

import java.io.IOException;

public class MediaPlayerManager {

    /**
     * Null until the first surfaceCreated and again after release; each new surfaceCreated
     * replaces it.
     */
    private PLMediaPlayer mMediaPlayer;
    /**
     * Also serves as the token the delayed audio-focus task compares against; release sets it to
     * null.
     */
    private SurfaceView mSurfaceView;
    private String mVideoPath;
    /**
     * Built once per initMediaPlayer and reused for every player that prepare creates, including
     * after the surface is recreated.
     */
    private AVOptions mAVOptions;
    private OnMediaPlayerPrepareListener mPrepareListener;
    private OnMediaStateListener mListener;
    private OnMediaPlayerEventListener mOnMPEventListener;
    private AudioManager audioManager;
    /**
     * Last size reported by surfaceChanged, together with mSurfaceHeight.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private static MediaPlayerManager instance;

    private MediaPlayerManager() {

    }

    /**
     * Creates the instance on first call and returns that same object afterwards, so every caller
     * shares these fields and the one player.
     */
    public static MediaPlayerManager obtain() {
        if (instance == null) {
            instance = new MediaPlayerManager();
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Path from the most recent initMediaPlayer, or null before the first call.
     */
    public String getVideoPath() {
        return mVideoPath;
    }

    /**
     * Playback does not begin here: the returned view must be attached so Android creates its
     * surface, which triggers prepare. A second call replaces the stored view and options, but the
     * existing player stays until the next prepare or release.
     */
    public View initMediaPlayer(final Context context, int prepareTimeout, int readTimeout,
                                boolean isLiveStreaming, String videoPath, int codec) {
        mVideoPath = videoPath;
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(new SurfaceCallback(context, videoPath));
        mAVOptions = new AVOptions();
        mAVOptions.setInteger("timeout", prepareTimeout);
        // readTimeout is never applied.
        mAVOptions.setInteger("live-streaming", isLiveStreaming ? 1 : 0);
        mAVOptions.setInteger("mediacodec", codec);
        // Audio focus is requested one second later on the main thread, unless release() or another
        // initMediaPlayer has replaced this view by then.
        final SurfaceView surfaceView = mSurfaceView;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mSurfaceView != surfaceView) {
                    return;
                }
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // Passing a null listener means this class gets no focus-change callbacks.
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        }, 1000);
        return mSurfaceView;
    }

    /**
     * In this class the state listener is only told when prepare throws, always with state 5.
     */
    public void setOnMediaStateListener(OnMediaStateListener listener) {
        mListener = listener;
    }

    /**
     * Only detaches the display: the player is neither paused nor released, and stays in place
     * until the next surfaceCreated or release().
     */
    public void releaseWithoutStop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * Runs on each surfaceCreated, so a recreated surface builds a fresh PLMediaPlayer and
     * releases the old one.
     */
    private void prepare(Context context, String videoPath) {
        try {
            // Releasing first ensures a recreated surface never leaves the old native player alive
            // beside the new one.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = new PLMediaPlayer(context, mAVOptions);
            // Listener fields are read when the callback fires, so listeners set after
            // initMediaPlayer still receive it; onReady fires before onPrepared.
            mMediaPlayer.setOnPreparedListener(new PLOnPreparedListener() {

                @Override
                public void onPrepared(int value) {
                    if (mOnMPEventListener != null) {
                        mOnMPEventListener.onReady();
                    }
                    if (mPrepareListener != null) {
                        mPrepareListener.onPrepared();
                    }
                }
            });
            mMediaPlayer.setOnCompletionListener(new PLOnCompletionListener() {

                @Override
                public void onCompletion() {
                }
            });
            // Codes without a case reach no listener. For example, -3 calls onIoError, while -4
            // becomes onError(10).
            mMediaPlayer.setOnErrorListener(new PLOnErrorListener() {

                @Override
                public boolean onError(int errorCode) {
                    if (mOnMPEventListener != null) {
                        // map player SDK error codes to the plugin's own codes
                        switch (errorCode) {
                            case -4:
                                mOnMPEventListener.onError(10);
                                break;

                            case -2008:
                                mOnMPEventListener.onError(12);
                                break;

                            case -9527:
                                mOnMPEventListener.onError(13);
                                break;

                            case -3:
                                mOnMPEventListener.onIoError();
                                break;

                            case -1:
                                mOnMPEventListener.onUnknownError();
                                break;

                            case -2:
                                mOnMPEventListener.onError(17);
                                break;

                            case -4410:
                                mOnMPEventListener.onError(14);
                                break;

                            case -2003:
                                mOnMPEventListener.onError(16);
                                break;

                            default:
                                break;
                        }
                    }

                    return false;
                }
            });
            // Only what is checked; extra is ignored. 701 and 702 map to start and stop buffering,
            // 3 to the first video frame, 10002 to the first audio frame.
            mMediaPlayer.setOnInfoListener(new PLOnInfoListener() {

                @Override
                public void onInfo(int what, int extra) {
                    if (mOnMPEventListener != null) {
                        switch (what) {
                            case 10002:
                                mOnMPEventListener.onFirstAudioFramePlayed();
                                break;

                            case 701:
                                mOnMPEventListener.onStartBuffering();
                                break;

                            case 702:
                                mOnMPEventListener.onStopBuffering();
                                break;

                            case 1:
                                mOnMPEventListener.unknown();
                                break;

                            case 3:
                                mOnMPEventListener.onFirstVideoFrameRendered();
                                break;

                            default:
                                break;
                        }
                    }
                }
            });
            mMediaPlayer.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(int percent) {

                }
            });
            // PARTIAL_WAKE_LOCK keeps the CPU awake during playback; the application context keeps
            // the lock from holding the caller's context.
            mMediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mMediaPlayer.setDataSource(videoPath);
            mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            // Returns at once; readiness arrives later through the prepared listener set above.
            mMediaPlayer.prepareAsync();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onPlayState(5);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onPlayState(5);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onPlayState(5);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onPlayState(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnMPEventListener != null) {
                mOnMPEventListener.unknown();
            }
        }
    }

    /**
     * Does nothing before the first surface exists. Otherwise onPlaying is reported as soon as
     * start() returns, not from an SDK callback.
     */
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            if (mOnMPEventListener != null) {
                mOnMPEventListener.onPlaying();
            }
        }
    }

    /**
     * Like start: onPause is reported right after the call, whatever the player's state.
     */
    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (mOnMPEventListener != null) {
                mOnMPEventListener.onPause();
            }
        }
    }

    /**
     * Pauses rather than stops the SDK player, so it stays prepared until release(); only the
     * reported event differs from pause().
     */
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
            if (mOnMPEventListener != null) {
                mOnMPEventListener.onStop();
            }
        }
    }

    /**
     * Nulling the view first makes a still-pending audio-focus task see a different view and skip.
     * Focus is abandoned only when a player existed. Listeners and the shared instance are kept.
     */
    public void release() {
        mSurfaceView = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            // audio focus is only requested after a delay, so it may not be set yet
            if (audioManager != null) {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    public void setOnMediaPlayerPrepareListener(OnMediaPlayerPrepareListener l) {
        mPrepareListener = l;
    }

    /**
     * Single hook fired from the SDK prepared callback, after OnMediaPlayerEventListener.onReady.
     */
    public interface OnMediaPlayerPrepareListener {

        void onPrepared();

    }

    /**
     * Tied to one initMediaPlayer call: it keeps that call's context and path, so a recreated
     * surface prepares the same path again. As an inner class it writes the manager's fields.
     */
    public class SurfaceCallback implements SurfaceHolder.Callback {

        private Context mContext;
        private String videoPath;

        public SurfaceCallback(Context context, String videoPath) {
            mContext = context;
            this.videoPath = videoPath;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            prepare(mContext, videoPath);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Only records the size; the player is neither resized nor re-prepared here.
            mSurfaceWidth = width;
            mSurfaceHeight = height;
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    /**
     * Read at each callback, so it may be set before or after initMediaPlayer; null turns these
     * event callbacks off.
     */
    public void setOnMediaPlayerEventListener(OnMediaPlayerEventListener listener) {
        mOnMPEventListener = listener;
    }

}
