/*
 * Robolectric tests for RTCMediaStreamingManager with camera-style input. Each test prepares
 * capture, then feeds NV21 or I420 preview frames and 64-byte audio buffers by hand. Results come
 * back through the listeners registered in setUp, which collect streaming states, conference
 * states, encoder status and mixed-frame descriptions in per-test fields. The tests check where
 * frames go as streaming and the conference start and stop, and which codes a failed join carries.
 * They also cover speaker mute, kickout and frame capture. setUp opens room1 under secret1 before
 * every test, and tearDown destroys the manager before the static deinit.
 */
package com.qiniu.pili.droid.rtcstreaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.alvivan.voiceengine.api;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.HttpsStandInServer;
import standin.RoomAuthStandIn;

@RunWith(RobolectricTestRunner.class)
public class RTCMediaStreamingManagerTest {
    /**
     * Preview frame size: a 16x12 NV21 frame takes 16*12*3/2 = 288 bytes, of which 192 are luma.
     */
    private static final int W = 16;
    private static final int H = 12;

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<StreamingState> states = new ArrayList<>();
    private final List<RTCConferenceState> conferenceStates = new ArrayList<>();
    private final List<String> mixed = new ArrayList<>();
    /**
     * Last status from the stream status callback. It stays null until the first one arrives, and
     * encodedVideo reads null as zero frames.
     */
    private StreamingProfile.StreamStatus encoder;
    private RTCMediaStreamingManager manager;

    @Before
    public void setUp() throws Exception {
        // RoomAuthStandIn serves room1 under secret1 before the manager is built, so
        // startConference("room1", ..., "secret1") can succeed in every test.
        RoomAuthStandIn.serve();
        RoomAuthStandIn.openRoom("room1", "secret1");
        manager = new RTCMediaStreamingManager(context, new GLSurfaceView(context));
        manager.setStreamingStateListener((state, extra) -> states.add(state));
        manager.setConferenceStateListener((state, extra) -> conferenceStates.add(state));
        manager.setStreamStatusCallback(status -> encoder = status);
        manager.setMixedFrameCallback(new RTCFrameMixedCallback() {
            @Override
            public void onVideoFrameMixed(byte[] data, int width, int height, int format, long timestamp) {
                // Only the size and the first luma byte are kept, which is enough to tell which
                // frame was mixed and at what size. & 0xff reads the byte unsigned, so luma 200
                // stays 200.
                mixed.add("video " + width + "x" + height + " y0=" + (data[0] & 0xff));
            }

            @Override
            public void onAudioFrameMixed(byte[] data, long timestamp) {
                mixed.add("audio " + data.length);
            }
        });
    }

    @After
    public void tearDown() {
        // The instance is destroyed before the static deinit, and deinit also runs in tests that
        // never called init.
        manager.destroy();
        RTCMediaStreamingManager.deinit();
    }

    private void prepareAndCapture() throws Exception {
        // init must return 0 before prepare. joinErrorsCarryTheCodesTheyMapTo joins before this
        // and gets -4.
        assertEquals(0, RTCMediaStreamingManager.init(context, 0));
        StreamingProfile profile = new StreamingProfile().setEncodingSizeLevel(StreamingProfile.ENCODING_SIZE_240);
        profile.setPublishUrl("rtmp://publish.example/live/stream1");
        profile.setEncodingOrientation(StreamingProfile.ENCODING_ORIENTATION.LAND);
        CameraStreamingSetting camera = new CameraStreamingSetting()
                .setCameraFacingId(CameraStreamingSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT);
        assertTrue(manager.prepare(camera, null, profile));
        assertTrue(manager.startCapture());
        RTCConferenceOptions options = new RTCConferenceOptions();
        // With fps 0 these tests expect exactly one mixed frame for each fed frame, as the counts
        // below assume.
        options.setVideoEncodingFps(0);
        manager.setConferenceOptions(options);
    }

