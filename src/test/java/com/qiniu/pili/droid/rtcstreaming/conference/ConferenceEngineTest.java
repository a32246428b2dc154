/*
 * Tests ConferenceEngine directly. setUp initialises the static engine, builds one instance, and
 * records every mixed video buffer and every mixed audio size. join sets the encoding fps, joins
 * through joinRoomWithToken and starts RTC streaming, which most checks need first. The tests
 * cover member events, how remote streams are assigned to windows, overlay rectangles in the mix,
 * starting and stopping the mix callbacks, and dropping frames to the target rate. Robolectric
 * runs the main looper wherever window updates or time must advance.
 */
package com.qiniu.pili.droid.rtcstreaming.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.alvivan.voiceengine.MemberChange;
import com.qiniu.pili.droid.rtcstreaming.RTCConferenceOptions;
import com.qiniu.pili.droid.rtcstreaming.RTCSurfaceView;
import com.qiniu.pili.droid.rtcstreaming.RTCUserEventListener;
import com.qiniu.pili.droid.rtcstreaming.RTCVideoWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConferenceEngineTest {
    /**
     * Frames are 8x6 I420: 48 luma bytes and 72 bytes in all.
     */
    private static final int W = 8;
    private static final int H = 6;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<byte[]> mixedVideo = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private ConferenceEngine engine;

    @Before
    public void setUp() {
        assertEquals(0, ConferenceEngine.init(context, "app", "secret", 0, "", null));
        engine = new ConferenceEngine(true);
        // Each mixed video buffer is kept whole so that pixels can be read back.
        engine.setVideoMixCallback((data, width, height, rotation, mirror, format, ts) -> mixedVideo.add(data));
        engine.setAudioMixCallback((data, size, ts) -> events.add("mixed audio " + size));
    }

    @After
    public void tearDown() {
        // release runs before the static uninit.
        engine.release();
        ConferenceEngine.uninit();
    }

    private void join(int fps) throws Exception {
        RTCConferenceOptions options = new RTCConferenceOptions();
        options.setVideoEncodingFps(fps);
        engine.setConferenceOptions(options);
        CompletableFuture<Integer> result = new CompletableFuture<>();
        engine.joinRoomWithToken("me", "room", 5, "app", "engine-token", new ConferenceEngine.ConferenceCallback() {
            @Override
            public void onSuccess() {
                result.complete(0);
            }

            @Override
            public void onError(int errorCode) {
                result.complete(errorCode);
            }
        });
        // The join must succeed within 5 seconds, and startRTCStreaming must then return 0.
        assertEquals(0, (int) result.get(5, TimeUnit.SECONDS));
        assertEquals(0, engine.startRTCStreaming());
    }

    /**
     * Each call registers one more remote window, and subscriptions fill the windows in that
     * order.
     */
    private RTCVideoWindow window() {
        RTCVideoWindow window = new RTCVideoWindow(new RTCSurfaceView(context));
        engine.addRemoteWindow(window);
        return window;
    }

    private boolean inputFrame(int luma) {
        byte[] i420 = new byte[W * H * 3 / 2];
        // Only the luma plane is set; chroma stays 0.
        Arrays.fill(i420, 0, W * H, (byte) luma);
        return engine.inputVideoFrame(i420, i420.length, W, H, 0, false, 0, 0);
    }

    @Test
    public void membersJoinOnceLeaveAndSkipTheLocalUser() throws Exception {
        engine.setUserEventListener(new RTCUserEventListener() {
            @Override
            public void onUserJoinConference(String userId) {
                events.add("join " + userId);
            }

            @Override
            public void onUserLeaveConference(String userId) {
                events.add("leave " + userId);
            }
        });
        join(0);
        // me is the local user and gets no event, and bob's second join in the same batch is
        // reported once.
        engine.onMemberChange("room", new MemberChange[]{new MemberChange("me", true),
                new MemberChange("bob", true), new MemberChange("bob", true)}, false);
        engine.onMemberChange("room", new MemberChange[]{new MemberChange("eve", true),
                new MemberChange("bob", false)}, true);
        // Events follow batch order. The user list holds eve only, because bob left and the local
        // user is not listed.
        assertEquals(List.of("join bob", "join eve", "leave bob"), events);
        assertEquals(List.of("eve"), engine.getUserList());
    }

    @Test
    public void subscribeTakesTheFirstIdleWindow() throws Exception {
        RTCVideoWindow first = window();
        RTCVideoWindow second = window();
        // Subscribing before the join fails.
        assertFalse(engine.subscribeVideoStream("a"));
        join(0);
        assertTrue(engine.subscribeVideoStream("a"));
        assertTrue(engine.subscribeVideoStream("b"));
        // With two windows a third stream fails until one is freed. c then takes the first window,
        // the one a held.
        assertFalse(engine.subscribeVideoStream("c"));
        assertTrue(engine.unsubscribeVideoStream("a"));
        assertTrue(engine.subscribeVideoStream("c"));
        // Render ids and visibility are read only after the main looper's queued tasks have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", first.getRenderId());
        assertEquals("b", second.getRenderId());
        assertEquals(View.VISIBLE, first.getRTCSurfaceView().getVisibility());

        // Stopping RTC streaming clears render ids and hides the windows.
        engine.stopRTCStreaming();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getRenderId());
        assertEquals(View.INVISIBLE, second.getRTCSurfaceView().getVisibility());
    }

    @Test
    public void overlayRectsPlaceRemoteUsersInTheMix() throws Exception {
        RTCVideoWindow window = window();
        window.setAbsoluteMixOverlayRect(0, 0, 4, 4);
        // A relative width of 1.5 is rejected with an exception.
        assertThrows(IllegalArgumentException.class, () -> window.setRelativeMixOverlayRect(0.5f, 0.5f, 1.5f, 0.5f));
        window.setRelativeMixOverlayRect(0.5f, 0.5f, 0.5f, 0.5f);
        // Setting a relative rect clears the absolute rect set above.
        assertNull(window.getAbsoluteMixOverlayRect());
        engine.setMixVideoSize(64, 48);
        join(0);
        engine.startMixDataCallback();
        engine.subscribeVideoStream("remote");

        assertTrue(inputFrame(200));
        byte[] mix = mixedVideo.get(0);
        // 64*48*3/2 = 4608 bytes, a full I420 mix at the size set.
        assertEquals(64 * 48 * 3 / 2, mix.length);
        // the local frame fills the mix, the remote user (no video yet) is black from 32,24 on
        assertEquals(200, mix[23 * 64 + 31] & 0xff);
        assertEquals(16, mix[24 * 64 + 32] & 0xff);
        assertEquals(16, mix[47 * 64 + 63] & 0xff);
    }

    @Test
    public void mixCallbacksStartAndStopOnceAndCarryAudio() throws Exception {
        join(0);
        assertEquals(0, engine.startMixDataCallback());
        // Starting twice and stopping twice each return 0.
        assertEquals(0, engine.startMixDataCallback());
        assertTrue(engine.inputAudioFrame(new byte[32], 32, 1));
        assertEquals(0, engine.stopMixDataCallback());
        assertEquals(0, engine.stopMixDataCallback());
        assertFalse(engine.isMixDataCallbackEnabled());
        // Input is still accepted after the stop, but neither this audio nor the next video frame
        // reaches a callback.
        assertTrue(engine.inputAudioFrame(new byte[32], 32, 2));
        assertTrue(inputFrame(1));
        assertEquals(List.of("mixed audio 32"), events);
        assertTrue(mixedVideo.isEmpty());
    }

    @Test
    public void framesAreDroppedToTheTargetRate() throws Exception {
        join(20);
        engine.startMixDataCallback();
        for (int i = 0; i < 100; i++) {
            assertTrue(inputFrame(i));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // 100 frames 10 ms apart span one simulated second, so a 20 fps target keeps 20.
        assertEquals(20, mixedVideo.size());
        // after a stall the count starts anew instead of letting a burst through
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        for (int i = 0; i < 10; i++) {
            inputFrame(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // After the 500 ms gap, 10 frames over 100 ms at 20 fps keep 2 more, making 22.
        assertEquals(22, mixedVideo.size());
    }
}
