/*
 * Tests RTCStreamingManager when the app pushes frames itself through inputVideoFrame and
 * inputAudioFrame, with explicit size, format and timestamp. Results are read from a shared state
 * list, the stream status callback and the mixed-frame callback. The streaming helper builds a
 * manager that is prepared, resumed and streaming, and join adds a conference on top. The tests
 * cover input checks, where frames go before, during and after a conference, and the MIC and
 * MIXAUDIO mutes. The static deinit runs after every test.
 */
package com.qiniu.pili.droid.rtcstreaming;

import static com.qiniu.pili.droid.streaming.StreamingState.CONNECTED;
import static com.qiniu.pili.droid.streaming.StreamingState.CONNECTING;
import static com.qiniu.pili.droid.streaming.StreamingState.PREPARING;
import static com.qiniu.pili.droid.streaming.StreamingState.SHUTDOWN;
import static com.qiniu.pili.droid.streaming.StreamingState.STREAMING;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvivan.voiceengine.api;
import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.av.common.PLFourCC;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class RTCStreamingManagerTest {
    private static final int I420 = PLFourCC.FOURCC_I420;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Streaming and conference states share this list, so their relative order can be asserted.
     * Copy-on-write lists let callback threads append while the test reads.
     */
    private final List<Object> states = new CopyOnWriteArrayList<>();
    private final List<Object> mixed = new CopyOnWriteArrayList<>();
    /**
     * Last stream status; null until the first frame is pushed.
     */
    private StreamingProfile.StreamStatus pushed;

    @After
    public void deinit() {
        RTCStreamingManager.deinit();
    }

    private RTCStreamingManager streaming(AVCodecType codec) throws Exception {
        RTCStreamingManager manager = new RTCStreamingManager(context, codec);
        manager.setConferenceOptions(new RTCConferenceOptions());
        manager.setStreamingStateListener((state, extra) -> states.add(state));
        manager.setConferenceStateListener((state, extra) -> states.add(state));
        manager.setStreamStatusCallback(status -> pushed = status);
        // prepare, resume and startStreaming must each return true, in that order, before input
        // frames are accepted.
        assertTrue(manager.prepare(new StreamingProfile().setPublishUrl("rtmp://push.example/live/s1")));
        assertTrue(manager.resume());
        assertTrue(manager.startStreaming());
        return manager;
    }

    /** Records mixed video as size@time, mixed audio as first byte@time, and keeps the audio. */
    private void takeMixedFrames(RTCStreamingManager manager, List<byte[]> audio) {
        manager.setMixedFrameCallback(new RTCFrameMixedCallback() {
            @Override
            public void onVideoFrameMixed(byte[] data, int width, int height, int format, long timestamp) {
                mixed.add(width + "x" + height + "@" + timestamp);
            }

            @Override
            public void onAudioFrameMixed(byte[] data, long timestamp) {
                mixed.add(data[0] + "@" + timestamp);
                audio.add(data);
            }
        });
        // Enabled here, so mixed entries appear as soon as a conference is joined.
        manager.setMixedFrameCallbackEnabled(true);
    }

    private int join(RTCStreamingManager manager) throws Exception {
        Conferences result = Conferences.start();
        // code() gives the join result, 0 on success as the tests assert.
        manager.startConference("room1", "alice", "roomToken", result);
        return result.code();
    }

    @Test
    public void pushesThenMixesThroughAConference() throws Exception {
        assertEquals(0, RTCStreamingManager.init(context, 0));
        RTCStreamingManager manager = streaming(AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        // The conference READY arrives before the five streaming states.
        assertEquals(asList(RTCConferenceState.READY, StreamingState.READY, PREPARING, CONNECTING, CONNECTED, STREAMING), states);
        // A 4x2 I420 frame is 4*2*3/2 = 12 bytes. Audio buffers are 2048 bytes throughout.
        assertTrue(manager.inputVideoFrame(new byte[12], 4, 2, 0, false, I420, 1000000L));
        assertTrue(manager.inputAudioFrame(new byte[2048], 1000000L));
        assertEquals(1, pushed.videoFrames);
        assertEquals(1, pushed.audioFrames);

        assertEquals(0, join(manager));
        takeMixedFrames(manager, new CopyOnWriteArrayList<>());
        // api.remoteJoin adds bob on the engine side, and the await polls until the manager counts
        // him.
        assertEquals(0, api.remoteJoin("bob"));
        Conferences.await(() -> manager.getParticipantsCount() == 1);
        assertEquals(asList("bob"), manager.getParticipants());

        byte[] pcm = new byte[2048];
        pcm[0] = 9;
        assertTrue(manager.inputVideoFrame(new byte[12], 4, 2, 90, false, PLFourCC.FOURCC_NV21, 5000000L));
        assertTrue(manager.inputAudioFrame(pcm, 6000000L));
        // The mixed size is not the 4x2 input, while both timestamps pass through unchanged. The
        // pushed counts rise as well, so the mix is also streamed.
        assertEquals(asList("480x848@5000000", "9@6000000"), mixed);
        assertEquals(2, pushed.videoFrames);
        assertEquals(2, pushed.audioFrames);

        assertTrue(manager.kickoutUser("bob"));
        Conferences.await(() -> manager.getParticipantsCount() == 0);

        manager.stopConference();
        assertFalse(manager.isConferenceStarted());
        assertTrue(manager.inputVideoFrame(new byte[12], 4, 2, 0, false, I420, 7000000L));
        // After stopConference no mixed entry is added, yet the frame is still pushed, bringing
        // the count to 3.
        assertEquals(2, mixed.size());
        assertEquals(3, pushed.videoFrames);
        assertTrue(manager.stopStreaming());
        assertEquals(SHUTDOWN, states.get(states.size() - 1));
        // Once streaming stops, audio input returns false.
        assertFalse(manager.inputAudioFrame(pcm, 0));
        manager.pause();
        manager.destroy();
    }

    @Test
    public void checksInputAndAMutedMicZeroesTheBuffer() throws Exception {
        RTCStreamingManager idle = new RTCStreamingManager(context);
        // A manager that was never prepared refuses input by returning false.
        assertFalse(idle.inputVideoFrame(new byte[12], 4, 2, 0, false, I420, 0));
        assertFalse(idle.inputAudioFrame(new byte[2048], 0));

        RTCStreamingManager manager = streaming(AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        // Bad input throws rather than returning false: format 17 for video, and a 1024-byte
        // buffer for audio.
        assertThrows(IllegalArgumentException.class, () -> manager.inputVideoFrame(new byte[12], 4, 2, 0, false, 17, 0));
        assertThrows(IllegalArgumentException.class, () -> manager.inputAudioFrame(new byte[1024], 0));
        byte[] pcm = new byte[2048];
        Arrays.fill(pcm, (byte) 3);
        manager.mute(RTCAudioSource.MIC);
        // With the mic muted the buffer is still accepted and pushed, but the caller's array is
        // zeroed in place.
        assertTrue(manager.inputAudioFrame(pcm, 0));
        assertArrayEquals(new byte[2048], pcm);
        assertEquals(1, pushed.audioFrames);

        // A manager built with the audio-only codec refuses video frames.
        assertFalse(streaming(AVCodecType.SW_AUDIO_CODEC).inputVideoFrame(new byte[12], 4, 2, 0, false, I420, 0));
    }

    @Test
    public void aConferenceKeepsItsFramesWhenTheAppStopsTakingTheMixOrTheStreamDrops() throws Exception {
        RTCStreamingManager.init(context, 0);
        RTCStreamingManager manager = streaming(AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC);
        takeMixedFrames(manager, new CopyOnWriteArrayList<>());
        assertEquals(0, join(manager));
        manager.setMixedFrameCallbackEnabled(false);
        assertTrue(manager.inputVideoFrame(new byte[12], 4, 2, 0, false, I420, 1));
        assertTrue(mixed.isEmpty());
        // The frame is still pushed even though the app no longer takes the mix.
        assertEquals(1, pushed.videoFrames);
        // the streamer reports the stream dropped: local frames still go to the room
        manager.onStateChanged(StreamingState.DISCONNECTED, null);
        assertTrue(manager.inputAudioFrame(new byte[2048], 2));
        manager.destroy();
    }

    @Test
    public void mixAudioMuteSilencesTheStreamInAConference() throws Exception {
        RTCStreamingManager.init(context, 0);
        RTCStreamingManager manager = streaming(AVCodecType.SW_AUDIO_CODEC);
        // This first mute comes before the join.
        manager.mute(RTCAudioSource.MIXAUDIO);
        List<byte[]> audio = new CopyOnWriteArrayList<>();
        takeMixedFrames(manager, audio);
        assertEquals(0, join(manager));

        byte[] pcm = new byte[2048];
        pcm[0] = 5;
        assertTrue(manager.inputAudioFrame(pcm, 1));
        manager.mute(RTCAudioSource.MIXAUDIO);
        assertTrue(manager.inputAudioFrame(pcm, 2));
        // Both callbacks saw 5 in the first byte, yet the kept second array reads 0 afterwards.
        // After the second mute the mix is zeroed in the same buffer once the app callback has
        // run; the first mute, made before the join, did not silence it.
        assertEquals(asList("5@1", "5@2"), mixed);
        assertEquals(5, audio.get(0)[0]);
        assertEquals(0, audio.get(1)[0]);
        manager.destroy();
    }
}