    /**
     * Turns the two join callbacks into one code: 0 on success, otherwise the failure code. The
     * 15-second wait fails the test with a timeout instead of hanging.
     */
    private int startConference(String room, String user, String token) throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        manager.startConference(room, user, token, new RTCStartConferenceCallback() {
            @Override
            public void onStartConferenceSuccess() {
                result.complete(0);
            }

            @Override
            public void onStartConferenceFailed(int errorCode) {
                result.complete(errorCode);
            }
        });
        return result.get(15, TimeUnit.SECONDS);
    }

    private static byte[] frame(int luma) {
        // Bytes 0..191 take the given luma, and bytes 192..287 hold the interleaved chroma at 128.
        byte[] nv21 = new byte[W * H * 3 / 2];
        java.util.Arrays.fill(nv21, 0, W * H, (byte) luma);
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        return nv21;
    }

    private void feed(int luma) {
        // Rotation 0, one video frame and one 64-byte audio buffer per call, so each feed adds at
        // most two mixed entries.
        manager.onPreviewFrame(frame(luma), W, H, 0, PLFourCC.FOURCC_NV21, System.nanoTime());
        manager.onAudioSourceAvailable(ByteBuffer.wrap(new byte[64]), 64, System.nanoTime(), false);
    }

    private int encodedVideo() {
        return encoder == null ? 0 : encoder.videoFrames;
    }

    @Test
    public void capturesStreamsJoinsAndPushesTheMix() throws Exception {
        prepareAndCapture();
        assertTrue(manager.startStreaming());
        assertEquals(0, startConference("room1", "alice", "secret1"));
        assertTrue(manager.isConferenceStarted());
        manager.setMixedFrameCallbackEnabled(true);

        feed(200);

        // 240 lines in landscape 16:9 is a 424x240 mix, the local frame filling it
        assertEquals(List.of("video 424x240 y0=200", "audio 64"), mixed);
        // One encoded frame at the mix width shows that the encoder took the mix as well as the
        // app callback.
        assertEquals(1, encodedVideo());
        assertEquals(1, encoder.audioFrames);
        assertEquals(424, encoder.lastVideoWidth);
        assertEquals(0, manager.getParticipantsCount());
        assertTrue(conferenceStates.contains(RTCConferenceState.VIDEO_PUBLISH_SUCCESS));

        // the app stops taking the mix: the encoder still does
        manager.setMixedFrameCallbackEnabled(false);
        feed(210);
        assertEquals(2, encodedVideo());

        // a capture takes the mix in its own format: an I420 frame with U high and V low
        CompletableFuture<Bitmap> captured = new CompletableFuture<>();
        manager.captureFrame(new RTCFrameCapturedCallback() {
            @Override
            public void onFrameCaptureSuccess(Bitmap bitmap) {
                captured.complete(bitmap);
            }

            @Override
            public void onFrameCaptureFailed(int errorCode) {
                captured.completeExceptionally(new AssertionError(errorCode));
            }
        });
        byte[] i420 = frame(128);
        // Bytes 192..239 form the U plane (16*12/4 = 48 bytes) and are set to 255; bytes 240..287
        // form the V plane and are set to 0. Luma stays 128 from frame(128).
        java.util.Arrays.fill(i420, W * H, W * H * 5 / 4, (byte) 255);
        java.util.Arrays.fill(i420, W * H * 5 / 4, i420.length, (byte) 0);
        manager.onPreviewFrame(i420, W, H, 0, PLFourCC.FOURCC_I420, System.nanoTime());
        // The pending capture completes from this frame. The 10-second wait fails the test if
        // neither callback fires.
        assertEquals(0xff00b9ff, captured.get(10, TimeUnit.SECONDS).getPixel(3, 3));

        manager.stopConference();
        manager.stopStreaming();
        // stopStreaming adds SHUTDOWN after the five states from startStreaming, and the
        // conference adds no streaming state in between.
        assertEquals(List.of(StreamingState.READY, StreamingState.PREPARING, StreamingState.CONNECTING,
                StreamingState.CONNECTED, StreamingState.STREAMING, StreamingState.SHUTDOWN), states);
        assertFalse(manager.isConferenceStarted());
    }

    @Test
    public void framesGoToTheEncoderOrTheEngineByState() throws Exception {
        prepareAndCapture();
        manager.setMixedFrameCallbackEnabled(true);
        assertTrue(manager.startStreaming());
        // Streaming without a conference sends frames straight to the encoder, so the enabled
        // mixed callback gets nothing.
        feed(10);
        assertEquals(1, encodedVideo());
        assertTrue(mixed.isEmpty());

        manager.stopStreaming();
        assertEquals(0, startConference("room1", "bob", "secret1"));
        manager.setMixedFrameCallbackEnabled(true);
        feed(20);
        // conference only: the engine mixes, the encoder takes nothing
        assertEquals(List.of("video 424x240 y0=20", "audio 64"), mixed);
        // Still 1 from feed(10): in a conference without streaming nothing is encoded.
        assertEquals(1, encodedVideo());

        assertTrue(manager.startStreaming());
        feed(30);
        // both: the mix reaches the encoder
        assertEquals(424, encoder.lastVideoWidth);

        manager.stopConference();
        feed(40);
        // Once the conference stops, the raw 16-wide frame reaches the encoder instead of the
        // 424-wide mix.
        assertEquals(W, encoder.lastVideoWidth);
        // The 2 counts only feed(30) and feed(40), so the count restarted with the second
        // startStreaming. The 4 mixed entries are the video and audio of feed(20) and feed(30).
        assertEquals(2, encodedVideo());
        assertEquals(4, mixed.size());
    }

    @Test
    public void joinErrorsCarryTheCodesTheyMapTo() throws Exception {
        assertEquals(-4, startConference("room1", "carol", "secret1"));
        prepareAndCapture();
        // Each bad input gets its own code: an empty token, a wrong token and an unknown room.
        assertEquals(2006, startConference("room1", "carol", ""));
        assertEquals(2007, startConference("room1", "carol", "wrong"));
        assertEquals(2008, startConference("nowhere", "carol", "secret1"));
        // Replacing the rooms handler changes what later joins receive: a 503 reply yields 2001,
        // and a 200 body holding only app_key yields 2010.
        HttpsStandInServer.handle("/v1/rooms/", exchange -> HttpsStandInServer.reply(exchange, 503, "{}"));
        assertEquals(2001, startConference("room1", "carol", "secret1"));
        HttpsStandInServer.handle("/v1/rooms/", exchange -> HttpsStandInServer.reply(exchange, 200, "{\"app_key\":\"k\"}"));
        assertEquals(2010, startConference("room1", "carol", "secret1"));
        // an auth server that never answers times out
        CountDownLatch answer = new CountDownLatch(1);
        // The handler blocks for up to 30 seconds, longer than startConference's 15-second wait,
        // so the join must report 2012 through its own timeout first. The finally releases the
        // handler either way.
        HttpsStandInServer.handle("/v1/rooms/", exchange -> {
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            HttpsStandInServer.reply(exchange, 503, "{}");
        });
        try {
            assertEquals(2012, startConference("room1", "carol", "secret1"));
        } finally {
            answer.countDown();
        }
        // None of the failed joins leaves the manager in a conference.
        assertFalse(manager.isConferenceStarted());
    }

    @Test
    public void joiningAnotherRoomTakesTheEngineThere() throws Exception {
        RoomAuthStandIn.openRoom("room2", "secret2");
        prepareAndCapture();
        assertEquals(0, startConference("room1", "erin", "secret1"));
        // Joining room2 while in room1 succeeds without stopConference, and the engine's channel
        // moves to room2.
        assertEquals(0, startConference("room2", "erin", "secret2"));
        assertTrue(api.isInChannel("room2"));
    }

    @Test
    public void speakerMuteAppliesInAConferenceAndKickoutNeedsAMember() throws Exception {
        prepareAndCapture();
        // Outside a conference this mute has no effect; the same call inside one mutes the
        // speaker.
        manager.mute(RTCAudioSource.SPEAKER);
        assertFalse(manager.isSpeakerMuted());
        assertEquals(0, startConference("room1", "dave", "secret1"));
        manager.mute(RTCAudioSource.SPEAKER);
        assertTrue(manager.isSpeakerMuted());
        // Kicking out a user who is not in the room returns false.
        assertFalse(manager.kickoutUser("ghost"));
    }

    @Test
    public void captureFrameWaitsForReadyAndOneCaptureAtATime() throws Exception {
        List<Object> results = new ArrayList<>();
        RTCFrameCapturedCallback callback = new RTCFrameCapturedCallback() {
            @Override
            public void onFrameCaptureSuccess(Bitmap bitmap) {
                results.add(bitmap);
            }

            @Override
            public void onFrameCaptureFailed(int errorCode) {
                results.add(errorCode);
            }
        };
        // Before prepare the capture fails at once with code 1.
        manager.captureFrame(callback);
        prepareAndCapture();
        manager.captureFrame(callback);
        // A capture made while another is pending fails with code 2. The pending one completes on
        // the next fed frame.
        manager.captureFrame(callback);
        feed(235);
        assertEquals(List.of(1, 2), results.subList(0, 2));
        Bitmap bitmap = (Bitmap) results.get(2);
        // The bitmap has the 16-pixel preview width, not the mix width.
        assertEquals(W, bitmap.getWidth());
        assertEquals(0xffffffff, bitmap.getPixel(3, 3));
    }
}
