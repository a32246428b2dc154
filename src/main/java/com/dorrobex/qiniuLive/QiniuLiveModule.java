/*
 * Connects script calls to a live-streaming/RTC SDK and to a media player. Each jsmethod_ method
 * reads its arguments from a UZModuleContext and calls StreamingManager or MediaPlayerManager,
 * both fetched through obtain() on every call. It answers with a small JSON object through
 * uzContext.success. Streaming goes through setStreamingProfile, which needs a pushUrl or the JSON
 * stored by requestStreamJson, then startStream and stopStream, and ends with destroyStream, which
 * clears the view and the stored JSON. The fields streamPreView and mPlayerView stop a second view
 * from being created until teardown clears them, and listener methods keep their uzContext to send
 * repeated events through it.
 */
package com.dorrobex.qiniuLive;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrobex.qiniuLive.common.OnMediaPlayerEventListener;
import com.dorrobex.qiniuLive.common.OnMediaStreamEventListener;
import com.dorrobex.qiniuLive.floatwindow.FloatWindow;
import com.dorrobex.qiniuLive.player.MediaPlayerManager;
import com.dorrobex.qiniuLive.streaming.StreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCMediaStreamingManager;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiniuLiveModule extends UZModule {

    public static String TAG = "QiniuLiveModule";
    /**
     * Holds the stream settings string: either the response body stored by requestStreamJson or
     * the pushUrl read by setStreamingProfile. Only destroyStream resets it to null, so a later
     * setStreamingProfile must get a fresh value.
     */
    private String requestStreamJson;
    /**
     * Player view built by initPMediaPlayer. While it is non-null, initPMediaPlayer returns at
     * once. resetPlayerRect, removePlayView and insertPlayView act on it, and release sets it back
     * to null.
     */
    private View mPlayerView;
    /**
     * Preview view returned by StreamingManager.initStream. While it is non-null,
     * setStreamingProfile does nothing. addRemoteView needs it to be set, and destroyStream
     * removes it and sets it to null.
     */
    private View streamPreView;
    /**
     * Written by initPMediaPlayer from its fixed argument. insertPlayView reads its own arguments
     * instead of this field.
     */
    private boolean fixed;
    /**
     * Written by initPMediaPlayer from its fixedOn argument and passed to insertViewToCurWindow in
     * that same call.
     */
    private String fixedOn;
    /**
     * Float window from the latest addFloatWindow. It is replaced on each call, and both
     * addFloatWindow and release remove it first when its isShow flag is set.
     */
    private FloatWindow mFloatWindow = null;

    public QiniuLiveModule(UZWebView webView) {
        super(webView);
    }

    /**
     * Initializes the RTC streaming SDK with the application context, not the module's context,
     * and always answers status true.
     */
    public void jsmethod_initStreamingEnv(final UZModuleContext uzContext) {
        RTCMediaStreamingManager.init(getContext().getApplicationContext(), 0);
        callback(uzContext, true);
    }

    /**
     * Fetches the stream settings with a POST and stores the body in the requestStreamJson field,
     * where setStreamingProfile picks it up. On success the script gets {"streamJson": body}. If
     * requestUrl is missing or empty, nothing is sent back at all, not even status false.
     */
    public void jsmethod_requestStreamJson(final UZModuleContext uzContext) {
        final String requestUrl = uzContext.optString("requestUrl");
        if (!TextUtils.isEmpty(requestUrl)) {

            HttpURLConnection httpConn = null;
            try {
                // A malformed URL throws here and lands in the catch below, which leads to status
                // false.
                URL url = new URL(requestUrl);
                httpConn = (HttpURLConnection) url.openConnection();
                // No request body is written. The POST carries only the URL.
                httpConn.setRequestMethod("POST");
                httpConn.setConnectTimeout(5000);
                httpConn.setReadTimeout(10000);
                // The request runs on the calling thread and waits up to 5000 ms to connect and
                // 10000 ms per read. Any exception is printed and the script gets status false.
                int code = httpConn.getResponseCode();
                // Only an HTTP 200 response is read. Any other status gives the script status
                // false.
                if (code == 200) {
                    // The declared length sets the size of the read buffer, not the size of the
                    // body. For example, a Content-Length of 300 gives 300-byte chunks, and a
                    // longer body is still read in full.
                    int len = httpConn.getContentLength();
                    // A length of zero or less (for example -1 when the server sends no
                    // Content-Length) falls back to a 16384-byte buffer.
                    if (len <= 0) {
                        len = 16384;
                    }
                    InputStream is = httpConn.getInputStream();
                    byte[] data = new byte[len];
                    // The body is read to its end, whatever chunks it comes in; the callback
                    // fires only when it is not empty.
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    int count;
                    try {
                        while ((count = is.read(data)) != -1) {
                            body.write(data, 0, count);
                        }
                    } finally {
                        is.close();
                    }
                    if (body.size() > 0) {
                        // ByteArrayOutputStream.toString() decodes the bytes with the platform
                        // default charset.
                        requestStreamJson = body.toString();
                        callback(uzContext, requestStreamJson);
                        // Returning here skips the status-false callback below, while the finally
                        // block still disconnects.
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpConn != null) {
                    httpConn.disconnect();
                }
            }
            // Reached after an exception, a status other than 200, or an empty body, so the script
            // gets exactly one answer per non-empty requestUrl.
            callback(uzContext, false);
        }
    }

    /**
     * Builds the push stream and its preview from the stored JSON or from pushUrl, then places the
     * preview in the window and answers status true. It sends no answer when a preview already
     * exists or when neither a stored value nor a pushUrl is present.
     */
    public void jsmethod_setStreamingProfile(final UZModuleContext uzContext) {

        if (streamPreView != null) {
            return;
        }
        // A stream JSON fetched earlier by requestStreamJson takes precedence. pushUrl is read
        // only when no JSON has been stored since the last destroyStream.
        if (TextUtils.isEmpty(requestStreamJson)) {
            requestStreamJson = uzContext.optString("pushUrl");
        }
        if (!TextUtils.isEmpty(requestStreamJson)) {
            // videoQuality stays null when there is no videoStream object, and becomes an empty
            // string when the object lacks the key, because org.json optString returns "" for a
            // missing key.
            JSONObject videoStream = uzContext.optJSONObject("videoStream");
            String videoQuality = null;
            if (videoStream != null) {
                videoQuality = videoStream.optString("videoQuality");
            }
            JSONObject faceObj = uzContext.optJSONObject("face");
            // Without a face object, the FaceBeauty values stay as constructed.
            StreamingManager.FaceBeauty faceBeauty = new StreamingManager.FaceBeauty();
            if (faceObj != null) {
                faceBeauty.enable = faceObj.optBoolean("beautify", false);
                faceBeauty.beautyLevel = (float) faceObj.optDouble("setBeautify", 0);
                faceBeauty.redden = (float) faceObj.optDouble("setRedden", 0);
                faceBeauty.whiten = (float) faceObj.optDouble("setWhiten", 0);
            }
            // Defaults of "medium" and "ratio_16_9" apply both when previewSetting is absent and
            // when it lacks either key.
            String previewSizeLevel = "medium";
            String previewSizeRatio = "ratio_16_9";
            JSONObject previewSetting = uzContext.optJSONObject("previewSetting");
            if (previewSetting != null) {
                previewSizeLevel = previewSetting.optString("previewSizeLevel", "medium");
                previewSizeRatio = previewSetting.optString("previewSizeRatio", "ratio_16_9");
            }
            int x = 0, y = 0;
            // Width and height default to the string "-1". parseCssPixel turns that into -1, the
            // value RelativeLayout uses for MATCH_PARENT, so a missing rect, w or h fills the parent.
            String w = String.valueOf(-1), h = String.valueOf(-1);
            JSONObject rect = uzContext.optJSONObject("rect");
            if (rect != null) {
                // x and y become the layout margins as they are, without the dip-to-pixel
                // conversion used by addRemoteView and resetPlayerRect.
                x = rect.optInt("x");
                y = rect.optInt("y");
                w = rect.optString("w", w);
                h = rect.optString("h", h);
            }
            /**
             * 编码尺寸
             */
            String videoEncodeHeight = uzContext.optString("videoEncodeHeight");
            // May be null when the script sends no remoteWindowRect array. It is passed to
            // initStream as it is.
            JSONArray remoteWindowRect = uzContext.optJSONArray("remoteWindowRect");

            // Camera position defaults to "front" when videoCapture or its cameraPosition key is
            // missing.
            StreamingManager streamingManager = StreamingManager.obtain();
            String videoCaptureCameraPosition = "front";
            JSONObject videoCapture = uzContext.optJSONObject("videoCapture");
            if (videoCapture != null) {
                videoCaptureCameraPosition = videoCapture.optString("cameraPosition", "front");
            }
            // initStream receives all the gathered settings plus the stream string and returns the
            // view that is inserted below. The result is stored at once, so a repeated call
            // returns at the guard above.
            streamPreView = streamingManager.initStream(getContext(), faceBeauty, requestStreamJson, remoteWindowRect, previewSizeLevel, previewSizeRatio, videoQuality, videoEncodeHeight, videoCaptureCameraPosition);
            int realW, realH;
            // Sizes are CSS pixels: "auto", "320" or "320px".
            realW = UZUtility.parseCssPixel(w);
            realH = UZUtility.parseCssPixel(h);
            // parseCssPixel results are used as layout sizes directly, so a width of "320" gives a
            // 320-pixel-wide view.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realW, realH);
            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;
            // These locals shadow the fixedOn and fixed fields, which keep the values last set by
            // initPMediaPlayer.
            String fixedOn = uzContext.optString("fixedOn");
            boolean fixed = uzContext.optBoolean("fixed");
            insertViewToCurWindow(streamPreView, layoutParams, fixedOn, fixed);
            callback(uzContext, true);
        }

    }

    /**
     * Switches the camera through the manager without answering the script.
     */
    public void jsmethod_toggleCamera(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.toggleCamera();
    }

    public void jsmethod_startStream(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        // The script gets the boolean returned by startStreaming as its status.
        boolean isSuccess = streamingManager.startStreaming();
        if (isSuccess) {
            callback(uzContext, true);
        } else {
            callback(uzContext, false);
        }
    }

    public void jsmethod_stopStream(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.stopStreaming();
        callback(uzContext, true);
    }

    /**
     * Tears the stream down and resets module state so setStreamingProfile can run again. It
     * destroys the stream, removes the preview and nulls streamPreView, so the guard in
     * setStreamingProfile passes. It then nulls requestStreamJson, so a new fetch or pushUrl is
     * needed, and calls clearData. The answer is always status true.
     */
    public void jsmethod_destroyStream(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.destroyStream();
        removeViewFromCurWindow(streamPreView);
        streamPreView = null;
        requestStreamJson = null;
        streamingManager.clearData();
        callback(uzContext, true);
    }

    public void jsmethod_configConference(final UZModuleContext uzContext) {
        String videoEncodingSizeRatio = uzContext.optString("videoEncodingSizeRatio");
        RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO sizeRatio;
        // Only the exact string "ratio16_9" selects 16:9. Any other value, including a missing
        // one, gives 4:3.
        if ("ratio16_9".equals(videoEncodingSizeRatio)) {
            sizeRatio = RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9;
        } else {
            sizeRatio = RTCConferenceOptions.VIDEO_ENCODING_SIZE_RATIO.RATIO_4_3;
        }
        int videoEncodingSize = uzContext.optInt("videoEncodingSize");
        // map the requested height to the SDK's encoding size index
        int realEncodeSize;
        // Maps a height to an index. For example, 720 gives 3, while an unlisted value such as
        // 360, or a missing one read as 0, gives 0, the same as 240.
        switch (videoEncodingSize) {
            case 240:
                realEncodeSize = 0;
                break;
            case 480:
                realEncodeSize = 1;
                break;
            case 544:
                realEncodeSize = 2;
                break;
            case 720:
                realEncodeSize = 3;
                break;
            case 1088:
                realEncodeSize = 4;
                break;
            default:
                realEncodeSize = 0;
                break;
        }
        JSONObject videoBitrateRange = uzContext.optJSONObject("videoBitrateRange");
        // These defaults apply only when videoBitrateRange is absent. If the object is present but
        // lacks from or to, optInt gives 0 for that bound.
        int from = 100000;
        int to = 300000;
        if (videoBitrateRange != null) {
            from = videoBitrateRange.optInt("from");
            to = videoBitrateRange.optInt("to");
        }
        int fps = uzContext.optInt("fps", 20);

        StreamingManager streamingManager = StreamingManager.obtain();
        // The i-th rect or ratio below applies to the i-th remote window. Each FrameLayout carries
        // its RTCVideoWindow as its view tag.
        ArrayList<FrameLayout> remoteWindows = streamingManager.getRemoteWindows();
        JSONArray mixOverlayRectArray = uzContext.optJSONArray("mixOverlayRectArray");
        if (mixOverlayRectArray != null) {
            for (int i = 0; i < mixOverlayRectArray.length(); i++) {
                // Rects beyond the remote windows are skipped.
                if (i >= remoteWindows.size()) {
                    break;
                }
                JSONObject tmpObj = mixOverlayRectArray.optJSONObject(i);
                if (tmpObj != null) {
                    int x = tmpObj.optInt("x");
                    int y = tmpObj.optInt("y");
                    int w = tmpObj.optInt("w");
                    int h = tmpObj.optInt("h");
                    RTCVideoWindow remoteWindow = (RTCVideoWindow) remoteWindows.get(i).getTag();
                    // Absolute overlay rects arrive in dip and are converted to pixels before they
                    // reach the window.
                    x = UZUtility.dipToPix(x);
                    y = UZUtility.dipToPix(y);
                    w = UZUtility.dipToPix(w);
                    h = UZUtility.dipToPix(h);
                    remoteWindow.setAbsoluteMixOverlayRect(x, y, w, h);
                }
            }
        }

        JSONArray ratioArray = uzContext.optJSONArray("mixOverlayRatios");
        if (ratioArray != null) {
            for (int i = 0; i < ratioArray.length(); i++) {
                // Ratios beyond the remote windows are skipped, as the rects above.
                if (i >= remoteWindows.size()) {
                    break;
                }
                // Ratios are handed on as floats with no dip conversion, because they are
                // fractions rather than lengths.
                JSONObject tmpObj = ratioArray.optJSONObject(i);
                RTCVideoWindow remoteWindow = (RTCVideoWindow) remoteWindows.get(i).getTag();
                double x = tmpObj.optDouble("x");
                double y = tmpObj.optDouble("y");
                double w = tmpObj.optDouble("w");
                double h = tmpObj.optDouble("h");
                remoteWindow.setRelativeMixOverlayRect((float) x, (float) y, (float) w, (float) h);
            }
        }
        // The manager gets the encoding settings after the per-window overlay rects are set, and
        // the answer is always status true.
        streamingManager.configConference(sizeRatio, realEncodeSize, from, to, fps);
        callback(uzContext, true);
    }

    public void jsmethod_startConference(final UZModuleContext uzContext) {
        String userId = uzContext.optString("userId");
        String roomName = uzContext.optString("roomName");
        String roomToken = uzContext.optString("roomToken");
        // All three of userId, roomName and roomToken must be non-empty. Otherwise the script gets
        // status false and the manager is not called.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomName) || TextUtils.isEmpty(roomToken)) {
            callback(uzContext, false);
        } else {
            StreamingManager streamingManager = StreamingManager.obtain();
            streamingManager.startConference(userId, roomName, roomToken);
            callback(uzContext, true);
        }
    }

    public void jsmethod_stopConference(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.stopConference();
        callback(uzContext, true);
    }

    /**
     * Passes userId on even when it is empty, and always answers status true.
     */
    public void jsmethod_kickoutUser(final UZModuleContext uzContext) {
        String userId = uzContext.optString("userId");
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.kickoutUser(userId);
        callback(uzContext, true);
    }

    public void jsmethod_mute(final UZModuleContext uzContext) {
        // A missing isMute reads as false, which unmutes.
        boolean isMute = uzContext.optBoolean("isMute");
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.mute(isMute);
        callback(uzContext, true);
    }

    public void jsmethod_addRemoteView(final UZModuleContext uzContext) {
        // Remote windows live in the stream view, so there is none to add to before
        // setStreamingProfile. The rect is in dip, with the defaults of setStreamingProfile's
        // remoteWindowRect.
        if (streamPreView == null) {
            callback(uzContext, false);
            return;
        }
        JSONObject rect = uzContext.optJSONObject("rect");
        if (rect == null) {
            rect = new JSONObject();
        }
        int x = UZUtility.dipToPix(rect.optInt("x"));
        int y = UZUtility.dipToPix(rect.optInt("y"));
        int w = UZUtility.dipToPix(rect.optInt("w", 120));
        int h = UZUtility.dipToPix(rect.optInt("h", 160));
        // The new window is added through the manager, with the same context used when the preview
        // was built.
        StreamingManager.obtain().addRTCVideoWindow(getContext(), x, y, w, h);
        callback(uzContext, true);
    }

    public void jsmethod_removeRemoteView() {

    }

    /**
     * Creates the player view and inserts it into the window. It returns with no answer when a
     * player view already exists, and sends no answer on success either. Playback is started
     * separately by start.
     */
    public void jsmethod_initPMediaPlayer(final UZModuleContext uzContext) {
        if (mPlayerView != null) {
            return;
        }
        int x = 0, y = 0;
        // The "300" defaults apply only when rect is absent. With a rect, a missing w or h comes
        // back from optString as "".
        String w = "300", h = "300";
        // Both timeouts default to 10000 and go to initMediaPlayer unchanged.
        int prepareTimeout = uzContext.optInt("prepareTimeout", 10000);
        int readTimeout = uzContext.optInt("readTimeout", 10000);
        JSONObject rect = uzContext.optJSONObject("rect");
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optString("w");
            h = rect.optString("h");
        }
        String dataUrl = uzContext.optString("dataUrl");
        int codec = uzContext.optInt("codec");
        fixedOn = uzContext.optString("fixedOn");
        fixed = uzContext.optBoolean("fixed");
        // As in setStreamingProfile, parsed sizes and the x and y margins are used without dip
        // conversion.
        int realW = UZUtility.parseCssPixel(w);
        int realH = UZUtility.parseCssPixel(h);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realW, realH);
        params.leftMargin = x;
        params.topMargin = y;
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
        mPlayerView = mediaPlayerManager.initMediaPlayer(mContext, prepareTimeout, readTimeout, true, dataUrl, codec);
        insertViewToCurWindow(mPlayerView, params, fixedOn, fixed);
    }

    /**
     * Moves or resizes the existing player view and sends no answer. Unlike initPMediaPlayer, it
     * treats non-negative sizes and the margins as dip and converts them. For example, w "100"
     * becomes dipToPix(100). A negative parse result is a layout constant such as MATCH_PARENT and
     * is kept unchanged.
     */
    public void jsmethod_resetPlayerRect(final UZModuleContext uzContext) {
        JSONObject rect = uzContext.optJSONObject("rect");
        int x = 0, y = 0;
        String w = "auto", h = "auto";
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optString("w", "auto");
            h = rect.optString("h", "auto");
        }
        int realW = UZUtility.parseCssPixel(w);
        int realH = UZUtility.parseCssPixel(h);
        if (mPlayerView != null) {
            // The view's params are RelativeLayout.LayoutParams when set by initPMediaPlayer,
            // which are MarginLayoutParams, so this cast holds for that view.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPlayerView.getLayoutParams();
            if (realW < 0) {
                params.width = realW;
            } else {
                params.width = UZUtility.dipToPix(realW);
            }
            if (realH < 0) {
                params.height = realH;
            } else {
                params.height = UZUtility.dipToPix(realH);
            }
            params.leftMargin = UZUtility.dipToPix(x);
            params.topMargin = UZUtility.dipToPix(y);
            mPlayerView.setLayoutParams(params);
        }
    }

    /**
     * Starts playback on a new thread, so the status-true answer is sent from that thread rather
     * than the caller's.
     */
    public void jsmethod_start(final UZModuleContext uzContext) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
                mediaPlayerManager.start();
                callback(uzContext, true);
            }
        }).start();
    }

    /**
     * Stops playback without answering the script.
     */
    public void jsmethod_stop(final UZModuleContext uzContext) {
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
        mediaPlayerManager.stop();
    }

    public void jsmethod_pause(final UZModuleContext uzContext) {
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
        mediaPlayerManager.pause();
        callback(uzContext, true);
    }

    /**
     * Calls the same start method as jsmethod_start, but on the calling thread.
     */
    public void jsmethod_resume(final UZModuleContext uzContext) {
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
        mediaPlayerManager.start();
        callback(uzContext, true);
    }

    /**
     * Releases the player, gives up audio focus, removes and forgets the player view so
     * initPMediaPlayer can build a new one, and closes a showing float window. It sends no answer.
     */
    public void jsmethod_release(final UZModuleContext uzContext) {
        MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
        mediaPlayerManager.release();
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        removeViewFromCurWindow(mPlayerView);
        mPlayerView = null;
        if (mFloatWindow != null && mFloatWindow.isShow) {
            mFloatWindow.removeWindow();
        }
    }

    /**
     * Moves playback into a floating window. Sizes arrive in dip and default to 90 by 120. Any
     * shown window is removed, the player is released, and a new player is built from the
     * manager's video path inside a new FloatWindow. The script's uzContext then receives
     * eventType "show" at once, followed by "close" or "click" as the window reports them.
     */
    public void jsmethod_addFloatWindow(final UZModuleContext uzContext) {
        int x = 0, y = 0;
        int w = UZUtility.dipToPix(90), h = UZUtility.dipToPix(120);
        JSONObject rect = uzContext.optJSONObject("rect");
        if (rect != null) {
            x = UZUtility.dipToPix(rect.optInt("x", 0));
            y = UZUtility.dipToPix(rect.optInt("y", 0));
            w = UZUtility.dipToPix(rect.optInt("w", 90));
            h = UZUtility.dipToPix(rect.optInt("h", 120));
        }
        if (mFloatWindow != null && mFloatWindow.isShow) {
            mFloatWindow.removeWindow();
        }
        mFloatWindow = new FloatWindow(mContext);
        final MediaPlayerManager manager = MediaPlayerManager.obtain();
        // The release comes before the new initMediaPlayer so the manager can build the floating
        // player.
        manager.release();
        // Once the new player is prepared, playback starts and the window gets its close icon.
        manager.setOnMediaPlayerPrepareListener(new MediaPlayerManager.OnMediaPlayerPrepareListener() {
            @Override
            public void onPrepared() {
                manager.start();
                mFloatWindow.addCloseIcon();
            }
        });
        // "show" is sent before the player view is added to the window.
        callbackForFloatWindow(uzContext, "show");
        String path = manager.getVideoPath();
        // Timeouts are fixed at 10000 and the codec at 0, whatever initPMediaPlayer used.
        View displayView = manager.initMediaPlayer(mContext, 10000, 10000, true, path, 0);
        mFloatWindow.addView(displayView, x, y, w, h);
        mFloatWindow.setOnWindowEventListener(new FloatWindow.OnWindowEventListener() {
            @Override
            public void onWindowClose() {
                // Closing the window releases the player before telling the script.
                manager.release();
                callbackForFloatWindow(uzContext, "close");
            }

            @Override
            public void onWindowClick() {
                callbackForFloatWindow(uzContext, "click");
            }
        });
    }

    /**
     * Sends {"eventType": eventType}. The JSONException catch only prints, so success is still
     * called with whatever was put.
     */
    public void callbackForFloatWindow(final UZModuleContext uzContext, final String eventType) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Registers a listener that sends {"state": "started"} or {"state": "stopped"} through the
     * same uzContext each time the conference state changes. Registering sends nothing.
     */
    public void jsmethod_addRtcStateDidChangeListener(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.setOnRtcStateDidChangeListener(new StreamingManager.OnRtcStateDidChangeListener() {
            @Override
            public void onStop() {
                // 会议停止回调
                callbackForConferenceState(uzContext, "stopped");
            }

            @Override
            public void onStart() {
                // 会议开始回调
                callbackForConferenceState(uzContext, "started");
            }
        });
    }

    /**
     * Each RTC failure reaches the script as {"code": errCode} through the kept uzContext.
     */
    public void jsmethod_addRtcDidFailListener(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.setOnRtcDidFailListener(
                new StreamingManager.OnRtcDidFailListener() {
                    @Override
                    public void onError(int errCode) {
                        callback(uzContext, errCode);
                    }
                }
        );
    }

    /**
     * Resizes the remote window registered under userId, converting dip the same way as
     * resetPlayerRect. With no rect, w and h are "auto". With a rect that lacks w or h, the
     * missing one is "100". An unknown userId changes nothing, and the script never gets an
     * answer.
     */
    public void jsmethod_resetRemoteWindowRect(UZModuleContext uzContext) {
        String remoteUserId = uzContext.optString("userId");
        JSONObject rect = uzContext.optJSONObject("rect");
        int x = 0, y = 0;
        String w = "auto", h = "auto";
        if (rect != null) {
            x = rect.optInt("x");
            y = rect.optInt("y");
            w = rect.optString("w", "100");
            h = rect.optString("h", "100");
        }
        StreamingManager streamingManager = StreamingManager.obtain();
        View remoteWinView = streamingManager.getWindowInfoWrapper().get(remoteUserId);
        int realW = UZUtility.parseCssPixel(w);
        int realH = UZUtility.parseCssPixel(h);
        if (remoteWinView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) remoteWinView.getLayoutParams();
            if (realW < 0) {
                params.width = realW;
            } else {
                params.width = UZUtility.dipToPix(realW);
            }
            if (realH < 0) {
                params.height = realH;
            } else {
                params.height = UZUtility.dipToPix(realH);
            }
            params.leftMargin = UZUtility.dipToPix(x);
            params.topMargin = UZUtility.dipToPix(y);
            remoteWinView.setLayoutParams(params);
        }
    }

    public void jsmethod_switchView(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        String remoteUserId = uzContext.optString("userId");
        // Passes the userId, possibly empty, to the manager and sends no answer.
        streamingManager.switchView(remoteUserId);
    }

    public void jsmethod_setVideoEncodeOrientation(final UZModuleContext uzContext) {
        String orientation = uzContext.optString("orientation");
        // Any value other than "port" or "land" is ignored.
        if ("port".equals(orientation)) {
            StreamingManager streamingManager = StreamingManager.obtain();
            streamingManager.setEncodeOriention(StreamingManager.ENCODE_ORIENTATION_PORT, mContext);
        }
        if ("land".equals(orientation)) {
            StreamingManager streamingManager = StreamingManager.obtain();
            streamingManager.setEncodeOriention(StreamingManager.ENCODE_ORIENTATION_LAND, mContext);
        }

    }

    /**
     * Answers {"userIds": [...]}, with the ids in the order getUserIdList returns them.
     */
    public void jsmethod_getRtcViewUserIds(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        String[] userIds = streamingManager.getUserIdList();
        JSONArray userIdJsonArray = new JSONArray();
        for (int i = 0; i < userIds.length; i++) {
            userIdJsonArray.put(userIds[i]);
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("userIds", userIdJsonArray);
            uzContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a room listener that reports join, leave, attach, detach and kickout as
     * {"eventType", "userID"} through the same uzContext.
     */
    public void jsmethod_addRoomOIListener(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.setOnRoomOIListener(new StreamingManager.OnRoomOIListener() {
            @Override
            public void onWindowDetach(String remoteUserId) {
                // 会议中用户取消订阅回调
                callbackForConferenceRoom(uzContext, "didDetach", remoteUserId);
            }

            @Override
            public void onWindowAttach(String remoteUserId) {
                // 会议中用户订阅成功回调
                callbackForConferenceRoom(uzContext, "didAttach", remoteUserId);
            }


            @Override
            public void onUserLeave(String remoteUserId) {
                // 会议中用户退出回调
                callbackForConferenceRoom(uzContext, "didLeave", remoteUserId);
            }

            @Override
            public void onUserJoin(String remoteUserId) {
                // 会议中用户加入回调
                callbackForConferenceRoom(uzContext, "didJoin", remoteUserId);
            }

            @Override
            public void onKickout() {
                // Kickout concerns no remote user, so userID is sent as "".
                callbackForConferenceRoom(uzContext, "didKickout", "");
            }
        });
    }

    /**
     * The JSON key is spelled "userID", while the parameter is userId. Script code must read
     * "userID".
     */
    public void callbackForConferenceRoom(final UZModuleContext uzContext, String eventType, String userId) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("userID", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Sends {"code": errCode}. This overload is used for RTC failures.
     */
    public void callback(final UZModuleContext uzContext, int errCode) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Sends {"state": state} for conference start and stop.
     */
    public void callbackForConferenceState(final UZModuleContext uzContext, String state) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Registers event forwarding for one source: "streamStatus" for the push stream or "status"
     * for the player. Any other name registers nothing and sends no answer. Events go through the
     * kept uzContext with the fixed numeric codes below.
     */
    public void jsmethod_addEventListener(final UZModuleContext uzContext) {
        String name = uzContext.optString("name");
        // status
        // streamStatus
        if ("streamStatus".equals(name)) {
            final StreamingManager streamingManager = StreamingManager.obtain();
            // Stream events go out as {"eventType": "CALLBACK_STREAM", "streamStatus": code}. For
            // example, onStreaming sends 8 and onConnected sends 2.
            streamingManager.setOnMediaStreamEventListener(new OnMediaStreamEventListener() {
                @Override
                public void onUnknown() {
                    callback(uzContext, 0, true);
                }

                @Override
                public void onUnAuthPushUrl() {
                    callback(uzContext, 15, true);
                }

                @Override
                public void onStreaming() {
                    callback(uzContext, 8, true);
                }

                @Override
                public void onShutdown() {
                    callback(uzContext, 7, true);
                }

                @Override
                public void onRestartStream() {
                    callback(uzContext, 16, true);
                }

                @Override
                public void onReady() {
                    callback(uzContext, 17, true);
                }


                @Override
                public void onPreparing() {
                    callback(uzContext, 9, true);
                }

                @Override
                public void onIoError() {
                    callback(uzContext, 10, true);
                }

                @Override
                public void onInvalidatePushUrl() {
                    callback(uzContext, 14, true);
                }

                @Override
                public void onDisconnected() {
                    callback(uzContext, 4, true);
                }

                @Override
                public void onConnecting() {
                    callback(uzContext, 1, true);
                }

                @Override
                public void onConnected() {
                    callback(uzContext, 2, true);
                }


                @Override
                public void onCameraSwitch() {
                    callback(uzContext, 11, true);
                }

                @Override
                public void onCameraOpenFailed() {
                    callback(uzContext, 13, true);
                }

                @Override
                public void onAudioRecordFailed() {
                    callback(uzContext, 12, true);
                }
            });
        }
        if ("status".equals(name)) {
            final MediaPlayerManager mediaPlayerManager = MediaPlayerManager.obtain();
            // Player events go out as {"eventType": "CALLBACK_PLAYER", "status": code}. For
            // example, onPlaying sends 4. Codes overlap with the stream set, such as 13 for
            // onUnAuth here and for onCameraOpenFailed there, so the script must check eventType.
            // onUnknownError, onStop, onPreparing and onBufferEmpty send nothing.
            mediaPlayerManager.setOnMediaPlayerEventListener(new OnMediaPlayerEventListener() {
                @Override
                public void onError(int errCode) {
                    // Player errors arrive as the plug-in's own codes, mapped in MediaPlayerManager,
                    // while the other player events use fixed codes.
                    callback(uzContext, errCode, false);
                }

                @Override
                public void unknown() {
                    callback(uzContext, 0, false);
                }

                @Override
                public void onUnknownError() {

                }

                @Override
                public void onUnAuth() {
                    callback(uzContext, 13, false);
                }

                @Override
                public void onStopBuffering() {
                    callback(uzContext, 19, false);
                }

                @Override
                public void onStop() {

                }

                @Override
                public void onStartBuffering() {
                    callback(uzContext, 18, false);
                }

                @Override
                public void onResNotFind() {
                    callback(uzContext, 11, false);
                }

                @Override
                public void onReady() {
                    callback(uzContext, 2, false);
                }

                @Override
                public void onReadTimeout() {
                    callback(uzContext, 15, false);
                }

                @Override
                public void onPreparing() {

                }

                @Override
                public void onPrepareTimeout() {
                    callback(uzContext, 14, false);
                }

                @Override
                public void onPlaying() {
                    callback(uzContext, 4, false);
                }

                @Override
                public void onPause() {
                    callback(uzContext, 5, false);
                }

                @Override
                public void onIoError() {
                    callback(uzContext, 6, false);
                }

                @Override
                public void onInvalidateUrl() {
                    callback(uzContext, 17, false);
                }

                @Override
                public void onHwEncodeFailed() {
                    callback(uzContext, 16, false);
                }

                @Override
                public void onBufferEmpty() {

                }

                @Override
                public void onFirstVideoFrameRendered() {
                    callback(uzContext, 20, false);
                }

                @Override
                public void onFirstAudioFramePlayed() {
                    callback(uzContext, 21, false);
                }

                @Override
                public void onDisconnected() {
                    callback(uzContext, 10, false);
                }

                @Override
                public void onConnectTimeout() {
                    callback(uzContext, 12, false);
                }
            });
        }
    }

    /**
     * Detaches the player view but keeps mPlayerView, so insertPlayView can put the same view
     * back. It sends no answer.
     */
    public void jsmethod_removePlayView(final UZModuleContext uzContext) {
        if (mPlayerView != null) {
            removeViewFromCurWindow(mPlayerView);
        }
    }

    /**
     * Puts the detached player view back with its current layout params. It reads the key
     * "frameName", defaulting to "root", rather than initPMediaPlayer's "fixedOn", and fixed
     * defaults to true here.
     */
    public void jsmethod_insertPlayView(final UZModuleContext uzContext) {
        if (mPlayerView != null) {
            String fixedOn = uzContext.optString("frameName", "root");
            boolean fixed = uzContext.optBoolean("fixed", true);
            insertViewToCurWindow(mPlayerView, mPlayerView.getLayoutParams(), fixedOn, fixed);
        }
    }

    public void jsmethod_startMainApp(final UZModuleContext uzContext) {
        // Opens the entrance activity from the module's context and sends no answer.
        Intent intent = new Intent(mContext, EntranceActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Switches the light on through the manager and sends no answer. turnLightOff below works the
     * same way.
     */
    public void jsmethod_turnLightOn(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.turnLightOn();
    }

    public void jsmethod_turnLightOff(final UZModuleContext uzContext) {
        StreamingManager streamingManager = StreamingManager.obtain();
        streamingManager.turnLightOff();
    }

    @Override
    protected void onClean() {

    }

    public void callbackForConference(final UZModuleContext uzContext, int status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", "CALLBACK_CONFERENCE");
            ret.put("conferenceStatus", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Builds one of two shapes for the same status code: stream events carry "streamStatus" and
     * eventType CALLBACK_STREAM, and player events carry "status" and eventType CALLBACK_PLAYER.
     */
    public void callback(final UZModuleContext uzContext, int status, boolean isStream) {
        JSONObject ret = new JSONObject();
        try {
            if (isStream) {
                ret.put("eventType", "CALLBACK_STREAM");
                ret.put("streamStatus", status);
            } else {
                ret.put("status", status);
                ret.put("eventType", "CALLBACK_PLAYER");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Sends {"streamJson": body}, with the body stored by requestStreamJson.
     */
    public void callback(final UZModuleContext uzContext, String streamJson) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("streamJson", streamJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }

    /**
     * Sends {"status": true or false}. Player events also use the key "status", but with a number
     * and an eventType, which tells the two apart.
     */
    public void callback(final UZModuleContext uzContext, boolean isSuccess) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", isSuccess);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzContext.success(ret, false);
    }
}
