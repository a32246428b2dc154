/*
 * Robolectric tests of RTCConferenceManager: swapping two render views, a joined conference that
 * captures, publishes, tracks participants, mutes, stops and is destroyed, and the encoding mirror
 * for each camera. joined() inits the class, prepares the front camera, starts both captures and
 * joins room1 through Conferences, and the listener collects each state into states. deinit after
 * each test resets what init set up. The last test checks that a start after deinit fails with a
 * code, not an exception.
 */
package com.qiniu.pili.droid.rtcstreaming;

import static com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK;
import static com.qiniu.pili.droid.streaming.CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.alvivan.voiceengine.NativeEngine;
import com.alvivan.voiceengine.api;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RTCConferenceManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * CopyOnWriteArrayList, because the state listener may fire on the engine's thread while the
     * test reads the list.
     */
    private final List<RTCConferenceState> states = new CopyOnWriteArrayList<>();

    @After
    public void deinit() {
        RTCConferenceManager.deinit();
    }

    /** A front camera manager, capturing, in a conference joined through the room-auth server. */
    private RTCConferenceManager joined() throws Exception {
        // init must report 0 before a manager is built.
        assertEquals(0, RTCConferenceManager.init(context, 0));
        RTCConferenceManager manager = new RTCConferenceManager(context, new GLSurfaceView(context));
        manager.setConferenceOptions(new RTCConferenceOptions());
        manager.setConferenceStateListener((state, extra) -> states.add(state));
        assertTrue(manager.prepare(new CameraStreamingSetting().setCameraFacingId(CAMERA_FACING_FRONT), null));
        manager.startVideoCapture();
        manager.startAudioCapture();
        Conferences result = Conferences.start();
        // Joins as "carol". Code 0 means onStartConferenceSuccess was called.
        manager.startConference("carol", "room1", "roomToken", result);
        assertEquals(0, result.code());
        return manager;
    }

    /** Feeds a 4x2 preview frame as the camera does, after the engine's frame interval. */
    private static boolean frame(RTCConferenceManager manager) {
        // The 100 ms sleep gets past the engine's frame interval, so the frame isn't refused for
        // coming too soon.
        SystemClock.sleep(100);
        // 12 bytes is one 4x2 NV21 frame: 8 luma bytes plus 4 chroma bytes. The return value tells
        // whether the frame was taken.
        return manager.onPreviewFrame(new byte[12], 4, 2, 0, PLFourCC.FOURCC_NV21, SystemClock.elapsedRealtimeNanos());
    }

    @Test
    public void switchRenderViewPutsTheViewNowSmallOnTop() {
        RTCConferenceManager manager = new RTCConferenceManager(context, new GLSurfaceView(context));
        FrameLayout parent = new FrameLayout(context);
        SurfaceView main = new SurfaceView(context);
        SurfaceView minor = new SurfaceView(context);
        parent.addView(main, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        parent.addView(minor, new FrameLayout.LayoutParams(90, 120));
        // After the swap, main takes minor's 90-pixel width and minor fills the parent.
        manager.switchRenderView(main, minor);
        assertEquals(90, main.getLayoutParams().width);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, minor.getLayoutParams().width);
        // a media overlay is drawn above the plain media layer
        assertTrue((int) ReflectionHelpers.getField(main, "mRequestedSubLayer") > (int) ReflectionHelpers.getField(minor, "mRequestedSubLayer"));
    }

    @Test
    public void capturesIntoAConferenceAndPublishes() throws Exception {
        RTCConferenceManager manager = joined();
        assertTrue(manager.isConferenceStarted() && manager.isVideoCaptureStarted() && manager.isAudioCaptureStarted());
        assertTrue(frame(manager));
        // Before anything is published, READY is the only state.
        assertEquals(asList(RTCConferenceState.READY), states);

        assertEquals(0, manager.publishLocalVideo());
        assertEquals(0, manager.publishLocalAudio());
        Bitmap[] shot = new Bitmap[1];
        manager.captureFrame(new RTCFrameCapturedCallback() {
            @Override
            public void onFrameCaptureSuccess(Bitmap bitmap) {
                shot[0] = bitmap;
            }

            @Override
            public void onFrameCaptureFailed(int errorCode) {
                throw new AssertionError(errorCode);
            }
        });
        assertTrue(frame(manager));
        // The frame sent after publishing brings VIDEO_PUBLISH_SUCCESS, and this 2048-byte audio
        // buffer brings AUDIO_PUBLISH_SUCCESS.
        manager.onAudioSourceAvailable(ByteBuffer.wrap(new byte[2048]), 2048, 0, false);
        assertEquals(asList(RTCConferenceState.READY, RTCConferenceState.VIDEO_PUBLISH_SUCCESS, RTCConferenceState.AUDIO_PUBLISH_SUCCESS), states);
        // The captured bitmap keeps the frame's width of 4.
        assertEquals(4, shot[0].getWidth());

        // api.remoteJoin makes "dave" join; the test waits until he is the only participant.
        assertEquals(0, api.remoteJoin("dave"));
        Conferences.await(() -> asList("dave").equals(manager.getParticipants()));
        // Kicking dave out reports true, and the count then drops to 0.
        assertTrue(manager.kickoutUser("dave"));
        Conferences.await(() -> manager.getParticipantsCount() == 0);
        manager.mute(RTCAudioSource.SPEAKER);
        assertTrue(manager.isSpeakerMuted());

        manager.stopConference();
        // After stopConference, frames are no longer taken.
        assertFalse(frame(manager));
        manager.destroy();
        // destroy stops both video and audio capture.
        assertFalse(manager.isVideoCaptureStarted() || manager.isAudioCaptureStarted());
    }

    @Test
    public void encodingMirrorFollowsTheCameraAndStartFailsBeforeInit() throws Exception {
        RTCConferenceManager manager = joined();
        manager.publishLocalVideo();
        List<Integer> mirrors = new ArrayList<>();
        // the front camera's frames are flipped unless the encoding mirror is on; a switch resets it
        for (Runnable step : new Runnable[]{() -> { }, () -> manager.setEncodingMirror(true),
                () -> manager.switchCamera(CAMERA_FACING_BACK), () -> manager.setEncodingMirror(true),
                () -> manager.switchCamera(CAMERA_FACING_FRONT)}) {
            step.run();
            frame(manager);
            mirrors.add(NativeEngine.getLastMirror());
        }
        // Trace: front camera 1, mirror on 0, switch to back 0, mirror on 1, switch to front 1.
        assertEquals(asList(1, 0, 0, 1, 1), mirrors);
        manager.destroy();

        // deinit first, so the start below runs without init.
        RTCConferenceManager.deinit();
        RTCConferenceManager audioOnly = new RTCConferenceManager(context);
        // A manager built without a render view refuses a camera setting with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> audioOnly.prepare(new CameraStreamingSetting(), null));
        Conferences result = new Conferences();
        audioOnly.startConference("carol", "room1", 0, "appKey", "token", result);
        // The failed start is reported through the callback with -4, not thrown.
        assertEquals(-4, result.code());
    }
}
